/*
 * Gathers the "device" section of analytics info: OS and build fields, installation id, heap and
 * memory-class sizes, Android ID and serial number, plus a telephony id. Values that are blank or
 * cannot be read become "unknown", and any exception stops filling but still returns what was
 * collected.
 */
package com.teltevik.analytics.info;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.teltevik.Log;
import com.teltevik.Utils;
import com.teltevik.analytics.models.EasyJSONObject;
import com.teltevik.analytics.utils.AndroidUtils;
import com.teltevik.data.Installation;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class Device implements Info<JSONObject> {

    private static final String TAG = "TeltevikAnalyticsContextDevice";

    @Override
    public String getKey() {
        return "device";
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("unused")
    @Override
    public JSONObject get(Context context) {
        EasyJSONObject ret = new EasyJSONObject();
        try {
            ret.put("os", "Android");
            ret.put("sdk", android.os.Build.VERSION.SDK_INT);
            ret.put("release", android.os.Build.VERSION.RELEASE);
            ret.put("brand", android.os.Build.BRAND);
            ret.put("manufacturer", android.os.Build.MANUFACTURER);
            ret.put("model", android.os.Build.MODEL);
            ret.put("installationId", Installation.id(context));
            // maxMemory is in bytes, and dividing by 1048576 gives whole mebibytes, so 268435456
            // becomes 256.
            ret.put("maxMemory", Runtime.getRuntime().maxMemory() / 1048576);
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                ret.put("memClass", activityManager.getMemoryClass());
                // getLargeMemoryClass exists from API 11, so the key is absent on older releases.
                if(Utils.isAndroidVersionAtLeast(11))
                    ret.put("memClassLargeHeap", activityManager.getLargeMemoryClass());
            }

            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // An empty ID, or the one fixed value listed here, is reported as "unknown".
            boolean validAndroidId = TextUtils.isEmpty(androidId) == false && androidId.equals("9774d56d682e549c") == false;
            ret.put("androidId", validAndroidId ? androidId : "unknown");
            
            
            // serial
            String serial = "unknown";
            // Build.SERIAL is read by reflection as a static field, hence get(null). Any failure,
            // or an empty value, leaves "unknown".
            try {
                Field field = android.os.Build.class.getField("SERIAL");
                String serialValue = (String) field.get(null);
                if (TextUtils.isEmpty(serialValue) == false) {
                    serial = serialValue;
                }
            } catch (Exception e) {
            }
            ret.put("serialNumber", serial);
            
            
            // telephony ID is reported as the serial number
            String telephonyId = serial;
            if (AndroidUtils.permissionGranted(context, Manifest.permission.READ_PHONE_STATE)
                    && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            	TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            	manager.getDeviceId();
            }
            
            ret.put("telephonyId", telephonyId);
            
        } catch (Exception e) {
            Log.eToGaOnly(true, TAG, "Caught Exception in Device info", e);
        }
        return ret;
    }

}
