/*
 * Reports user context under "user": a fixed "unknown" user id and the whole number of days since
 * the app was installed.
 */
package com.teltevik.analytics.info;

import android.content.Context;
import android.text.format.DateUtils;

import com.teltevik.Log;
import com.teltevik.analytics.models.EasyJSONObject;
import com.teltevik.service.utils.TeltevikServiceUtils;

import org.json.JSONObject;

public class User implements Info<JSONObject>  {

    private static final String TAG = "TeltevikAnalyticsContextUser";

    @Override
    public String getKey() {
        return "user";
    }

    @Override
    public JSONObject get(Context context) {
        EasyJSONObject result = new EasyJSONObject();

        try {
            result.put("userId", "unknown");
            // Number of days since installation
            long currentTime = System.currentTimeMillis();
            // currentTime is passed both as the reference point and as the second argument of the
            // install-time lookup.
            long timeFromInstall = currentTime - TeltevikServiceUtils.getAppInstallTime(context, currentTime);
            // Long division truncates before rounding, e.g. 1.9 days (164,160,000 ms) divided by
            // 86,400,000 gives 1, so partial days are dropped.
            result.put("TimeFromInstallDays", Math.round(timeFromInstall / DateUtils.DAY_IN_MILLIS));
        }
        catch (Exception e) {
            Log.eToGaOnly(true, TAG, "Caught Exception in Location info", e);
        }
        return result;
    }
}
