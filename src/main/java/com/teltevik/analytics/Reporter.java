package com.teltevik.analytics;

/**
 * Receives the errors that ErrorReporter passes on.
 */
public interface Reporter {
    void notify(String tag, String message, Throwable tr);
}
