/*
 * Handles broadcasts from IPCEventPublisher, but acts only on the event whose name matches the
 * ConifgurationFileUpdatersDone simple class name. For that event it starts a worker thread. If
 * Teltevik is initialized, the thread reparses the private config, reloads definitions from the
 * database and reports the elapsed time to analytics. Every other event name, storage changes
 * included, is only logged.
 */
package com.teltevik.Storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.teltevik.Teltevik;
import com.teltevik.Log;
import com.teltevik.analytics.AnalyticsReporter;
import com.teltevik.analytics.NonThrowingRunnable;
import com.teltevik.data.TeltevikConfiguration;
import com.teltevik.data.TeltevikPrivateConfig;
import com.teltevik.data.TeltevikStatics;
import com.teltevik.service.applicationEvents.events.ConifgurationFileUpdatersDone;

public class IPCEventReceiver extends BroadcastReceiver {

	private static final String TAG = "TeltevikIPCEventReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.i(TAG, "a storage changed event received");
		
		final Bundle extras = intent.getExtras();
		
		String eventName = extras.getString(IPCEventPublisher.EVENT_NAME_KEY);
		
		// The match ignores case, so the sent name must equal the class's simple name apart from
		// letter case.
		if(ConifgurationFileUpdatersDone.class.getSimpleName().equalsIgnoreCase(eventName)) {
			// Reload the configuration and definitions off the receiver's thread
			new Thread(new NonThrowingRunnable(TAG, "onReceive", "") {
				
				@Override
				public void innerRun() {
					// When Teltevik is not initialized, nothing is reloaded and the event is
					// dropped.
					if(Teltevik.isInit()) { 
					
						Log.i(TAG, "Starting reload from storage");
						
						// Taking start before both reloads makes the reported timing cover config
						// parsing and definition loading together.
						long start = System.currentTimeMillis();
						TeltevikPrivateConfig.parseConfigIfNecessary(true, false);
						TeltevikStatics.reloadDefinitionsFromDb(false);
						AnalyticsReporter.ReportTiming(
								TeltevikConfiguration.Verbosity.Info, 
								start,
								"Performance",
								"Reload DB data",
								"0", 
								TAG,
								"");
						
					} else {
						Log.i(TAG, "ignoring received event since Teltevik is not initialized: " + ConifgurationFileUpdatersDone.class.getSimpleName());
					}
				}
			}).start();
		}
	}
}
