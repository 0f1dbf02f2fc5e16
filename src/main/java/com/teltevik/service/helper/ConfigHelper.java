/*
 * Keeps config download bookkeeping in the app's shared preferences file: the config version and
 * etag, per-url etags, and the last saved list of configuration files. It also moves a downloaded
 * config file from the cache directory into the config directory. Instance methods are
 * synchronized on the singleton, so reads and writes through it do not interleave; the two static
 * methods take the application context from TeltevikStatics and are not synchronized.
 */
package com.teltevik.service.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.teltevik.Log;
import com.teltevik.Utils;
import com.teltevik.data.TeltevikStatics;
import com.teltevik.data.TeltevikStorageManager;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;

public class ConfigHelper {

	private static final String TAG = "TeltevikConfigHelper";
	private static ConfigHelper mInstance;

	private ConfigHelper() {}
	
	public static ConfigHelper getInstance() {
		if (mInstance == null) {
			mInstance = new ConfigHelper();
		}
		return mInstance;
	}
	
	/**
	 * Version and etag are written in one editor and one commit, so they are stored together;
	 * commit writes synchronously on the calling thread.
	 */
	public synchronized void setConfigVersion(Context context, String version, String etag) {
		Log.i(TAG, "Setting config version to: " + version);
		SharedPreferences sharedPreferences = 
				context.getSharedPreferences("com.teltevik.SHARED_PREFERENCES", Utils.getSharedPreferencesFlags());
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("com.teltevik.CONFIG_VERSION", version);
		editor.putString("com.teltevik.CONFIG_ETAG", etag);
		editor.commit();
	}
	
	public synchronized String getConfigVersion(Context context) {
		SharedPreferences sharedPreferences = 
				context.getSharedPreferences("com.teltevik.SHARED_PREFERENCES", Utils.getSharedPreferencesFlags());
		// A device with no stored version reports "0.0".
		String version = sharedPreferences.getString("com.teltevik.CONFIG_VERSION", "0.0");
		return version;
	}
	
	public synchronized String getConfigEtag(Context context) {
		SharedPreferences sharedPreferences = 
				context.getSharedPreferences("com.teltevik.SHARED_PREFERENCES", Utils.getSharedPreferencesFlags());
		String etag = sharedPreferences.getString("com.teltevik.CONFIG_ETAG", "");
		return etag;
	}

	public synchronized String getConfigEtag(Context context, String url) {
		SharedPreferences sharedPreferences =
				context.getSharedPreferences("com.teltevik.SHARED_PREFERENCES", Utils.getSharedPreferencesFlags());
		// Per-url key, kept apart from the global etag key; for url "config.json" the key is
		// "com.teltevik.CONFIG_ETAG_config.json".
		String etag = sharedPreferences.getString("com.teltevik.CONFIG_ETAG_" + url, "");
		return etag;
	}

	/**
	 * Writes the per-url key read by getConfigEtag(Context, String); the global etag key is
	 * untouched.
	 */
	public synchronized void setConfigEtag(Context context, String url, String etag) {
		SharedPreferences sharedPreferences =
				context.getSharedPreferences("com.teltevik.SHARED_PREFERENCES", Utils.getSharedPreferencesFlags());
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("com.teltevik.CONFIG_ETAG_" + url, etag);
		editor.commit();
	}

	public synchronized boolean upadateConfigFile(Context context, TeltevikStorageManager manager) throws IOException {
		String fromPath = TeltevikStorageManager.getConfigCacheDirPath(context) + "/" + 
						TeltevikStorageManager.getConfigFileName();
		String toPath = TeltevikStorageManager.getConfigFilePath(context);
		File configDir = new File(TeltevikStorageManager.getConfigDirPath(context));
		// The target directory must exist before renameTo, which returns false rather than
		// throwing when the move fails; a failed mkdirs is instead turned into an IOException.
		if (!configDir.exists()) {
			if (!configDir.mkdirs()) {
				throw new IOException("Could not create config dir: " + configDir.getAbsolutePath());
			}
			Log.i(TAG, "Created config dir: " + configDir.getAbsolutePath());
		}
		Log.i(TAG, "Copying new config file from " + fromPath + " to: " + toPath);
		File from = new File(fromPath);
		File to = new File(toPath);
		// renameTo moves the file, so on success the cache copy no longer exists.
		return from.renameTo(to);
	}

    public static void saveConfigurationsCollection(JSONArray fileArray) {
        Context context = TeltevikStatics.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("com.teltevik.SHARED_PREFERENCES", Utils.getSharedPreferencesFlags());
        SharedPreferences.Editor editor = prefs.edit();
        // The whole array is stored as one JSON string, replacing the previous collection.
        editor.putString("com.teltevik.KEY_CONFIGURATION_FILES", fileArray.toString());
        editor.commit();
    }

    public static String getLastSavedtConfigurations() {
        Context context = TeltevikStatics.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("com.teltevik.SHARED_PREFERENCES", Utils.getSharedPreferencesFlags());
        // Defaults to "[]", an empty JSON array, so a caller can parse the result even before
        // anything was saved.
        return prefs.getString("com.teltevik.KEY_CONFIGURATION_FILES", "[]");
    }
}
