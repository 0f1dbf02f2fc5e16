package com.teltevik;

import android.annotation.SuppressLint;
import android.content.Context;

import com.teltevik.analytics.AnalyticsReporter;
import com.teltevik.data.TeltevikConfiguration.Verbosity;
import com.teltevik.data.TeltevikPrivateConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Static wrapper around android.util.Log that filters output by the configured logs verbosity and
 * can also forward warnings, errors and asserts to AnalyticsReporter. A line reaches logcat when
 * the configured verbosity's ordinal is at most the message level's ordinal, so lower ordinals
 * mean more output. A filtered call returns 0 instead of the logcat byte count.
 */
public class Log {

    private static final String WARNING = "Warning";
    private static final String ERROR = "Error";
    private static final String ASSERT = "Assert";
    private static final String TAG = "TeltevikLog";
    private static Context sContext;

    /**
     * Send a {@link android.util.Log#VERBOSE} log message.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     */
    public static int v(final String tag, final String msg) {
	return TeltevikPrivateConfig.getLogsVerbosity().ordinal() <= Verbosity.Verbose.ordinal() ? android.util.Log.v(tag, msg) : 0;
    }

    /**
     * Send a {@link android.util.Log#VERBOSE} log message and log the exception.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     * @param tr
     *            An exception to log
     */
    public static int v(final String tag, final String msg, final Throwable tr) {
	return TeltevikPrivateConfig.getLogsVerbosity().ordinal() <= Verbosity.Verbose.ordinal() ? android.util.Log
		.v(tag, msg, tr) : 0;
    }

    /**
     * Send a {@link android.util.Log#DEBUG} log message.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     */
    public static int d(final String tag, final String msg) {
	return TeltevikPrivateConfig.getLogsVerbosity().ordinal() <= Verbosity.Debug.ordinal() ? android.util.Log.d(tag, msg) : 0;
    }

    /**
     * Send a {@link android.util.Log#DEBUG} log message and log the exception.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     * @param tr
     *            An exception to log
     */
    public static int d(final String tag, final String msg, final Throwable tr) {
	return TeltevikPrivateConfig.getLogsVerbosity().ordinal() <= Verbosity.Debug.ordinal() ? android.util.Log
		.d(tag, msg, tr) : 0;
    }

    /**
     * Send an {@link android.util.Log#INFO} log message.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     */
    public static int i(final String tag, final String msg) {
	return TeltevikPrivateConfig.getLogsVerbosity().ordinal() <= Verbosity.Info.ordinal() ? android.util.Log.i(tag, msg) : 0;
    }

    /**
     * Send a {@link android.util.Log#INFO} log message and log the exception.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     * @param tr
     *            An exception to log
     */
    public static int i(final String tag, final String msg, final Throwable tr) {
	return TeltevikPrivateConfig.getLogsVerbosity().ordinal() <= Verbosity.Info.ordinal() ? android.util.Log
		.i(tag, msg, tr) : 0;
    }

    /**
     * Send a {@link android.util.Log#WARN} log message.
     * 
     * @param reportToGa
     *            Whether to send the log to Google Analytics
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     */
    public static int w(final boolean reportToGa, final String tag, final String msg) {
	return w(reportToGa, tag, msg, null);
    }

    /**
     * Send a {@link android.util.Log#WARN} log message and log the exception.
     * 
     * @param reportToGa
     *            Whether to send the log to Google Analytics
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     * @param tr
     *            An exception to log
     */
    public static int w(final boolean reportToGa, final String tag, final String msg, final Throwable tr) {
	if (reportToGa) {
	    // Reported before the verbosity check, so analytics receives warnings even when logcat
	    // output is filtered out.
	    reportToAnalytics(false, WARNING, tag, msg, tr);
	}
	return TeltevikPrivateConfig.getLogsVerbosity().ordinal() <= Verbosity.Warning.ordinal() ? android.util.Log
		.w(tag, msg, tr) : 0;
    }
    
