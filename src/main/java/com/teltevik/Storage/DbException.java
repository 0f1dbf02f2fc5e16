/*
 * Checked exception that carries a storage failure's message and its cause.
 */
package com.teltevik.Storage;

public class DbException extends Exception {

	public DbException(String detailMessage, Exception throwable) {
		super(detailMessage, throwable);
	}

}
