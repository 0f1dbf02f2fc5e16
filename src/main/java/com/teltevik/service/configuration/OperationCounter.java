/*
 * Waits for a set of asynchronous operations and calls one finish action once all of them have
 * ended. Each addAnotherOperationToFollow raises the expected count and hands out the shared end
 * callback; each operation reports success through it. startMonitoring must follow the last
 * registration, since the finish action fires only after it, when the finished count equals the
 * expected count. The finish action receives true only if every operation reported true.
 */
package com.teltevik.service.configuration;

import android.support.annotation.NonNull;

import com.teltevik.Log;
import com.teltevik.service.utils.TeltevikAction;

public class OperationCounter {
    private static final String TAG = "TeltevikOperationCounter";

    private boolean started;
    private boolean finishCalled;
    private int numOperations;
    private boolean mSuccess = true;
    /**
     * Captured at construction; registration and startMonitoring are checked against this thread.
     */
    private long threadId = Thread.currentThread().getId();

    NonThrowingTeltevikAction<Boolean> mOnFinishAll;
    private int mNumFinishedOperations;
    TeltevikAction<Boolean> mOperationEndCallback;

    public OperationCounter(@NonNull NonThrowingTeltevikAction<Boolean> onFinishAll) {
        mOnFinishAll = onFinishAll;
        mOperationEndCallback = new TeltevikAction<Boolean>() {
            @Override
            public void call(Boolean obj) {
                // A null success value throws NullPointerException when unboxed in the &= step.
                incrementNumFinishedOperations(obj);
                callFinishedIfNecessary();
            }
        };
    }

    public TeltevikAction<Boolean> addAnotherOperationToFollow() {
        assertCallingThread();
        ++numOperations;
        return mOperationEndCallback;
    }

    public void startMonitoring() {
        assertCallingThread();
        started = true;
        callFinishedIfNecessary();
    }

    private void assertCallingThread() {
        if (threadId != Thread.currentThread().getId()) {
            // A mismatch is only logged with a fresh stack trace; the call still proceeds.
            Log.e(true, TAG, "Calling thread != thread which created the counter", new Exception());
        }
    }

    final synchronized void incrementNumFinishedOperations(Boolean success) {
        // Once any operation reports false the result stays false, so true, false, true yields
        // false.
        mSuccess &= success;
        ++mNumFinishedOperations;
    }

    final synchronized void callFinishedIfNecessary() {
        // With zero registered operations, startMonitoring finishes at once with true;
        // finishCalled stops a second call if callbacks arrive later.
        if (started && mNumFinishedOperations == numOperations && !finishCalled) {
            finishCalled = true;
            mOnFinishAll.call(mSuccess);
        }
    }
}
