package com.teltevik.analytics.models;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject whose put and get calls don't throw. A value JSON refuses (NaN, infinity) is logged
 * and left out, and get returns null for a missing key.
 */
public class EasyJSONObject extends JSONObject {

    private static final String TAG = "TeltevikEasyJSONObject";

    public EasyJSONObject() {
    }

    /**
     * Copies every key of the given object.
     */
    public EasyJSONObject(JSONObject source) {
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            put(key, source.opt(key));
        }
    }

    /**
     * Key/value pairs, e.g. ("latitude", 1.5f, "longitude", 2.5f).
     */
    public EasyJSONObject(Object... keysAndValues) {
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
    }

    @Override
    public EasyJSONObject put(String name, Object value) {
        try {
            super.put(name, value);
        } catch (JSONException e) {
            android.util.Log.e(TAG, "Could not put " + name, e);
        }
        return this;
    }

    @Override
    public EasyJSONObject put(String name, boolean value) {
        return put(name, (Object) value);
    }

    @Override
    public EasyJSONObject put(String name, int value) {
        return put(name, (Object) value);
    }

    @Override
    public EasyJSONObject put(String name, long value) {
        return put(name, (Object) value);
    }

    @Override
    public EasyJSONObject put(String name, double value) {
        return put(name, (Object) value);
    }

    /**
     * Stores the time as an ISO-8601 UTC string, e.g. "2015-03-01T10:20:30.456Z".
     */
    public EasyJSONObject put(String name, Calendar value) {
        if (value == null) {
            return put(name, (Object) null);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return put(name, (Object) format.format(value.getTime()));
    }

    public EasyJSONObject putObject(String name, Object value) {
        return put(name, value);
    }

    @Override
    public Object get(String name) {
        return opt(name);
    }

    /**
     * Returns null for a missing key.
     */
    @Override
    public String getString(String name) {
        Object value = opt(name);
        return value == null ? null : value.toString();
    }
}
