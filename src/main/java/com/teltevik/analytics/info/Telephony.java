/*
 * Reports the network operator name and the radio type of the phone as a JSON object under the key
 * "telephony". Any exception is logged and leaves the fields gathered so far, so a non-null object
 * is always returned.
 */
package com.teltevik.analytics.info;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.teltevik.Log;
import com.teltevik.analytics.models.EasyJSONObject;

import org.json.JSONObject;

public class Telephony implements Info<JSONObject>  {

    private static final String TAG = "TeltevikAnalyticsContextTelephony";

    @Override
    public String getKey() {
        return "telephony";
    }

    @Override
    public JSONObject get(Context context) {
        EasyJSONObject result = new EasyJSONObject();
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without a telephony service the result stays an empty object.
            if (manager != null) {
                result.put("carrier", manager.getNetworkOperatorName());
                result.put("radio", getRadio(manager));
            }
        }
        catch (Exception e) {
            Log.eToGaOnly(true, TAG, "Caught Exception in Telephony info", e);
        }
        return result;
    }

    /**
     * Maps only the four listed phone types to lowercase names; any other value returned by
     * getPhoneType leaves the result null.
     */
    private String getRadio(TelephonyManager manager) {
        String result = null;
        switch (manager.getPhoneType()) {
            case TelephonyManager.PHONE_TYPE_NONE:
                result = "none";
                break;
            case TelephonyManager.PHONE_TYPE_GSM:
                result = "gsm";
                break;
            case TelephonyManager.PHONE_TYPE_CDMA:
                result = "cdma";
                break;
            case TelephonyManager.PHONE_TYPE_SIP:
                result = "sip";
                break;
        }
        return result;
    }
}
