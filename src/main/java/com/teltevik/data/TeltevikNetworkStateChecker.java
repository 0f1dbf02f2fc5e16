/*
 * Queues connectivity-check callbacks and answers them on a dedicated looper thread. checkInternet
 * adds a callback to the shared queue and posts the singleton instance to that thread's handler.
 * innerRun then checks connectivity once and drains the queue, passing the same result to every
 * callback queued by then. forceInit must run before checkInternet, and calling it again replaces
 * the singleton and interrupts the previous thread.
 */
package com.teltevik.data;

import android.content.Context;

import com.teltevik.Log;
import com.teltevik.Utils;
import com.teltevik.analytics.NonThrowingRunnable;
import com.teltevik.analytics.utils.LooperThreadWithHandler;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TeltevikNetworkStateChecker extends NonThrowingRunnable {
	
	private static final String TAG = "TeltevikNetworkStateChecker";
	
	private static final String THREAD_NAME = TAG;
	
	/**
	 * Callbacks are offered from callers' threads and polled on the looper thread, so a concurrent
	 * queue is used.
	 */
	Queue<TeltevikNetworkSateCheckCallback> mCallbacks = new ConcurrentLinkedQueue<TeltevikNetworkSateCheckCallback>();
	
	private LooperThreadWithHandler mThread;
	private static TeltevikNetworkStateChecker sInstance;
	private Context mContext;
	
	
	public TeltevikNetworkStateChecker(Context context) {
		super(THREAD_NAME, "run", "");
		this.mContext = context;
	}
	
	public static void forceInit(Context context) {
		if (sInstance != null) {
			Log.e(true, TAG, "Calling init of TeltevikNetworkStateChecker more than once");
		}
		TeltevikNetworkStateChecker instance = new TeltevikNetworkStateChecker(context);
		//Create thread;
		LooperThreadWithHandler thread = new LooperThreadWithHandler(THREAD_NAME);
		instance.setThread(thread);
		//KILL PREVIOUS THREAD IF EXISTS
        if (sInstance != null) {
        	Log.i(TAG, "There is already a " + TAG + " thread running, so interrupting it");
        	sInstance.getThread().interrupt();
        }		
        Log.i(TAG, "Starting the " +TAG + "..");
        thread.start();
        sInstance = instance;
	}
	
	private LooperThreadWithHandler getThread() {
		return mThread;
	}

	private void setThread(LooperThreadWithHandler thread) {
		this.mThread = thread;
	}

	@Override
	public void innerRun() {
		// One run can drain callbacks from several posts; for example, two checkInternet calls
		// before a run leave the second run with an empty queue, and it then skips the
		// connectivity check.
		if (mCallbacks.size() >= 1) {
			// Any non-null result from Utils.isInternetAvailable counts as connected.
			boolean isConnected = Utils.isInternetAvailable(mContext) != null;
			TeltevikNetworkSateCheckCallback callback = mCallbacks.poll();
			while (callback != null) {

				// Catching here keeps one failing callback from stopping the rest of the queue
				// from being drained.
				try {
					callback.run(isConnected);
				}catch (Throwable t) {
					Log.e(true, TAG, "Caught Exception in callback"	, t);
				}

				callback = mCallbacks.poll();
			}
		}
	}

	/**
	 * Needs forceInit to have run first, since a null sInstance throws NullPointerException here.
	 */
	public static void checkInternet(TeltevikNetworkSateCheckCallback callback) {
		sInstance.mCallbacks.offer(callback);
		sInstance.getThread().handler().post(sInstance);
	}

	public interface TeltevikNetworkSateCheckCallback {
		
		public void run(boolean isConnected);
	}

}
