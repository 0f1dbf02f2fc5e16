/*
 * Throttles requests for a backend metadata sync: it sends one through TeltevikAlarmListener's
 * wakeful work and records its time in a static field shared by all callers.
 */
package com.teltevik.data;

import android.content.Context;
import android.text.TextUtils;

import com.teltevik.Log;
import com.teltevik.service.TeltevikAlarmListener;

/**
 * The class requests for sync of Metadata
 *
 */
public class TeltevikBackendSyncRequester {

    private static final String TAG = "TeltevikBackendSyncRequester";
    private static volatile long sLastBackendSyncRequest = 0;

    public static void requestSyncWithServerIfNecessary() {

        final long time = System.currentTimeMillis();
        final long elapsed = time - sLastBackendSyncRequest;
        final TeltevikPrivateConfig config = TeltevikPrivateConfig.getInstance();
        boolean assetsVersionIsEmpty = TextUtils.isEmpty(InMemoryDbMetaDataHolder.concatinatedAssetsVersions);

        // An empty in-memory asset versions string bypasses the interval, so every call requests a
        // sync while that string stays empty.
        if (elapsed > config.backendSyncRequestInterval || assetsVersionIsEmpty) {
            final TeltevikAlarmListener alarmReceiver = new TeltevikAlarmListener();
            final Context ctx = TeltevikStatics.getApplicationContext();
            Log.i(TAG, "Requesting backend sync");
            alarmReceiver.sendWakefulWork(ctx, false);
            sLastBackendSyncRequest = time;
        }

    }

}
