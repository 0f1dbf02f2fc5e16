/*
 * Runs a repeating flush clock on its own looper thread: start() marks it active and posts the
 * first tick, and each tick runs the supplied clock and then posts the next one after the
 * configured flush interval. scheduleNow() pulls the next run forward, and quit() stops the loop;
 * all scheduling is gated on the shared active flag.
 */
package com.teltevik.analytics.flush;

import com.teltevik.Log;
import com.teltevik.analytics.NonThrowingRunnable;
import com.teltevik.analytics.utils.LooperThreadWithHandler;
import com.teltevik.data.TeltevikPrivateConfig;

public class FlushTimer extends LooperThreadWithHandler {

    private static final String TAG = "TeltevikFlushTimer";

    boolean active;
    Runnable clock;

    public FlushTimer(Runnable clock) {
        super(TAG);
        this.clock = clock;
    }

    @Override
    public synchronized void start() {
        super.start();
        try {
            // active must be set before scheduleTick, because scheduleTick posts nothing while
            // active is false.
            active = true;
            scheduleTick();
        } catch (Throwable t) {
            Log.eToGaOnly(true, TAG, "Caught Exception in start of flush timer", t);
        }
    }

    /**
     * Schedules flushing to be ran next.
     */
    public void scheduleNow() {
        // Replaces the pending tick with one at zero delay, and only while the timer is active.
        if (active) {
            // Removing the pending tick first keeps a single tick in the loop. For example, with a
            // tick due later, it is dropped, the clock runs at once, and the next tick then comes
            // a full interval after that.
            handler().removeCallbacks(tick);
            scheduleTick(0);
        }
    }

    final void scheduleTick() {
        int flushInterval = TeltevikPrivateConfig.getInstance().analyticsFlushInterval;
        scheduleTick(flushInterval);
    }

    private void scheduleTick(int delay) {
        if (active) {
            handler().postDelayed(tick, delay);
        }
    }

    private Runnable tick = new NonThrowingRunnable(TAG,  "perform request in flush tick", "" , true) {
        @Override
        public void innerRun() {
            // A tick that was already posted before quit still reaches the handler, but it does
            // nothing and posts no follow-up.
            if (active) {
                clock.run();
                scheduleTick();
            }
        }
    };

    @Override
    public boolean quit() {
        // Clearing active before quitting makes every later schedule call a no-op.
        active = false;
        return super.quit();
    }
}
