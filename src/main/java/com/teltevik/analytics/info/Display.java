/*
 * One Info section, read afresh from the context's display metrics on each get call. On any
 * failure it logs the exception and returns the keys put so far, so the result may hold none, some
 * or all three values.
 */
package com.teltevik.analytics.info;

import android.content.Context;
import android.util.DisplayMetrics;

import com.teltevik.Log;
import com.teltevik.analytics.models.EasyJSONObject;

import org.json.JSONObject;

/**
 * Gives the "display" section: height and width in pixels and the density.
 */
public class Display implements Info<JSONObject> {

	private static final String TAG = "TeltevikAnalyticsContextDisplay";

	@Override
	public String getKey() {
		return "display";
	}

	@Override
	public JSONObject get(Context context) {
		EasyJSONObject ret = new EasyJSONObject();
		try {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			ret.put("height", metrics.heightPixels);
			ret.put("width", metrics.widthPixels);
			ret.put("density", metrics.density);
		} catch (Exception e) {
			// Nothing is thrown to the caller here.
			Log.eToGaOnly(true, TAG, "Caught Exception in Display info", e);
		}
		return ret;
	}
}
