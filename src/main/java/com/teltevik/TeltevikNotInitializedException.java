package com.teltevik;

/**
 * Thrown by the API when it is called before Teltevik.init.
 */
public class TeltevikNotInitializedException extends RuntimeException {

    public TeltevikNotInitializedException() {
        super("Teltevik is not initialized. Call Teltevik.init(context) first.");
    }
}
