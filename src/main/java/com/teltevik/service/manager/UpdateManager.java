package com.teltevik.service.manager;

import android.content.Context;

import com.teltevik.Log;
import com.teltevik.service.TeltevikAlarmListener;
import com.teltevik.service.WakefulIntentService;

/**
 * Starts the background configuration updates: a sync request right away, then the periodic sync
 * alarm and the daily heartbeat alarm.
 */
public class UpdateManager {
    private static final String TAG = "TeltevikUpdateManager";

    public static void startUpdates(Context context) {
        try {
            WakefulIntentService.scheduleAlarms(new TeltevikAlarmListener(), context);
        } catch (Throwable t) {
            Log.e(true, TAG, "Caught Exception in startUpdates", t);
        }
    }
}
