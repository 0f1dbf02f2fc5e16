/*
 * Builds a JSON snapshot of the device's location from the last fix of a low-power, coarse
 * location provider, with a reverse-geocoded address for the full version. Each successful reading
 * is saved to the shared preferences store. When a reading fails, the last saved values are used
 * instead. If no values were ever saved, each field reads "unknown". Coordinates and address are
 * tracked separately, so fresh coordinates can be paired with a cached address. getDistanceFrom
 * reuses the coordinate-only lookup and feeds the result to a haversine great-circle calculation
 * in meters.
 */
package com.teltevik.analytics.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.LocationManager;

import com.teltevik.Log;
import com.teltevik.Utils;
import com.teltevik.analytics.models.EasyJSONObject;
import com.teltevik.data.TeltevikStatics;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class Location implements Info<JSONObject> {

    private static final String TAG = "TeltevikAnalyticsContextLocation";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String SPEED = "speed";
    public static final String COUNTRY_CODE = "countryCode";
    public static final String COUNTRY_NAME = "country";
    public static final String STATE = "state";
    public static final String COUNTY = "county";
    public static final String CITY = "city";
    public static final String NEIGHBORHOOD = "neighborhood";
    public static final String LANDMARK = "landmark";
    /**
     * Used both as the output placeholder for a missing field and as the default that getProperty
     * returns for a key never written, so callers can compare field values against it.
     */
    public static final String UNKNOWN = "unknown";
    /**
     * Returned by getDistanceFrom when either of our own coordinates is unknown; real distances
     * are never negative, so -1 cannot collide with one.
     */
    public static final float DISTANCE_UNKNOWN = -1;

    /**
     * Mean Earth radius, 6,371,000 m, which still fits in an int; scaling the haversine central
     * angle by it gives meters.
     */
    public static final int EARTH_RADIUS_METERS = 6371 * 1000;
    /**
     * Cached values are stored under this prefix plus the field key, e.g.
     * "com.teltevik.LAST_LOCATION_latitude".
     */
    private static final String LAST_LOCATION_KEY_PREFIX = "com.teltevik.LAST_LOCATION_";

    @Override
    public String getKey() {
        return "location";
    }

    @Override
    public EasyJSONObject get(Context context) {
        // The two flags are independent: coordinates can succeed while geocoding fails, and each
        // group then decides separately between fresh and cached values.
        boolean locationSuccess = false, addressSuccess = false;
        EasyJSONObject result = null;
        try {
            result = new EasyJSONObject();
            String latitude = null, longitude = null, countryCode = null, countryName = null, state = null, county = null, city = null, neighborhood = null, landmark = null, speed = null;
            try {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                Criteria criteria = new Criteria();
                criteria.setPowerRequirement(Criteria.POWER_LOW);
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                // Passing true restricts the choice to enabled providers; null means none is
                // enabled, and the cached values are used.
                String bestProvider = locationManager.getBestProvider(criteria, true);
                if (bestProvider == null) {
                    //Could not get LocationProvider
                } else {
                    // Returns the provider's cached fix without requesting a new one, so it can be
                    // null or stale.
                    android.location.Location lastLocation = locationManager.getLastKnownLocation(bestProvider);
                    if(lastLocation != null){
                        latitude = Double.toString(lastLocation.getLatitude());
						longitude = Double.toString(lastLocation.getLongitude());
                        speed = Float.toString(lastLocation.getSpeed());
                        locationSuccess = true;
                        try{
                            // Locale.US fixes the language of the returned names; at most one
                            // address is requested, and only the first is read.
                            Geocoder gcd = new Geocoder(context.getApplicationContext(), Locale.US);
                            // Reverse geocoding can need network access and throws IOException
                            // when it fails. That case is caught just below, and only the address
                            // falls back to cache.
                            List<Address> addresses = gcd.getFromLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), 1);
                            if (addresses != null && addresses.size() > 0) {
                                countryCode = addresses.get(0).getCountryCode();
                                countryName = addresses.get(0).getCountryName();
                                state = addresses.get(0).getAdminArea();
								county = addresses.get(0).getSubAdminArea();
                                city = addresses.get(0).getLocality();
                                neighborhood = addresses.get(0).getSubLocality();
                                landmark = addresses.get(0).getFeatureName();
                                addressSuccess = true;
                            }
                        }catch (IOException e) {
                            Log.w(false, TAG, "Caught Exception in get location", e);
                            locationSuccess = true;
                        }
                    }
                }
            }
            catch (Exception e) {
                // Any other failure here, such as a SecurityException from a missing location
                // permission, is logged. Both groups then stay unsuccessful and come from cache.
                Log.eToGaOnly(true ,TAG, "Caught Exception in Location info", e);
            }
            // Fallback: the last saved coordinates, or "unknown" for each key never saved.
            if(!locationSuccess){
                latitude = getProperty(context, LATITUDE);
                longitude = getProperty(context, LONGITUDE);
                speed = getProperty(context, SPEED);
            }
            if(!addressSuccess){
                countryCode = getProperty(context, COUNTRY_CODE);
                countryName = getProperty(context, COUNTRY_NAME);
                state = getProperty(context, STATE);
				county = getProperty(context, COUNTY);
                city = getProperty(context, CITY);
                neighborhood = getProperty(context, NEIGHBORHOOD);
                landmark = getProperty(context, LANDMARK);
            }
            // Geocoder fields can be null even on success, for example a rural address with no
            // sub-locality, so each is replaced by "unknown" before output.
            result.put(LATITUDE, latitude == null ? UNKNOWN : latitude);
            result.put(LONGITUDE, longitude == null ? UNKNOWN : longitude);
            result.put(SPEED, speed == null ? UNKNOWN : speed);
            result.put(COUNTRY_CODE, countryCode == null ? UNKNOWN : countryCode);
            result.put(COUNTRY_NAME, countryName == null ? UNKNOWN : countryName);
            result.put(STATE, state == null ? UNKNOWN : state);
            result.put(COUNTY, county == null ? UNKNOWN : county);
            result.put(CITY, city == null ? UNKNOWN : city);
            result.put(NEIGHBORHOOD, neighborhood == null ? UNKNOWN : neighborhood);
            result.put(LANDMARK, landmark == null ? UNKNOWN : landmark);
            // Only fresh readings are written back, so the cache always holds the last successful
            // values rather than copies of older cached ones.
            if(locationSuccess){
                setProperty(context, LATITUDE, latitude == null ? UNKNOWN : latitude);
                setProperty(context, LONGITUDE, longitude == null ? UNKNOWN : longitude);
                setProperty(context, SPEED, speed == null ? UNKNOWN : speed);
            }
            if(addressSuccess){
                setProperty(context, COUNTRY_CODE, countryCode == null ? UNKNOWN : countryCode);
                setProperty(context, COUNTRY_NAME, countryName == null ? UNKNOWN : countryName);
                setProperty(context, STATE, state == null ? UNKNOWN : state);
                setProperty(context, COUNTY, county == null ? UNKNOWN : county);
                setProperty(context, CITY, city == null ? UNKNOWN : city);
                setProperty(context, NEIGHBORHOOD, neighborhood == null ? UNKNOWN : neighborhood);
                setProperty(context, LANDMARK, landmark == null ? UNKNOWN : landmark);
            }
        } catch (Throwable t) {
            Log.e(true, TAG, "Caught Exception while processing location data", t);
            result = null;
        }
        return result;
    }

    /**
     * Same provider lookup, fallback and caching as get, but it skips geocoding, so no network
     * call is made. It shares the cached coordinate keys with get.
     */
    public EasyJSONObject getLongLatOnly(Context context) {
        EasyJSONObject result = null;
        try {
            result = new EasyJSONObject();
            String latitude = null, longitude = null, speed = null;
            boolean locationSuccess = false;
            try {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                Criteria criteria = new Criteria();
                criteria.setPowerRequirement(Criteria.POWER_LOW);
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                String bestProvider = locationManager.getBestProvider(criteria, true);
                if (bestProvider == null) {
                    //Could not get LocationProvider
                } else {
                    android.location.Location lastLocation = locationManager.getLastKnownLocation(bestProvider);
                    if(lastLocation != null){
                        latitude = Double.toString(lastLocation.getLatitude());
						longitude = Double.toString(lastLocation.getLongitude());
                        speed = Float.toString(lastLocation.getSpeed());
                        locationSuccess = true;
                    }
                }
            }
            catch (Exception e) {
                Log.eToGaOnly(true, TAG, "Caught Exception in Location info", e);
            }
            if(!locationSuccess){
                latitude = getProperty(context, LATITUDE);
                longitude = getProperty(context, LONGITUDE);
                speed = getProperty(context, SPEED);
            }
            result.put(LATITUDE, latitude == null ? UNKNOWN : latitude);
            result.put(LONGITUDE, longitude == null ? UNKNOWN : longitude);
            result.put(SPEED, speed == null ? UNKNOWN : speed);
            if(locationSuccess){
                setProperty(context, LATITUDE, latitude == null ? UNKNOWN : latitude);
                setProperty(context, LONGITUDE, longitude == null ? UNKNOWN : longitude);
                setProperty(context, SPEED, speed == null ? UNKNOWN : speed);
            }
        } catch (Throwable t) {
            Log.e(true, TAG, "Caught Exception while processing location data", t);
            result = null;
        }
        return result;
    }

    /**
     * Compares the given point with our current or cached coordinates, e.g. our cached (0,0) and
     * an argument of (0,1) give about 111,195 m. Unknown coordinates yield DISTANCE_UNKNOWN.
     */
    public float getDistanceFrom(float longitude, float latitude) {
        EasyJSONObject locationInfo = getLongLatOnly(TeltevikStatics.getApplicationContext());
        String ourLongitudeString = locationInfo.getString(LONGITUDE);
        String ourLatitudeString = locationInfo.getString(LATITUDE);
        if(ourLongitudeString.equals(UNKNOWN) || ourLatitudeString.equals(UNKNOWN)){
            return DISTANCE_UNKNOWN;
        }
        // The values were written with Double.toString and are parsed back as float, which loses
        // precision beyond about seven significant digits.
        float ourLongitude = Float.parseFloat(ourLongitudeString);
        float ourLatitude = Float.parseFloat(ourLatitudeString);
        return getDistanceBetween(longitude, latitude, ourLongitude, ourLatitude);
    }

    /**
     * Haversine formula: a is the squared half-chord length between the points, c is the central
     * angle in radians, and the result is c times the radius. Example: latitudes 0 and 1 at the
     * same longitude give dLat ≈ 0.017453 rad, a ≈ 7.615e-5, c ≈ 0.017453, distance ≈ 111,195 m.
     */
    public float getDistanceBetween(float longitude1, float latitude1, float longitude2, float latitude2) {
        double dLat = Math.toRadians(latitude2 - latitude1);
        double dLon = Math.toRadians(longitude2 - longitude1);

        double a =
                Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                        Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2)) *
                        Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        return (float)(EARTH_RADIUS_METERS * c);
    }

    /**
     * Synchronized with getProperty on the class; commit writes synchronously before returning, so
     * a later getProperty sees the value.
     */
    private static synchronized void setProperty(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(
                "com.teltevik.SHARED_PREFERENCES", Utils.getSharedPreferencesFlags());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LAST_LOCATION_KEY_PREFIX + key, value);
        editor.commit();
    }

    /**
     * A key never written returns "unknown" rather than null, so fallback values are never null.
     */
    public static synchronized String getProperty(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(
                "com.teltevik.SHARED_PREFERENCES", Utils.getSharedPreferencesFlags());
        return preferences.getString(LAST_LOCATION_KEY_PREFIX + key, UNKNOWN);
    }
}
