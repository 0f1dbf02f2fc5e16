package com.teltevik.data;

import com.teltevik.Log;
import com.teltevik.analytics.AnalyticsReporter;

class TeltevikCustomExceptionHandler implements
		Thread.UncaughtExceptionHandler {
	
	private Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;

	public TeltevikCustomExceptionHandler() {
		// Captured at construction, so create this handler before installing it as the default, or
		// it would forward to itself.
		mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		// Logged only; the report below carries the thread name.
		Log.e(false,"UE", "Uncaught error!!", exception);
        if(AnalyticsReporter.isInitialized()) {
            AnalyticsReporter.reportError(TeltevikConfiguration.Verbosity.Error,"", "Uncaught Exception in thread: " + thread.getName(), exception, false);
        }
		// Forwarding after logging keeps the previous handler's crash handling, if there was one.
		if (mDefaultUncaughtExceptionHandler != null) {
			mDefaultUncaughtExceptionHandler.uncaughtException(thread, exception);
		}
	}
	

}
