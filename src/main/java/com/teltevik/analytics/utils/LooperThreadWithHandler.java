package com.teltevik.analytics.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A thread with its own looper and one handler posting to it.
 */
public class LooperThreadWithHandler extends HandlerThread {

    private Handler mHandler;

    public LooperThreadWithHandler(String name) {
        super(name);
    }

    /**
     * Waits for the looper when needed, so it can be called right after start().
     */
    public synchronized Handler handler() {
        if (mHandler == null) {
            mHandler = new Handler(getLooper());
        }
        return mHandler;
    }
}
