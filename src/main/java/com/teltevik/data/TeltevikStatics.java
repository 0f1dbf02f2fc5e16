/*
 * Initializes the shared singletons once per process kind and tracks that state. Each call to init
 * first sets up the database creator and returns early if the requested kind is already
 * initialized. The first init of either kind installs the exception handler and force-initializes
 * config, logging, analytics, storage, Volley and the network checker. An app init also reloads
 * the in-memory definitions from the database and starts a background thread for recent icons, the
 * store and updates. reloadDefinitionsFromDb ties its reload tasks to an OperationCounter whose
 * callback records the last successful update time.
 */
package com.teltevik.data;

import android.content.Context;

import com.teltevik.TeltevikNotInitializedException;
import com.teltevik.Log;
import com.teltevik.Storage.TeltevikDbCreator;
import com.teltevik.analytics.AnalyticsReporter;
import com.teltevik.analytics.NonThrowingRunnable;
import com.teltevik.emoticons.button.TeltevikRecentIconsManager;
import com.teltevik.service.configuration.NonThrowingTeltevikAction;
import com.teltevik.service.configuration.OperationCounter;
import com.teltevik.service.manager.UpdateManager;
import com.teltevik.service.utils.TeltevikAction;
import com.teltevik.service.utils.TeltevikServiceUtils;
import com.teltevik.volley.toolbox.Volley;

/**
 * This class holds the static data in memory
 *
 */
public class TeltevikStatics {

	private static final String TAG = "TeltevikStatics";

	/**
	 * setInit always sets the service flag, so an app init also makes a later service init return
	 * early.
	 */
	private static boolean sIsApplicationInit = false;
	private static boolean sIsServiceInit = false;
	private static boolean sIsInitializing = false;
	private static Context sApplicationContext;

	/** Initializes the Teltevik statics for the app or the service process. */
	public static synchronized void init(Context appContext, Context analyticsContext, boolean isService){

		long start = System.currentTimeMillis();

		if(appContext == null){
			throw new IllegalArgumentException("context is null");
		}

		try {
			// Runs on every call, even when already initialized; a failure is logged and init
			// continues.
			TeltevikDbCreator.init(appContext);
		}catch (Exception e) {
			Log.e(true, TAG, "unable to init DB", e);
		}
		// For example, after a service init, an app init passes this check, skips the shared block
		// below because sIsServiceInit is true, and runs only the app-only part.
		if (isInit(isService)) {
			android.util.Log.i(TAG, "Not initializing Teltevik statics, because it is already initialized. Is service: " + isService);
			return;
		}

		sIsInitializing = true;

		//Singleton of Application Context
		sApplicationContext = appContext.getApplicationContext();

		if (!sIsApplicationInit && !sIsServiceInit){
			//Set all the modules statics & single-ton for the App & Service process

			//Set default exception handler to the app.
			Thread.UncaughtExceptionHandler defaultUncaughtHandler = Thread.getDefaultUncaughtExceptionHandler();
			// The instanceof check keeps a repeated install from replacing a handler of this type
			// that is already in place.
			if (defaultUncaughtHandler == null || !(defaultUncaughtHandler instanceof TeltevikCustomExceptionHandler)) {
				Thread.setDefaultUncaughtExceptionHandler(new TeltevikCustomExceptionHandler());
			}
			
			// These run in sequence on the calling thread while it holds the class lock, because
			// init is synchronized.
			TeltevikPrivateConfig.forceInit(appContext);

			Log.forceInit(appContext);

			AnalyticsReporter.forceInit(appContext, analyticsContext);

			TeltevikStorageManager.forceInit(appContext);

			Volley.forceInit(appContext);

			TeltevikNetworkStateChecker.forceInit(appContext);
		}

		if (!sIsApplicationInit && !isService) {
			//Set all the modules statics & single-ton only for the App process
			Log.i(TAG, "Starting reload from storage in init");
			long reloadStart = System.currentTimeMillis();
			reloadDefinitionsFromDb(true);
			AnalyticsReporter.ReportTiming(TeltevikConfiguration.Verbosity.Info, reloadStart, "Performance", "Reload DB data-init", "0", TAG, "");
	
			// These three run off the calling thread, so init returns without waiting for them.
			Thread configurationThread = new Thread(new NonThrowingRunnable(TAG, "init", ""){
	
				@Override
				public void innerRun() {
					TeltevikRecentIconsManager.forceInit(appContext);
	
					TeltevikStoreManager.forceInit(appContext);
	
					UpdateManager.startUpdates(appContext);
				}
	
			});
	
			configurationThread.start();
		}

		setInit(isService);

		AnalyticsReporter.ReportTiming(TeltevikConfiguration.Verbosity.Info, start, "Performance", "Initialization. Service:" + isService, "", TAG, "");
	}

	public static void reloadDefinitionsFromDb(boolean async) {
		// Each addAnotherOperationToFollow registers one action, one per reload task (four in
		// all). startMonitoring is called only after all four are registered. The callback stores
		// the current time as the last successful update only when its input is true.
		OperationCounter operationCounter = new OperationCounter(new NonThrowingTeltevikAction<Boolean>(TAG, "reloadDefinitionsFromDb", "") {
			
			@Override
			public void innerCall(Boolean input) {
				if(input) {
					TeltevikServiceUtils.setLastSuccessfulUpdate(TeltevikStatics.getApplicationContext(), System.currentTimeMillis());
				}
			}
		});
		
		InMemoryEmoticonsConfiguration.reloadFromDb(operationCounter.addAnotherOperationToFollow());
		if (async) {
			// The action is registered on the calling thread before the thread starts, so it
			// exists before startMonitoring no matter when the thread runs.
			final TeltevikAction<Boolean> action = operationCounter.addAnotherOperationToFollow();
			NonThrowingRunnable runnable = new NonThrowingRunnable(TAG, "reloadDefinitionsFromDb", "") {
				@Override
				public void innerRun() {
					InMemoryPhrasesHolder.reloadPhrasesHash(action);					
				}
			};
			Thread t = new Thread(runnable);
			t.start();
		} else {
			InMemoryPhrasesHolder.reloadPhrasesHash(operationCounter.addAnotherOperationToFollow());
		}
		InMemoryDbMetaDataHolder.reloadMetaData(operationCounter.addAnotherOperationToFollow());
		InMemoryOnDemandConfiguration.reloadFromDb(operationCounter.addAnotherOperationToFollow());
		operationCounter.startMonitoring();
	}

	/**
	 * A service check passes after either kind of init, while an app check needs an app init.
	 */
	public static void makeSureTeltevikIsInitialized(boolean isService){
		if(!isInit(isService))
			throw new TeltevikNotInitializedException();
	}

	public static boolean isInit(boolean isService){
		return isService? sIsServiceInit: sIsApplicationInit;
	}

	private static void setInit(boolean isService){
		sIsServiceInit = true;
		if (!isService) {
			sIsApplicationInit = true;
		}
		sIsInitializing = false;
	}

	public static boolean isInitializing() {
		return sIsInitializing;
	}

	/**
	 * Null until init has run.
	 */
	public static Context getApplicationContext(){
		return sApplicationContext;
	}

	public static TeltevikPrivateConfig getPrivateConfig(){
		return TeltevikPrivateConfig.getInstance();
	}

}
