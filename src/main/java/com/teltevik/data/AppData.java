package com.teltevik.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.teltevik.Log;
import com.teltevik.Utils;

import java.util.ArrayList;

/**
 * Static access to the same preferences file the store manager uses. Every write commits
 * synchronously.
 */
public class AppData {

    private static String sSharedPreferencesFileName = "com.teltevik.SHARED_PREFERENCES";
    private static final String TAG = "TeltevikAppData";
    /**
     * Resolved when the class is first loaded, so TeltevikStatics must already hold the application
     * context by then.
     */
    private static Context sApplicationContext = TeltevikStatics.getApplicationContext();
    private static SharedPreferences sPreferences = sApplicationContext.getSharedPreferences(sSharedPreferencesFileName, Utils.getSharedPreferencesFlags());
    private static String sEmptyArrayListString;

    static {
        try {
            // Serialized empty list, used as the default in getStringList so that a missing key
            // reads as an empty list. If serialization fails, the field stays null.
            sEmptyArrayListString = ObjectSerializer.serialize(new ArrayList<String>());
        } catch (Exception e) {
            Log.w(false, TAG, "Failed serializing an empty ArrayList<String>.");
        }
    }


    /**
     * Returns the integer saved with the passed key. 0 if never saved.
     */
    public static int getInt(String key) {
        return getInt(key, 0);
    }

    /**
     * Returns the integer saved with the passed key. defaultValue if never saved.
     */
    public static int getInt(String key, int defaultValue) {
        verifyInit();
        int result = sPreferences.getInt(key, defaultValue);

        return result;
    }

    /**
     * Stores an integer in the app data.
     */
    public static void putInt(String key, int value) {
        verifyInit();
        SharedPreferences.Editor editor = sPreferences.edit();

        editor.putInt(key, value);

        editor.commit();
    }

    /**
     * Returns the boolean saved with the passed key. defaultValue if never saved.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        boolean result = sPreferences.getBoolean(key, defaultValue);

        return result;
    }


    /**
     * Stores a boolean in the app data
     */
    public static void putBoolean(String key, boolean value) {

        SharedPreferences.Editor editor = sPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();

    }

    /**
     * Returns the String saved with the passed key. empty String if never saved.
     */
    public static String getString(String key) {
        verifyInit();
        String result = sPreferences.getString(key, "");

        return result;
    }

    /**
     * Stores a string in the app data.
     */
    public static void putString(String key, String value) {
        verifyInit();
        SharedPreferences.Editor editor = sPreferences.edit();

        editor.putString(key, value);

        editor.commit();
    }

    public static ArrayList<String> getStringList(String key) {
        verifyInit();
        ArrayList<String> result = new ArrayList<String>();

        try {

            // Any failure to deserialize or cast is logged, and an empty list is returned.
            result = (ArrayList<String>) ObjectSerializer.deserialize(sPreferences.getString(key, sEmptyArrayListString));
        } catch (Exception e) {
            Log.e(false, TAG, "Failed while deserializing the value under key: '" + key + "'.");
        }

        return result;
    }

    /**
     * Stores a string list in the app data.
     */
    public static void putStringList(String key, ArrayList<String> value) {
        verifyInit();
        SharedPreferences.Editor editor = sPreferences.edit();

        try {
            // If serialization fails, nothing is put, yet commit still runs, so the previous value
            // stays in place.
            editor.putString(key, ObjectSerializer.serialize(value));
        } catch (Exception e) {
            Log.e(false, TAG, "Failed while serializing the value to be stored under key: '" + key + "'.");
        }

        editor.commit();
    }

    /**
     * Synchronized, so concurrent increments through this method do not lose counts; putInt does
     * not take this lock. Returns the new value: 1 on the first call for a key.
     */
    public synchronized static int incrementInt(String key) {
        verifyInit();
        int result = sPreferences.getInt(key, 0);
        result++;
        SharedPreferences.Editor editor = sPreferences.edit();

        editor.putInt(key, result);
        editor.commit();
        return result;
    }

    private static void verifyInit() {
        if (sSharedPreferencesFileName == null) {
            Log.e(true, TAG, "using AppData before initializing");
        }
    }
}
