/*
 * Runs subclass code in innerRun and catches every Throwable, including Errors, so run never
 * throws. On failure it calls the optional callback, or if there is none, logs a message built
 * from the method name and suffix.
 */
package com.teltevik.analytics;

import com.teltevik.Log;

public abstract class NonThrowingRunnable implements Runnable {

	public static interface OnCatchCallback {
		public void onCatch(Throwable throwable);
	}

	private String mTag;
	private String mMethodName;
	private String mErrorMessageSuffix;
	private boolean mReportToGaOnly;
	private OnCatchCallback mOnCatch;

	public NonThrowingRunnable(String aTag, String aMethodName,
			String aErrorMessageSuffix) {
		this(aTag, aMethodName, aErrorMessageSuffix, false);
	}

	public NonThrowingRunnable(String aTag, String aMethodName,
			String aErrorMessageSuffix, OnCatchCallback aOnCatch) {
		// Passing a callback leaves mReportToGaOnly false, which does not matter, because run only
		// reads it when there is no callback.
		this(aTag, aMethodName, aErrorMessageSuffix, false);
		mOnCatch = aOnCatch;
	}

	public NonThrowingRunnable(String aTag, String aMethodName,
			String aErrorMessageSuffix, boolean aReportToGaOnly) {
		mTag = aTag;
		mMethodName = aMethodName;
		mErrorMessageSuffix = aErrorMessageSuffix;
		mReportToGaOnly = aReportToGaOnly;
	}

	public abstract void innerRun();

	@Override
	public void run() {
		try {
			innerRun();
		} catch (Throwable throwable) {
			if (mOnCatch == null) {
				// With method name "sync" and suffix "retry", the message is "Caught Exception in
				// runnable of sync. retry"; with a null suffix it ends after "sync".
				String errorMessage = "Caught Exception in runnable of "
						+ mMethodName
						+ (mErrorMessageSuffix == null
								? ""
								: (". " + mErrorMessageSuffix));
				if (mReportToGaOnly) {
					Log.eToGaOnly(true, mTag, errorMessage, throwable);
				} else {
					Log.e(true, mTag, errorMessage, throwable);
				}
			} else {
				// A Throwable from the callback is caught and sent through eToGaOnly, so run still
				// does not throw.
				try {
					mOnCatch.onCatch(throwable);
				} catch (Throwable t) {
					Log.eToGaOnly(true, mTag,
							"Caught Exception in onCatch", t);
				}
			}
		}
	}

}
