/*
 * Collects the host app's identity for the "build" section of analytics info: app label, package
 * name, version code and name, the SDK version string and the configured app id. Any lookup that
 * fails or returns nothing is reported as "unknown", and a failure partway through still returns
 * the fields already filled in.
 */
package com.teltevik.analytics.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.teltevik.Log;
import com.teltevik.analytics.models.EasyJSONObject;
import com.teltevik.data.TeltevikPrivateConfig;

import org.json.JSONObject;

public class Build implements Info<JSONObject> {

    private static final String TAG = "TeltevikAnalyticsContextBuild";
    private static final String UNKNOWN = "unknown";

    @Override
    public String getKey() {
        return "build";
    }

    @SuppressWarnings("unused")
    @Override
    public JSONObject get(Context context) {
        EasyJSONObject ret = new EasyJSONObject();
        // Any exception is logged and the partly filled object is still returned, never null.
        try {
            // pi stays null when there is no package manager or package name, or the lookup fails,
            // so the next four fields fall back to UNKNOWN.
            PackageInfo pi = null;
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                String pName = context.getPackageName();
                if (pName != null) {
                    try {
                        pi = packageManager.getPackageInfo(pName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.eToGaOnly(true, TAG, "Could not get package name", e);
                    }
                }
            }

            String appName = getAppName(context);
            ret.put("appName", appName == null ? UNKNOWN : appName);
            ret.put("packageName", pi == null ? UNKNOWN : pi.packageName);
            // The cast lets the "unknown" string and the boxed version code share one conditional
            // expression.
            ret.put("code", pi == null ? UNKNOWN : (Object) Integer.valueOf(pi.versionCode));
            ret.put("name", pi == null ? UNKNOWN : pi.versionName);
            // This literal matches "sdk_version" in InfoManager.buildV3, so the two must change
            // together.
            ret.put("teltevikVersion", "2.3.17");
            ret.put("appId", TeltevikPrivateConfig.getInstance().appId);
        } catch (Exception e) {
            Log.eToGaOnly(true, TAG, "Caught Exception in Build info", e);
        }
        return ret;
    }

    /**
     * Returns the app's label from the package manager, or null when the package manager, the
     * package name or its ApplicationInfo is unavailable.
     */
    public static String getAppName(Context context) {
        ApplicationInfo ai = null;
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            String pName = context.getPackageName();
            if (pName != null) {
                try {
                    ai = packageManager.getApplicationInfo(pName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.eToGaOnly(true, TAG, "Could not get package name", e);
                }
            }
        }

        // ai is only non-null when packageManager was non-null, so this null check also guards the
        // packageManager call.
        CharSequence label = ai == null ? null : packageManager.getApplicationLabel(ai);
        String ret = label == null ? null : label.toString();
        return ret;

    }

}
