/*
 * Schedules the repeating wakeup alarms and, when an alarm or broadcast asks for work, decides
 * whether a backend sync is due and hands it to TeltevikIntentService through
 * WakefulIntentService. sendWakefulWork reports the request to analytics before starting the
 * service. Both methods log and swallow any Throwable, so neither one propagates an exception to
 * its caller.
 */
package com.teltevik.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.teltevik.Log;
import com.teltevik.analytics.AnalyticsReporter;
import com.teltevik.analytics.GoogleAnalyticsReporter;
import com.teltevik.data.TeltevikConfiguration.Verbosity;
import com.teltevik.data.InMemoryDbMetaDataHolder;
import com.teltevik.data.InMemoryPhrasesHolder;
import com.teltevik.service.utils.TeltevikServiceUtils;

public class TeltevikAlarmListener implements AlarmListener {
    private static final String TAG = "TeltevikAlarmListener";

    @Override
    public void scheduleAlarms(AlarmManager mgr, PendingIntent pendingIntent, long intervalInMilis, long firstAlarmTimeFromNowInMilis, Context context, String intentName) {
        try {
        	Log.i(TAG, "Scheduling alarms to wake the process and perform " + intentName + ". Interval: " + intervalInMilis + ". Time of first alarm from now: " + firstAlarmTimeFromNowInMilis);
        	// Clears any alarm already set for this PendingIntent, so repeated calls to
        	// scheduleAlarms leave a single schedule.
        	mgr.cancel(pendingIntent);
            // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, so wall-clock
            // changes do not shift it, and it wakes the device. With a first offset of 60000 the
            // first alarm fires one minute from now and then every intervalInMilis.
            mgr.setRepeating
                (AlarmManager.ELAPSED_REALTIME_WAKEUP,
                 SystemClock.elapsedRealtime() + firstAlarmTimeFromNowInMilis,
                 intervalInMilis,
                 pendingIntent
                 );
        }
        catch (Throwable t) {
            Log.e(true, TAG, "Caught Exception in scheduleAlrams", t);
        }
    }


    @Override
    public void sendWakefulWork(Context context, boolean wasFiredBecauseOfAlarm) {
        try {
            // Nothing is reported or started unless this check passes; otherwise only a verbose
            // log line is written.
            if( TeltevikServiceUtils.shouldPerformSync(context) ) {
                long currentTime = System.currentTimeMillis();
                long lastSuccessfulUpdate = TeltevikServiceUtils.getLastSuccessfulUpdate(context);
                
                // A value below 1 means no sync has succeeded yet. Using the current time makes
                // the elapsed time zero and adds the -first time suffix to the event name.
                if( lastSuccessfulUpdate < 1 ) {
                    lastSuccessfulUpdate = currentTime;
                }
                
                // The event label depends on whether phrases are loaded. With none in memory it
                // carries the concatenated asset versions, which are empty on a first load;
                // otherwise it is unknown.
                if (InMemoryPhrasesHolder.isEmpty()) {
            		boolean firstTimeLoad = TextUtils.isEmpty(InMemoryDbMetaDataHolder.concatinatedAssetsVersions);
                	Log.i(TAG, "Requesting to perform sync with the Teltevik Backend Server because " + (firstTimeLoad ? "keywords version is 0.0" : "its been too long since the last successful sync")
                			+ " and the service is not currently running");
                
                // elapsed time is reported in hours
                GoogleAnalyticsReporter.reportEvent(
                		Verbosity.Info,
                		"Statistics",
                		"Request backend sync" + (wasFiredBecauseOfAlarm ? "-from alarm" : "") + (lastSuccessfulUpdate == currentTime ? "-first time" : ""),
                		InMemoryDbMetaDataHolder.concatinatedAssetsVersions,
                		(currentTime - lastSuccessfulUpdate) / 3600000L);
            	}
                else {
            		Log.i(TAG, "Requesting to perform sync with the Teltevik Backend Server because alarm was fired while process was down");
                
	                // Elapsed milliseconds are divided by 3600000 using integer division, so
	                // 5399999 ms is reported as 1 hour and 7200000 ms as 2.
	                GoogleAnalyticsReporter.reportEvent(
	                		Verbosity.Info,
	                		"Statistics",
	                		"Request backend sync" + (wasFiredBecauseOfAlarm ? "-from alarm" : "") + (lastSuccessfulUpdate == currentTime ? "-first time" : ""),
	                		"unknown",
	                		(currentTime - lastSuccessfulUpdate) / 3600000L);
                }
                
                // Unlike the Google Analytics events above, this report receives the raw elapsed
                // milliseconds, not hours.
                AnalyticsReporter.reportRequestBackendSync(currentTime - lastSuccessfulUpdate, wasFiredBecauseOfAlarm);
            				
                // Starts TeltevikIntentService as wakeful work, forwarding whether an alarm
                // triggered the request.
                WakefulIntentService.sendWakefulWork(context, TeltevikIntentService.class, wasFiredBecauseOfAlarm);
            }
            else {
                // Reached when the sync check fails; no analytics are sent and the service is not
                // started.
                Log.v(TAG, "Not performing sync. Following alarm: " + wasFiredBecauseOfAlarm);
            }
        }
        catch (Throwable t) {
            // Any failure in the check, the reports or the service start is only logged here.
            Log.e(true, TAG, "Caught Exception in sendWakefulWork", t);
        }
    }
}
