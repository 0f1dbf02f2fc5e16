package com.teltevik.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltevik.Log;
import com.teltevik.analytics.AnalyticsReporter;
import com.teltevik.data.TeltevikStatics;
import com.teltevik.service.utils.TeltevikServiceUtils;

/**
 * A Broadcast Receiver that references TeltevikIntentService. This receiver has three purposes:
 * <p>
 * <ul>
 * <li>Start the TeltevikIntentService and tell it to perform its lazy work (null intent action)</li>
 * <li>Send the app (still) installed event (heartbeat intent action)</li>
 * <li>Schedule the WakefulIntentService's alarms (any other intent action)</li>
 * </ul>
 * 
 * @Remarks the app context is bound to the Teltevik statics on every onReceive call
 */
public class AlarmReceiver extends BroadcastReceiver {
    
    private final static String TAG = "TeltevikBroadcastReceiver";
    static final String TELTEVIK_HEARTBEAT_ACTION = "com.teltevik.heartbeat.action";
    
    /**
     * Routes by action: null action runs the sync work, the heartbeat action reports the app as
     * still installed, and any other action reschedules the alarms. Every Throwable is caught and
     * logged, so a failure never escapes the receiver.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
	        // Runs before anything else, because the listener and the reporters read the statics
	        // bound here.
	        TeltevikStatics.init(context.getApplicationContext(), context, true);
    	    AlarmListener alarmListener = new TeltevikAlarmListener();
        	// The null check comes first because a null action selects the work path, not
        	// scheduling.
        	if (intent.getAction() != null) {
        		if (intent.getAction().equals(TELTEVIK_HEARTBEAT_ACTION)) {
		    		sendAppInstalledEvent(context, true);
		    	}
        		else {
		        	Log.i(TAG, "Broadcast received with " + intent.getAction() + " intent action - schedueling alarms");
					WakefulIntentService.scheduleAlarms(alarmListener, context);
		        }
	        }
	        else {
            	Log.i(TAG, "Broadcast received with null intent action - performing work in the service");
            	alarmListener.sendWakefulWork(context, true);
	        }
        }
        catch (Throwable t) {
            Log.e(true, TAG, "Caught Exception in onReceive", t);
        }
    }
    
    /**
     * The alarm flag only changes the log text.
     */
    static void sendAppInstalledEvent(Context context, boolean alarm) {
    	Log.i(TAG, (alarm ? "Broadcast received" : "") + " with heartbeat intent action - sending app (still) installed event");
		long currentTime = System.currentTimeMillis();
		long installTime = TeltevikServiceUtils.getAppInstallTime(context, currentTime);
		
		AnalyticsReporter.reportAppStillInstalled();
		    			    					        
		// The current time is passed as the fallback, so getting it back is treated as no stored
		// install time, and the current time is saved as the install time.
		if( installTime == currentTime ) {
		    Log.i(TAG, "Setting app install time to be: " + currentTime);
			TeltevikServiceUtils.setAppInstallTime(context, currentTime);
		}
    }
}
