/*
 * Turns application events into broadcasts that only IPCEventReceiver gets. publish puts the event
 * name under EVENT_NAME_KEY, and for a StorageChangedEvent also the table name and CRUD action
 * under their keys. The receiver reads the name back under the same key, and a lazily created
 * single instance does the sending.
 */
package com.teltevik.Storage;

import android.content.Context;
import android.content.Intent;

import com.teltevik.Log;
import com.teltevik.data.TeltevikStatics;
import com.teltevik.service.applicationEvents.IEvent;

public class IPCEventPublisher {

	private static IPCEventPublisher instance;
	
	private static final String TAG = "TeltevikRPCEventPublisher";
	
	public static String ACTION = "com.teltevik.ON_STORAGE_CHANGED";
	public static String TABLE_NAME_KEY = "com.teltevik.TABLE_NAME_KEY";
	public static String CRUD_ACTION_KEY = "com.teltevik.CRUD_ACTION_KEY";
	public static String EVENT_NAME_KEY = "com.teltevik.EVENT_NAME_KEY";
	
	public static IPCEventPublisher getInstance() {
		
		if(null == instance) {
			instance = new IPCEventPublisher();
		}
		
		return instance;
	}
	
	public void publish(IEvent event) {
		
		Context context = TeltevikStatics.getApplicationContext();
		
		// Naming the receiver class makes the intent explicit, so delivery is limited to that
		// component.
		Intent intent = new Intent(context, IPCEventReceiver.class);
		intent.setAction(ACTION);
		intent.putExtra(EVENT_NAME_KEY, event.getEventName());
		
		if(event instanceof StorageChangedEvent) {
			intent.putExtra(TABLE_NAME_KEY, ((StorageChangedEvent) event).tableName);
			intent.putExtra(CRUD_ACTION_KEY, ((StorageChangedEvent) event).action);
		}
	
		Log.i(TAG, "Firing IPC event: " + event.getEventName());
		context.sendBroadcast(intent);
	}
}
