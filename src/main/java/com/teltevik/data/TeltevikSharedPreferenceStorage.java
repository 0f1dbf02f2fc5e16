/*
 * Lazily created singleton over one SharedPreferences file that uses a single shared editor. Each
 * save writes one value and commits at once, and each getter returns the stored value or a
 * default.
 */
package com.teltevik.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.teltevik.Utils;

public class TeltevikSharedPreferenceStorage {
	
	private static TeltevikSharedPreferenceStorage instance;
	private SharedPreferences sharedPreferences;
	/**
	 * One editor is reused by every save; each save commits right away, so no edit is left
	 * pending.
	 */
	private SharedPreferences.Editor editor;
	
	private TeltevikSharedPreferenceStorage() {
		// Needs TeltevikStatics.init to have run first; before that the application context is
		// null.
		Context applicationContext = TeltevikStatics.getApplicationContext();
		this.sharedPreferences = applicationContext.getSharedPreferences("com.teltevik.SHARED_PREFERENCES", Utils.getSharedPreferencesFlags());
		this.editor = sharedPreferences.edit();
	}
	
	public static TeltevikSharedPreferenceStorage getInstance(){
		//TODO make thread safe
		if(instance==null)
			instance = new TeltevikSharedPreferenceStorage();
		return instance;
	}
	
	public void save(String param, String value) {
		editor.putString(param, value);
		// commit writes synchronously on the calling thread, so the value is stored once save
		// returns.
		editor.commit();
	}
	
	public void save(String param, int value) {
		editor.putInt(param, value);
		editor.commit();
	}
	
	public void save(String param, boolean value) {
		editor.putBoolean(param, value);
		editor.commit();
	}
	
	public String get(String key){
		// A missing key yields an empty string, so callers cannot tell it apart from a stored
		// empty value.
		return sharedPreferences.getString(key, "");
	}
	
	public int getInt(String key, int def){
		return sharedPreferences.getInt(key, def);
	}
	
	public boolean getBoolean(String key, boolean def){
		return sharedPreferences.getBoolean(key, def);
	}
}
