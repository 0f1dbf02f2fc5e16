package com.teltevik.analytics.service;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

/**
 * Like IntentService: each start intent is handed to onHandleIntent, one at a time, on a worker
 * thread. Unlike it, the service does not stop itself when the work is done; it runs until
 * stopSelf() or stopService().
 */
public abstract class ContinuosIntentService extends Service {

	private final String mName;
	private boolean mRedelivery;
	private volatile Looper mServiceLooper;
	private volatile ServiceHandler mServiceHandler;

	public ContinuosIntentService(String name) {
		super();
		mName = name;
	}

	/**
	 * With true, a killed process gets its pending intents delivered again on restart.
	 */
	public void setIntentRedelivery(boolean enabled) {
		mRedelivery = enabled;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		HandlerThread thread = new HandlerThread("ContinuosIntentService[" + mName + "]");
		thread.start();
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(this, mServiceLooper);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Message msg = mServiceHandler.obtainMessage();
		msg.arg1 = startId;
		msg.obj = intent;
		mServiceHandler.sendMessage(msg);
		return mRedelivery ? START_REDELIVER_INTENT : START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		mServiceLooper.quit();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Runs on the worker thread.
	 */
	protected abstract void onHandleIntent(Intent intent);
}
