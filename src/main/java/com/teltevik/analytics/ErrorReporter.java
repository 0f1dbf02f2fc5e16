package com.teltevik.analytics;

import android.util.Log;

/**
 * Used to report all errors in Teltevik library. if not set, falls back to logs
 */
public class ErrorReporter {

    public static void notify(String title, String description, Throwable exception) {
        // With no reporter set, the error is only logged, and title, description and exception are
        // dropped.
        if (internalReporter == null) {
            Log.e(TAG, "Trying to send error report with no repoter defined");
        } else {
            internalReporter.notify(title, description, exception);
        }
    }

    public static Reporter getReporter() {
        return internalReporter;
    }

    /**
     * Passing null restores the log-only fallback.
     */
    public static void setReporter(Reporter reporter) {
        ErrorReporter.internalReporter = reporter;
    }

    private static Reporter internalReporter;
    private static final String TAG = "TeltevikErrorReporter";

}
