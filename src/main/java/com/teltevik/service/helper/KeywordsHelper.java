/*
 * Tracks the keywords file's version and etag in the same shared preferences file name used by
 * ConfigHelper, and moves a downloaded keywords file from the manager's cache directory to its
 * keywords directory. All methods but getInstance are synchronized on the singleton.
 */
package com.teltevik.service.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.teltevik.Log;
import com.teltevik.Utils;
import com.teltevik.data.TeltevikStorageManager;

import java.io.File;
import java.io.IOException;

public class KeywordsHelper {
	private static final String TAG = "TeltevikKeywordsHelper";
	private static KeywordsHelper mInstance;

	private KeywordsHelper() {}
	
	public static KeywordsHelper getInstance() {
		if (mInstance == null) {
			mInstance = new KeywordsHelper();
		}
		return mInstance;
	}
	
	public synchronized void setKeywordsVersion(Context context, String version, String etag) {
		Log.i(TAG, "Setting Keywords version to: " + version);
		SharedPreferences sharedPreferences = 
				context.getSharedPreferences("com.teltevik.SHARED_PREFERENCES", Utils.getSharedPreferencesFlags());
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("com.teltevik.KEYWORDS_VERSION", version);
		// Both keys are written in one commit, keeping version and etag stored together.
		editor.putString("com.teltevik.KEYWORDS_ETAG", etag);
		editor.commit();
	}
	
	public synchronized String getKeywordsVersion(Context context) {
		SharedPreferences sharedPreferences = 
				context.getSharedPreferences("com.teltevik.SHARED_PREFERENCES", Utils.getSharedPreferencesFlags());
		// Returns "0.0" when no keywords version has been stored.
		String version = sharedPreferences.getString("com.teltevik.KEYWORDS_VERSION", "0.0");
		return version;
	}
	
	public synchronized String getKeywordsEtag(Context context) {
		SharedPreferences sharedPreferences = 
				context.getSharedPreferences("com.teltevik.SHARED_PREFERENCES", Utils.getSharedPreferencesFlags());
		String etag = sharedPreferences.getString("com.teltevik.KEYWORDS_ETAG", "");
		return etag;
	}
	
	public synchronized boolean upadateKeywordsFile(Context context, TeltevikStorageManager manager) throws IOException {
		// Both paths end in a file named keywords, one under the cache directory and one under the
		// keywords directory.
		String fromPath = manager.getKeywordsCacheDir().getAbsolutePath() + "/keywords";
		String toPath = manager.getKeywordsDir().getAbsolutePath() +  "/keywords";
		File keywordsDir = new File(manager.getKeywordsDir().getAbsolutePath());
		// A missing target directory is created first; failure there throws IOException.
		if (!keywordsDir.exists()) {
			if (!keywordsDir.mkdirs()) {
				throw new IOException("Could not create keywords dir: " + keywordsDir.getAbsolutePath());
			}
			Log.i(TAG, "Created keywords dir: " + keywordsDir.getAbsolutePath());
		}
		Log.i(TAG, "Copying new keywords file from " + fromPath + " to: " + toPath);
		File from = new File(fromPath); 
		File to = new File(toPath);
		// renameTo reports failure by returning false, not by throwing; on success the cached file
		// is moved, not copied.
		return from.renameTo(to);
	}
}
