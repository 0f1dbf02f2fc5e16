/*
 * Assembles the full analytics context by asking each registered Info provider for its section and
 * storing it under that provider's key. buildV3 then lifts selected fields from those sections
 * into a flat header and attaches the whole set as extra_data.
 */
package com.teltevik.analytics.info;

import android.content.Context;

import com.teltevik.analytics.models.EasyJSONObject;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoManager {

	/**
	 * Providers are queried in this order on every build, one section per key.
	 */
	private List<Info<?>> managers = new LinkedList<Info<?>>();

	public InfoManager() {
		managers.add(new Build());
		managers.add(new Device());
		managers.add(new User());
		managers.add(new Display());
		managers.add(new Locale());
		managers.add(new Location());
		managers.add(new Telephony());
		managers.add(new Wifi());
	}

	/**
	 * getJSONObject and getString throw JSONException when a section or key is missing, for
	 * example when the location section has no countryCode. The exception propagates to the
	 * caller.
	 */
	public JSONObject buildV3(Context context) throws JSONException {
		JSONObject extraData = build(context);
		EasyJSONObject info = new EasyJSONObject();
		info.put("os", extraData.getJSONObject("device").getString("os"));
		// This literal must match Build's "teltevikVersion" value.
		info.put("sdk_version", "2.3.17");
		info.put("application_id", extraData.getJSONObject("build").getString("appId"));
		info.put("installation_id", extraData.getJSONObject("device").getString("installationId"));
		info.put("os_version", extraData.getJSONObject("device").getString("release"));
		info.put("device_country", extraData.getJSONObject("location").getString("countryCode"));
		info.put("language", extraData.getJSONObject("locale").getString("languageIso3"));
		info.put("device_model", extraData.getJSONObject("device").getString("model"));
		info.put("device_manufacturer", extraData.getJSONObject("device").getString("manufacturer"));
		info.put("extra_data", extraData);
		return info;
	}
	public JSONObject build(Context context) {
		EasyJSONObject ret = new EasyJSONObject();
		for (Info<?> m : managers) {
			String key = m.getKey();
			Object info = null;
			info = m.get(context);
			// A provider that returns null still gets an empty object under its key, so every key
			// is present.
			if(info == null) {
				info = new EasyJSONObject();
			}
			if (info != null) {
				ret.putObject(key, info);
			}
		}
		return ret;
	}
}
