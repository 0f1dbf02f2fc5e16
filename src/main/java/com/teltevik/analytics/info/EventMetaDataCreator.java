/*
 * Builds a compact metadata object for events from location, user and config info: coordinates,
 * country, city, configuration name, suggestion switch, days since install and the active
 * languages. A missing location or user section is logged and replaced with an empty object, so
 * the lookups that follow fall back to their opt defaults.
 */
package com.teltevik.analytics.info;

import android.content.Context;

import com.teltevik.Log;
import com.teltevik.analytics.models.EasyJSONObject;
import com.teltevik.data.TeltevikPrivateConfig;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventMetaDataCreator {

	private static final String TAG = "EventMetaDataCreator";
	
	private static EventMetaDataCreator instance;

	/**
	 * Lazily creates one shared instance on first call.
	 */
	public static EventMetaDataCreator getInstance() {
		if(instance == null) {
			instance = new EventMetaDataCreator();
		}
		return instance;
	}
	
	private EventMetaDataCreator() {

	}

	public JSONObject create(Context context) {
		EasyJSONObject eventMetaData = new EasyJSONObject();
		// All three sources are fetched before any key is written, and the results are cast to
		// EasyJSONObject to use its helpers.
		EasyJSONObject location = (EasyJSONObject) new Location().get(context);
		EasyJSONObject userInfo = (EasyJSONObject) (new User().get(context));
		EasyJSONObject configInfo = (EasyJSONObject) Config.get(context);
		
		// An empty object lets the reads below run. A missing key then gives the opt default
		// instead of failing.
		if(location == null) {
			location = new EasyJSONObject();
			Log.eToGaOnly(true, TAG, "unable to fetch location info when creating event meta data", null);
		}
		if(userInfo == null) {
			userInfo = new EasyJSONObject();
			Log.eToGaOnly(true, TAG, "unable to fetch user info when creating event meta data", null);
		}

		final String GEO_LOCATION = "geo_location";
		final String COUNTRY = "country";
		final String CITY = "city";
		final String CONFIGURATION_NAME = "configuration_name";
		final String TELTEVIK_SUGGESTIONS = "teltevik_suggestions";
		final String DAYS_INSTALLED = "days_installed";
		final String ACTIVE_LANGUAGES = "active_languages";

		// Latitude and longitude are grouped into one nested object under geo_location.
		eventMetaData.put(
				GEO_LOCATION, 
				new EasyJSONObject("latitude", location.get("latitude"), "longitude", location.get("longitude"))
				);

		eventMetaData.put(COUNTRY, location.optString("country"));
		eventMetaData.put(CITY, location.optString("city"));
		eventMetaData.put(CONFIGURATION_NAME, configInfo.optString("name"));
		eventMetaData.put(TELTEVIK_SUGGESTIONS, configInfo.optBoolean("contextualSuggestionsEnabled"));
		// Days since install come from the user section's "TimeFromInstallDays" key, and a missing
		// key gives 0.
		eventMetaData.put(DAYS_INSTALLED, userInfo.optLong("TimeFromInstallDays"));
		// The configured language array is copied into a list so it can be turned into a JSON
		// array.
		eventMetaData.put(ACTIVE_LANGUAGES, new JSONArray(new ArrayList(Arrays.asList(TeltevikPrivateConfig.getInstance().languages))));

		return eventMetaData;
	}

}
