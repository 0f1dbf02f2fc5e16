/*
 * Carries a decoding error's message and optional causing exception.
 */
package com.teltevik;

public class TeltevikDecoderError {

	public String message;
	public Exception exception;
	
	public TeltevikDecoderError(String message, Exception exception) {
		this.message = message;
		this.exception = exception;
	}
	
}
