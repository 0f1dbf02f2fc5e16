package com.teltevik.data;

import android.content.Context;
import android.content.res.Resources;
import android.util.Pair;

/**
 * This class provides access to the client config resources
 *
 */
public class TeltevikClientConfig {

    private static final String PREFIX = "AW_Client_";
    private static final String TAG = "TeltevikClientConfig";
    /**
     * Created lazily. It holds no state, since every lookup reads resources from the application
     * context.
     */
    private static TeltevikClientConfig instance;

    private TeltevikClientConfig() {
    }

    public static TeltevikClientConfig getInstance() {
        if (TeltevikClientConfig.instance == null) {
            TeltevikClientConfig.instance = new TeltevikClientConfig();
        }
        return TeltevikClientConfig.instance;
    }

    /**
     * Some parameters has a default value - this method returns this value.
     * Those default values will be used if they are not overridden by a resource with the client prefix
     */
    public String getResourceString(String key) {
        // A key such as "foo" is first looked up as "AW_Client_foo". A key missing in both places
        // yields an empty string.
        final Context ctx = TeltevikStatics.getApplicationContext();
        final Resources res = ctx.getResources();
        String value;
        // First look in the overridden bags
        int keyId = getResourceId(TeltevikClientConfig.PREFIX + key, "string");

        if (keyId != 0) {
            value = res.getString(keyId);
        } else {
            // Not found in override bags, look in the default bag
            keyId = getResourceId(key, "string");

            // If there is no key - return empty string
            if (keyId != 0) {
                value = res.getString(keyId);
            } else {
                value = "";
            }
        }

        return value;
    }

    /**
     * Some parameters has a default value - this method returns this value.
     * Those default values will be used if they are not overridden by a resource with the client prefix
     */
    public int getResourceInt(String key) {
        // Returns -1 when neither the prefixed nor the plain integer resource exists, so -1 also
        // stands for "not configured".
        int returnValue;
        int overriddenKeyId = getResourceId(TeltevikClientConfig.PREFIX + key, "integer");
        int defaultKeyId = getResourceId(key, "integer");

        final Context ctx = TeltevikStatics.getApplicationContext();
        final Resources res = ctx.getResources();
        if (overriddenKeyId != 0) {
            returnValue = res.getInteger(overriddenKeyId);
        } else if (defaultKeyId != 0) {
            returnValue = res.getInteger(defaultKeyId);
        } else {
            // Not found in either bag
            returnValue = -1;
        }

        return returnValue;
    }

    /**
     * Some parameters has a default value - this method returns this value.
     * Those default values will be used if they are not overridden by a resource with the client prefix
     */
    public Pair<Boolean, Boolean> getResourceBoolean(String key) {
        // The first value tells whether either resource exists, and the second holds its value.
        // (false, false) means not found.
        Pair<Boolean, Boolean> returnValue;

        int defaultKeyId = getResourceId(key, "bool");
        int overriddenKeyId = getResourceId(TeltevikClientConfig.PREFIX + key, "bool");

        final Context ctx = TeltevikStatics.getApplicationContext();
        final Resources res = ctx.getResources();
        if (overriddenKeyId != 0) {
            returnValue = new Pair<Boolean, Boolean>(true, res.getBoolean(overriddenKeyId));
        } else if (defaultKeyId != 0) {
            returnValue = new Pair<Boolean, Boolean>(true, res.getBoolean(defaultKeyId));
        } else {
            // Not found in either bag
            returnValue = new Pair<Boolean, Boolean>(false, false);
        }

        return returnValue;
    }

    private int getResourceId(final String name, final String type) {
        final Context ctx = TeltevikStatics.getApplicationContext();
        final String packageName = ctx.getPackageName();
        // getIdentifier returns 0 for a missing resource, which every caller treats as "not
        // found".
        return ctx.getResources().getIdentifier(name, type, packageName);
    }

}
