/*
 * Runs a subclass's innerCall so that nothing it throws escapes call, sending each caught
 * throwable either to an optional OnCatchCallback or to Log. Subclasses supply only innerCall; the
 * constructors fix the log tag, the method name and suffix used in the message, whether logging
 * goes through eToGaOnly or e, and the callback. When a callback is set, the message fields and
 * the reportToGaOnly flag are not used.
 */
package com.teltevik.service.configuration;

import com.teltevik.Log;
import com.teltevik.service.utils.TeltevikAction;

public abstract class NonThrowingTeltevikAction<T> implements TeltevikAction<T> {

    /**
     * Set this instance in the NonThrowingTeltevikAction when creating one - if the callback is not set
     * {@link NonThrowingTeltevikAction} logs the thrown exceptions
     */
    public interface OnCatchCallback {
        void onCatch(Throwable t);
    }

    private String mTag;
    private String mMethodName;
    private OnCatchCallback mOnCatch;
    private String mErrorMessageSuffix;
    private boolean mReportToGaOnly;

    public NonThrowingTeltevikAction(String tag, String methodName, String errorMessageSuffix) {
        // Chaining here leaves reportToGaOnly false, so the callback constructor below also ends
        // up with false.
        this(tag, methodName, errorMessageSuffix, false);
    }

    public NonThrowingTeltevikAction(String tag, String methodName, String errorMessageSuffix, boolean reportToGaOnly) {
        mTag = tag;
        mMethodName = methodName;
        mErrorMessageSuffix = errorMessageSuffix;
        mReportToGaOnly = reportToGaOnly;
    }

    /**
     *
     * @param tag
     * @param methodName
     * @param errorMessageSuffix
     * @param onCatch a callback to call upon exception catching, instead of generic Log call
     */
    public NonThrowingTeltevikAction(String tag, String methodName, String errorMessageSuffix, OnCatchCallback onCatch) {
        this(tag, methodName, errorMessageSuffix);
        mOnCatch = onCatch;
    }

    @Override
    public void call(T obj) {
        try {
            innerCall(obj);
        } catch (Throwable e) {
            if (mOnCatch != null) {
                try {
                    mOnCatch.onCatch(e);
                } catch (Throwable throwableFromOnCatch) {
                    Log.eToGaOnly(true, mTag, "Caught Exception in onCatch", throwableFromOnCatch);
                }
            } else {
                // With methodName "parse" and suffix "places" the message is "Caught Exception in
                // call of parse. places"; a null suffix drops the ". " part entirely.
                String suffix = (mErrorMessageSuffix == null ? "" : ". " + mErrorMessageSuffix);
                String message = "Caught Exception in call of " + mMethodName + suffix;
                if (mReportToGaOnly) {
                    Log.eToGaOnly(true, mTag, message, e);
                } else {
                    Log.e(true, mTag, message, e);
                }
            }
        }
    }

    public abstract void innerCall(T obj);
}
