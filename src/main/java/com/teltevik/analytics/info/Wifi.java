/*
 * One Info section, read through ConnectivityManager on each get call. Without the permission, or
 * on any failure, it returns an empty or partial object instead of throwing.
 */
package com.teltevik.analytics.info;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.teltevik.Log;
import com.teltevik.analytics.models.EasyJSONObject;
import com.teltevik.analytics.utils.AndroidUtils;

import org.json.JSONObject;

/**
 * Gives the "wifi" section: whether wifi is available and connected. Without the
 * ACCESS_NETWORK_STATE permission the section stays empty.
 */
public class Wifi implements Info<JSONObject> {

	private static final String TAG = "TeltevikAnalyticsContextWifi";

	@Override
	public String getKey() {
		return "wifi";
	}

	@Override
	public JSONObject get(Context context) {
		EasyJSONObject ret = new EasyJSONObject();
		try {
			// The check comes first, so the system service is only queried when the permission is
			// granted.
			if (AndroidUtils.permissionGranted(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
				ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				// A null network info reads as false for both flags, so both keys are still
				// written.
				NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				ret.put("available", wifi != null && wifi.isAvailable());
				ret.put("connected", wifi != null && wifi.isConnected());
			}
		} catch (Exception e) {
			// The exception is only logged, and the object may hold just "available".
			Log.eToGaOnly(true, TAG, "Caught Exception in Wifi info", e);
		}
		return ret;
	}
}
