/*
 * Reports the "locale" section: carrier name, the default Java locale's country and language in
 * several forms, SIM and network country codes, and the resource configuration's country code. SIM
 * and network lookups are isolated so their failure does not stop the final country code. Any
 * other exception leaves a partial object, which is still returned.
 */
package com.teltevik.analytics.info;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.teltevik.Log;
import com.teltevik.analytics.models.EasyJSONObject;

import org.json.JSONObject;

public class Locale implements Info<JSONObject> {

	private static final String TAG = "TeltevikAnalyticsContextLocale";

	@Override
	public String getKey() {
		return "locale";
	}

	@SuppressWarnings("unused")
	@Override
	public JSONObject get(Context context) {
		EasyJSONObject ret = new EasyJSONObject();
		try {
			// The service is used without a null check, so a missing telephony service throws and
			// goes to the outer catch after nothing has been put.
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			String carrier = manager.getNetworkOperatorName();
			ret.put("carrier", carrier);
			ret.put("country", java.util.Locale.getDefault().getDisplayCountry());
			ret.put("countryIso3", java.util.Locale.getDefault().getISO3Country());
			ret.put("language", java.util.Locale.getDefault().getLanguage());
			ret.put("languageIso3", java.util.Locale.getDefault().getISO3Language());
			ret.put("displayLanguage", java.util.Locale.getDefault().getDisplayLanguage());
			
			// The inner try keeps a SIM or network failure from skipping countryCode below.
			try {
				TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				String simCountryIso = mTelephonyMgr.getSimCountryIso();
				if (simCountryIso != null) {
					// Lowercasing with Locale.US keeps the result independent of the device
					// language's case rules.
					ret.put("simCountry", simCountryIso.toLowerCase(java.util.Locale.US));
				}
				// The network country is only read for phones that are not CDMA.
				if ( mTelephonyMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA ) { // phone type not cdma
			        String networkCountryIso = mTelephonyMgr.getNetworkCountryIso();
			        if (networkCountryIso != null) { 
						ret.put("networkCountry", networkCountryIso.toLowerCase(java.util.Locale.US));
				    }

			    }
			} catch (Exception e) {
				Log.eToGaOnly(true, TAG, "Caught Exception in Locale sim or nw country code", e);
			}
			
			// This comes from the resources configuration, which can differ from the default
			// locale used above. InfoManager.buildV3 reads it only through the location section,
			// not this one.
			String localeCountryCode = context.getResources().getConfiguration().locale.getCountry();
			ret.put("countryCode", localeCountryCode);
		
		} catch (Exception e) {
			Log.eToGaOnly(true, TAG, "Caught Exception in Locale info", e);
		}

		return ret;
	}

}