    /**
     * Send a {@link android.util.Log#WARN} log message and log the exception, reporting it to GA
     * only.
     * 
     * @param reportToGa
     *            Whether to send the log to Google Analytics
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     * @param tr
     *            An exception to log
     */
    public static int wToGaOnly(final boolean reportToGa, final String tag, final String msg, final Throwable tr) {
	if (reportToGa) {
	    reportToAnalytics(true, WARNING, tag, msg, tr);
	}
	return TeltevikPrivateConfig.getLogsVerbosity().ordinal() <= Verbosity.Warning.ordinal() ? android.util.Log
		.w(tag, msg, tr) : 0;
    }

    /**
     * Send a {@link android.util.Log#WARN} log message and log the exception. An empty string is
     * used as the message.
     * 
     * @param reportToGa
     *            Whether to send the log to Google Analytics
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param tr
     *            An exception to log
     */
    public static int w(final boolean reportToGa, final String tag, final Throwable tr) {
	return w(reportToGa, tag, "", tr);
    }

    /**
     * Send an {@link android.util.Log#ERROR} log message.
     * 
     * @param reportToGa
     *            Whether to send the log to Google Analytics
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     */
    public static int e(final boolean reportToGa, final String tag, final String msg) {
	return e(reportToGa, tag, msg, null);
    }

    /**
     * Send a {@link android.util.Log#ERROR} log message and log the exception.
     * 
     * @param reportToGa
     *            Whether to send the log to Google Analytics
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     * @param tr
     *            An exception to log
     */
    public static int e(final boolean reportToGa, final String tag, final String msg, final Throwable tr) {
	// retVal stays 0 if reporting throws, and the logcat line for msg is then not written either.
	// Only the fallback line under TAG is written.
	int retVal = 0;
	// Any Throwable from reporting or logging is caught here, so logging an error never raises one
	// to the caller.
	try {
	    if (reportToGa) {
		reportToAnalytics(false, ERROR, tag, msg, tr);
	    }
	    retVal = TeltevikPrivateConfig.getLogsVerbosity().ordinal() <= Verbosity.Error.ordinal() ? android.util.Log
		    .e(tag, msg, tr) : 0;
	} catch (final Throwable e) {
	    // We can ignore this. This means that we have problems with reporting errors.
	    // Logging anyway
	    android.util.Log.e(TAG, "Caught error while reporting an error", e);
	}
	return retVal;
    }

    /**
     * Send an {@link android.util.Log#ERROR} log message and log the exception, reporting it to GA
     * only.
     * 
     * @param reportToGa
     *            Whether to send the log to Google Analytics
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     * @param tr
     *            An exception to log
     */
    public static int eToGaOnly(final boolean reportToGa, final String tag, final String msg, final Throwable tr) {
	if (reportToGa) {
	    // Same as e but with gaOnly set and without the try/catch, so a failure while reporting
	    // reaches the caller.
	    reportToAnalytics(true, ERROR, tag, msg, tr);
	}
	return TeltevikPrivateConfig.getLogsVerbosity().ordinal() <= Verbosity.Error.ordinal() ? android.util.Log
		.e(tag, msg, tr) : 0;
    }

    /**
     * What a Terrible Failure: Report an exception that should never happen. Similar to
     * {@link android.util.Log#wtf(String, String)}, with an exception to log.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     */
    public static int wtf(final String tag, final String msg) {
	// The new exception supplies a stack trace that points at this call site.
	return wtf(tag, msg, new Exception());
    }

    /**
     * What a Terrible Failure: Report an exception that should never happen. Similar to
     * {@link android.util.Log#wtf(String, String)}, with an exception to log. An empty String is
     * used as the message.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param tr
     *            An exception to log
     */
    public static int wtf(final String tag, final Throwable tr) {
	return wtf(tag, "", tr);
    }

