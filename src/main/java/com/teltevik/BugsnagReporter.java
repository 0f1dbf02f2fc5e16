package com.teltevik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.Bundle;

import com.teltevik.analytics.Reporter;
import com.teltevik.analytics.info.InfoManager;
import com.teltevik.bugsnag.MetaData;
import com.teltevik.bugsnag.android.Bugsnag;
import com.teltevik.data.TeltevikPrivateConfig;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reporter that sends errors to Bugsnag, with the tag, the message and the flattened InfoManager
 * data attached.
 */
public class BugsnagReporter implements Reporter {
	protected static final String TAG = "TeltevikBygsnagReporter";

	private Context mContext;

	/**
	 * @param	context	The context used to register Bugsnag and to build the info sent with notifications
	 */
	public BugsnagReporter(Context context) {
		// Registers with the API key from the private config.
		Bugsnag.register(context, TeltevikPrivateConfig.getInstance().errorHandlingAPIKey);

		// The reported app version is fixed here and is not read from the package.
		Bugsnag.setAppVersion("2.3.17");

		registerApplicationLifecycle(context);
		// Keeps only the application context, so the reporter does not hold on to an Activity.
		mContext = context.getApplicationContext();
	}
	
	@SuppressLint("NewApi")
	private void registerApplicationLifecycle(Context context) {
		// Activity lifecycle callbacks exist from API 14 on; below that, no activity events reach
		// Bugsnag.
		if (Utils.isAndroidVersionAtLeast(14)) {
			Application.ActivityLifecycleCallbacks blc = new Application.ActivityLifecycleCallbacks() {
				@Override
				public void onActivityStopped(Activity activity) {
				}
				@Override
				public void onActivityStarted(Activity activity) {
				}
				@Override
				public void onActivitySaveInstanceState(Activity activity,
														Bundle outState) {
				}
				@Override
				public void onActivityResumed(Activity activity) {
					Bugsnag.onActivityResume(activity);
				}
				@Override
				public void onActivityPaused(Activity activity) {
					Bugsnag.onActivityPause(activity);
				}
				@Override
				public void onActivityDestroyed(Activity activity) {
					Bugsnag.onActivityDestroy(activity);
				}
				@Override
				public void onActivityCreated(Activity activity,
											  Bundle savedInstanceState) {
					Bugsnag.onActivityCreate(activity);
				}
			};
			// Only Application, Activity and Service contexts register the callbacks; any other
			// context type registers nothing.
			if (context instanceof Application) {
				((Application) context).registerActivityLifecycleCallbacks(blc);
			} else if (context instanceof Activity) {
				((Activity) context).getApplication().registerActivityLifecycleCallbacks(blc);
			} else if (context instanceof Service) {
				((Service) context).getApplication().registerActivityLifecycleCallbacks(blc);
			}
		}
	}

	@Override
	public void notify(String tag, String message, Throwable tr) {
		MetaData metaData = new MetaData();
		metaData.addToTab("TAG", tag);
		metaData.addToTab("Message", message);
		// Device and app info is gathered again on every notify.
		spreadInfo(new InfoManager().build(mContext), metaData);
		Bugsnag.notify(tr,metaData);
		
	}
	
	/**
	 * Converts the InfoManager JSON to a flattened JSON and stores the inner key-value
	 * pairs in Bugsnag MetaData 
	 */
	private void spreadInfo(JSONObject infoJson, MetaData metaData) {
		// MetaData here takes one key per value, so nested objects are flattened first.
		JSONObject flatten = flatten(infoJson, null, "");
		Iterator<String> keysItr = flatten.keys();
		while(keysItr.hasNext()) {
			String key = keysItr.next();
			try {
				// A key that fails is logged and skipped, and the remaining keys are still added.
				metaData.addToTab(key, flatten.get(key));
			} catch (JSONException e) {
				Log.eToGaOnly(true, TAG, "Error adding info json",e);
			}
		}
	}

	/**
	 * Returns a flattened JSONObject. Flattened meaning there is only one level of keys, even for nested JSON objects.
     * Keys that represent nested JSONs are separated by a '-' character
     * 
	 * @param jSONObject The JSON to flatten
	 * @param recursiveJsonObject JSONobject to store the recursive results
	 * @param keyPrefix The prefix to add to the keys currently processed, e.g. "a" for the keys of the object nested under "a"
	 * @return The flattened JSON
	 */
	private static JSONObject flatten(JSONObject jSONObject,
			JSONObject recursiveJsonObject, String keyPrefix) {
		// The top-level call passes null; nested calls share this object, so every level writes
		// into a single result.
		if (recursiveJsonObject == null) {
			recursiveJsonObject = new JSONObject();
		}

		Iterator<String> keysItr = jSONObject.keys();
		while (keysItr.hasNext()) {
			String key = keysItr.next();
			String fullKey;

			// Example: {"a":{"b":1},"c":2} becomes {"a-b":1,"c":2}. A literal top-level key "a-b"
			// would collide, and the later put wins.
			if (keyPrefix.equalsIgnoreCase("")) { // Ignore the prefix if its empty
				fullKey = key;
			} else {
				fullKey = keyPrefix + "-" + key; // e.g. "a-b-c"
			}

			try {
				// JSON arrays are not JSONObjects, so they are stored as single values without
				// flattening.
				if (jSONObject.get(key) instanceof JSONObject) { // nested jsonObject handle differently
					flatten(jSONObject.getJSONObject(key), recursiveJsonObject, fullKey);
				} else {
					recursiveJsonObject.put(fullKey, jSONObject.get(key));
				}
			} catch (JSONException e) {
				Log.eToGaOnly(true, TAG, "Error flattening info json",e);
			}
		}

		return recursiveJsonObject;
	}
}
