/*
 * Builds a "config" object from the private config singleton and the asset version holder: version
 * code and name, low-memory flags and the contextual suggestion switches. Unlike the Info classes
 * it is static and not listed in InfoManager; EventMetaDataCreator reads its "name" and
 * "contextualSuggestionsEnabled" keys.
 */
package com.teltevik.analytics.info;

import android.content.Context;

import com.teltevik.Log;
import com.teltevik.analytics.models.EasyJSONObject;
import com.teltevik.data.TeltevikPrivateConfig;
import com.teltevik.data.InMemoryDbMetaDataHolder;

import org.json.JSONObject;

public class Config {

    private static final String TAG = "TeltevikAnalyticsContextConfig";

    public static String getKey() {
        return "config";
    }

    @SuppressWarnings("unused")
    public static JSONObject get(Context context) {
        EasyJSONObject ret = new EasyJSONObject();
        // Any exception is logged, and the keys put before it remain in the returned object.
        try {
            TeltevikPrivateConfig config = TeltevikPrivateConfig.getInstance();
            ret.put("code", config.version);
            // EventMetaDataCreator reports this value as configuration_name.
            ret.put("name", config.versionName);
            ret.put("phrasesToAssetsFileVersions", InMemoryDbMetaDataHolder.concatinatedAssetsVersions);
            ret.put("isLowMemory", config.isLowMemoryDevice());
            ret.put("isExtremeLowMemory", config.isExtremeLowMemoryDevice());
            ret.put("contextualIconSuggestionsEnabled", config.contextualIconSuggestionsEnabled);
            ret.put("contextualAnimationsSuggestionsEnabled", config.contextualAnimationsSuggestionsEnabled);
            ret.put("contextualMusicSuggestionsEnabled", config.contextualMusicSuggestionsEnabled);
            ret.put("contextualLocationBasedSuggestionsEnabled", config.contextualLocationBasedSuggestionsEnabled);
            ret.put("contextualContentSuggestionsEnabled", config.contextualContentSuggestionsEnabled);
            // EventMetaDataCreator reads this key as teltevik_suggestions.
            ret.put("contextualSuggestionsEnabled", config.contextualSuggestionsEnabled);
        } catch (Exception e) {
            Log.eToGaOnly(true, TAG, "Caught Exception in config info", e);
        }
        return ret;
    }

}