    /**
     * What a Terrible Failure: Report an exception that should never happen. Similar to
     * {@link android.util.Log#wtf(String, String)}, with an exception to log.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     */
    @SuppressLint("NewApi")
    public static int wtf(final String tag, final String msg, final Throwable tr) {
	// Asserts are always reported, with no reportToGa flag, and before any verbosity check.
	reportToAnalytics(false, ASSERT, tag, msg, tr);
	int retVal = 0;
	// Log.wtf exists from API level 8. Older releases fall back to Log.e with the same Error
	// threshold.
	if (Utils.isAndroidVersionAtLeast(8)) {
	    retVal = TeltevikPrivateConfig.getLogsVerbosity().ordinal() <= Verbosity.Error.ordinal() ? android.util.Log
		    .wtf(tag, msg, tr) : 0;
	} else {
	    retVal = TeltevikPrivateConfig.getLogsVerbosity().ordinal() <= Verbosity.Error.ordinal() ? android.util.Log
		    .e(tag, msg, tr) : 0;
	}
	return retVal;
    }

    /**
     * Handy function to get a loggable stack trace from a Throwable
     * 
     * @param tr
     *            An exception to log
     */
    public static String getStackTraceString(final Throwable tr) {
	return android.util.Log.getStackTraceString(tr);
    }
    
    /**
     * Sets the context used by the logger.
     * @param context
     */
    public static void forceInit(final Context context) {
	// Must run before any reported warning, error or wtf, because earlier reports are dropped. The
	// context is held in a static field.
	sContext = context;
    }

    //
    // private
    //

    private static void reportToAnalytics(final boolean gaOnly, final String severity, final String tag, final String msg,
	    Throwable tr) {
	// Reports are dropped, with only a local warning, until forceInit has stored a context. This
	// holds even when AnalyticsReporter is already initialized.
	if (sContext == null) {
	    android.util.Log.w(TAG, "Trying to send log to GA before the Log was initialized. Severity: " + severity + " tag: " + tag
		    + " msg: " + msg, tr);
	    return;
	}
	if (tr == null) {
	    // Without a throwable a fresh exception is made, so the report still carries the caller's
	    // stack.
	    tr = new Exception();
	    
	    final StackTraceElement[] stForException = tr.getStackTrace();
	    // Remove the leading frames that belong to this class before sending
	    final List<StackTraceElement> stackFramesToRemove = new ArrayList<StackTraceElement>(
		    Arrays.asList(stForException));
	    final int stForExceptionLen = stForException.length;
	    // Only the leading run of this class's frames is cut, one head removal per frame, stopping
	    // at the first foreign frame. For example [Log, Log, Log, Utils, ...] becomes [Utils,
	    // ...], so the report points at the calling code. Frames of nested classes carry a
	    // different class name and are kept.
	    for (int i = 0; i < stForExceptionLen; i++) {
		final StackTraceElement frame = stForException[i];
		if (frame.getClassName().equals(Log.class.getCanonicalName())) {
		    stackFramesToRemove.remove(0);
		} else {
		    break;
		}
	    }
	    tr.setStackTrace(stackFramesToRemove.toArray(new StackTraceElement[stackFramesToRemove.size()]));
	}
	Verbosity vertbositySeverity;
	if (severity.equalsIgnoreCase(ASSERT)) {
	    vertbositySeverity = Verbosity.Error;
	} else if (severity.equalsIgnoreCase(WARNING)) {
	    vertbositySeverity = Verbosity.Warning;
	} else if (severity.equalsIgnoreCase(ERROR)) {
	    vertbositySeverity = Verbosity.Error;
	} else {
	    // Reported with the Error severity, so this branch is not reached again
	    Log.e(true, TAG, "severity doesn't equal one of the 3 allowed one");
	    vertbositySeverity = Verbosity.Error;
	}
	
	// Reporting is skipped silently when the reporter is not initialized, unlike the
	// missing-context case above.
	if (AnalyticsReporter.isInitialized()) {
	    AnalyticsReporter.reportError(vertbositySeverity, tag, msg, tr, gaOnly);
	}
    }
}
