/*
 * Decides whether the background service should sync with the server or flush analytics, using
 * timestamps kept in one shared preferences file and values from TeltevikPrivateConfig. The
 * synchronized getters and setters all lock the class, so reads and commits of those timestamps do
 * not interleave. shouldPerformSync and shouldPerformFlush compare elapsed milliseconds against
 * config intervals and both consult the private wifi check. The setters must record updates,
 * flushes and user activity for later checks to see them.
 */
package com.teltevik.service.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.teltevik.Utils;
import com.teltevik.data.TeltevikPrivateConfig;
import com.teltevik.service.TeltevikIntentService;

public final class TeltevikServiceUtils {

    private static final String TAG = "TeltevikServiceUtils";

    /**
     * Name of the preferences file that every getter and setter here opens, with flags from
     * Utils.getSharedPreferencesFlags.
     */
    public static final String SHARED_PREFERENCES = "com.teltevik.SHARED_PREFERENCES";
    public static final String KEY_ARE_EMOTICONS_STORED_ON_EXTERNAL_STORAGE = "com.teltevik.ARE_EMOTICONS_STORED_ON_EXTERNAL_STORAGE";

    public static final String KEYWORDS_DIR = "/teltevik/keywords";
    public static final String OLD_ASSETS_DIR = "/assets";
    public static final String KEYWORDS_FILE = "keywords";
    public static final String KEY_KEYWORDS_ETAG = "com.teltevik.KEYWORDS_ETAG";
    public static final String KEY_KEYWORDS_VERSION = "com.teltevik.KEYWORDS_VERSION";


    public static final String KEY_CONFIGURATION_FILES = "com.teltevik.KEY_CONFIGURATION_FILES";
    public static final String KEY_CONFIG_ETAG = "com.teltevik.CONFIG_ETAG";
    public static final String KEY_CONFIG_VERSION = "com.teltevik.CONFIG_VERSION";
    private static final String KEY_APP_INSTALL_TIME = "com.teltevik.APP_INSTALL_TIME";
    private static final String KEY_LAST_SUCCESSFUL_ANALYTICS_FLUSH = "com.teltevik.LAST_SUCCESSFUL_ANALYTICS_FLUSH";
    /**
     * Key under which setLastSuccessfulUpdate stores the time that shouldPerformSync measures its
     * interval from.
     */
    public static final String KEY_LAST_SUCCESSFUL_CHECK_FOR_UPDATES = "com.teltevik.LAST_SUCCESSFUL_CHECK_FOR_CONFIGURATION_FILES_UPDATE";
    public static final String KEY_LAST_USER_ACTIVITY = "com.teltevik.LAST_USER_ACTIVITY";

    public static final int CONNECTION_TIMEOUT = 15000;
    public static final int READ_TIMEOUT = 15000;

    public static final long CONNECTION_MANAGER_TIMEOUT = 15000;
    public static final long INTERVAL_BETWEEN_DOWNLOAD_RETRY_MILLIS = 2500;

    public static final String ACTION_SYNC_WITH_SERVER = "com.teltevik.SYNC_WITH_SERVER";

    public static final String SDK_VERSION = "2.3.17";

    public static final String EMPTY_STRING = "";
    public static final String NO_CHANGE_JSON_RESPONSE_STRING = "304";

    /**
     * Scans every running service ActivityManager reports for TeltevikIntentService. It also
     * requires the package to match this context, so a service of the same class name in another
     * package does not count.
     */
    public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (TeltevikIntentService.class.getName().equals(service.service.getClassName())) {
                if (context.getPackageName().equals(service.service.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static synchronized void setLastSuccessfulUpdate(Context context, long time) {
        Log.i(TAG, "Setting last successful update time to: " + time);

        // commit writes synchronously and returns after the value is stored, so a check that
        // follows sees the new time.
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES, Utils.getSharedPreferencesFlags());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(KEY_LAST_SUCCESSFUL_CHECK_FOR_UPDATES, time);
        editor.commit();
    }

    public static synchronized long getLastSuccessfulUpdate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES, Utils.getSharedPreferencesFlags());
        // A default of 0 means no update was ever recorded, which makes the elapsed time in
        // shouldPerformSync equal the current clock and so passes any realistic interval.
        return prefs.getLong(KEY_LAST_SUCCESSFUL_CHECK_FOR_UPDATES, 0);
    }

    public static synchronized void setAppInstallTime(Context context, long time) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES, Utils.getSharedPreferencesFlags());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(KEY_APP_INSTALL_TIME, time);
        editor.commit();
    }

    public static synchronized long getAppInstallTime(Context context, long defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES, Utils.getSharedPreferencesFlags());
        return prefs.getLong(KEY_APP_INSTALL_TIME, defaultValue);
    }


    public static synchronized void setLastSuccessAnalyticsFlush(Context context, long time) {
        Log.i(TAG, "Setting last successful analytics flush time to: " + time);

        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES, Utils.getSharedPreferencesFlags());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(KEY_LAST_SUCCESSFUL_ANALYTICS_FLUSH, time);
        editor.commit();
    }

    /**
     * A missing value is seeded with the current time, so the first check treats the user as just
     * active. The nested call takes the same class lock again, which Java allows because monitors
     * are reentrant.
     */
    public static synchronized long getLastUserActivityTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES, Utils.getSharedPreferencesFlags());

        // On first access, the last activity time is initialized to now
        if (!prefs.contains(KEY_LAST_USER_ACTIVITY)) {
            setLastUserActivityTime(context, System.currentTimeMillis());
        }

        return prefs.getLong(KEY_LAST_USER_ACTIVITY, System.currentTimeMillis());
    }

    public static synchronized void setLastUserActivityTime(Context context, long time) {
        Log.i(TAG, "Setting last user activity time to: " + time);

        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES, Utils.getSharedPreferencesFlags());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(KEY_LAST_USER_ACTIVITY, time);
        editor.commit();
    }

    public static synchronized long getLastSuccessAnalyticsFlush(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES, Utils.getSharedPreferencesFlags());
        // Returns 0 when no flush was recorded, so shouldPerformFlush then sees a very large
        // elapsed time.
        return prefs.getLong(KEY_LAST_SUCCESSFUL_ANALYTICS_FLUSH, 0);
    }

    // Checks whether a sync with the server should be performed now
    public static boolean shouldPerformSync(Context context) {
        boolean shouldPerformSync = false;
        TeltevikPrivateConfig config = TeltevikPrivateConfig.getInstance();

        // No sync while the service is running; a forced update always syncs. Otherwise the
        // user has to be active and enough time must have passed since the last update
        if (isServiceRunning(context) == true) {
            Log.i(TAG, "Not performing sync since service is running");
            shouldPerformSync = false;
        } else if (config.forceUpdate) {
            Log.i(TAG, "Performing sync since forceUpdate = true");
            shouldPerformSync = true;
        } else {
            // Example: with a threshold of one day and last activity two days ago, the user counts
            // as inactive and no sync happens, however long ago the last update was.
            long timeFromLastUserActivity = (System.currentTimeMillis() - TeltevikServiceUtils.getLastUserActivityTime(context));
            boolean userIsActive = (timeFromLastUserActivity <= config.timeFromLastMessageBeforeStopSyncing);
            if (userIsActive == false) {
                Log.i(TAG, "Not performing sync since user is not active. Time from last user activity: " + timeFromLastUserActivity + ". Threshold: " + config.timeFromLastMessageBeforeStopSyncing);
                shouldPerformSync = false;
            } else {
                long syncInterval = config.syncAlarmScheduleInterval;
                // Off wifi under restricted data usage, the restricted interval replaces the
                // normal one. Without ACCESS_NETWORK_STATE the wifi check returns false, so the
                // restricted interval applies then too.
                if (config.restrictDataUsage && isConnectedToWifi(context) == false) {
                    Log.v(TAG, "Restricted data usage update interval used");
                    syncInterval = config.syncAlarmScheduleIntervalRestricted;
                }

                // With an interval of six hours and a last update seven hours ago a sync is due,
                // but at five hours it is not. The >= means an exact match also syncs.
                long timeSinceLastSuccessfulUpdate = System.currentTimeMillis() - getLastSuccessfulUpdate(context);
                if (timeSinceLastSuccessfulUpdate >= syncInterval) {
                    shouldPerformSync = true;
                }

                // The hours shown use integer division, so 90 minutes is logged as 1.
                if (shouldPerformSync == false) {
                    Log.i(TAG, "Not performing sync since not enough time passed since last update: " +
                            timeSinceLastSuccessfulUpdate + ". In hours: " + (timeSinceLastSuccessfulUpdate / (60 * 60 * 1000)) +
                            ". Interval: " + syncInterval + ". In hours: " + (syncInterval / (60 * 60 * 1000)));
                } else {
                    Log.i(TAG, "Performing sync since enough time passed since last update: " +
                            timeSinceLastSuccessfulUpdate + " . In hours: " + (timeSinceLastSuccessfulUpdate / (60 * 60 * 1000)) +
                            ". Interval: " + syncInterval + ". In hours: " + (syncInterval / (60 * 60 * 1000)));
                }
            }
        }

        return shouldPerformSync;
    }

    // Under restricted data usage, a flush off wifi waits for the restricted flush interval
    public static boolean shouldPerformFlush(Context context) {
        // Starts true, so a flush is allowed whenever data usage is not restricted or the device
        // is on wifi.
        boolean shouldPerformFlush = true;

        TeltevikPrivateConfig config = TeltevikPrivateConfig.getInstance();

        if (config.restrictDataUsage) {
            long timeSinceLastSuccessfulFlush = System.currentTimeMillis() - getLastSuccessAnalyticsFlush(context);
            boolean isConnectedtoWifi = isConnectedToWifi(context);
            // Example: with a restricted interval of one hour, a device on mobile data that last
            // flushed 30 minutes ago waits, and at 61 minutes it flushes. Exactly one hour still
            // waits because of <=.
            if (isConnectedtoWifi == false && timeSinceLastSuccessfulFlush <= config.analyticsFlushIntervalRestricted) {
                shouldPerformFlush = false;
            }
        }

        return shouldPerformFlush;
    }

    /**
     * Returns false when the permission is missing, without requesting it, and also when the
     * system reports no wifi network info or the network is not connected.
     */
    private static boolean isConnectedToWifi(Context context) {
        ConnectivityManager connectivityManager = null;
        boolean connectedToWifi = false;
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            connectedToWifi = wifiInfo != null && wifiInfo.isConnected();
        } else {
            Log.e(TAG, "ACCESS_NETWORK_STATE permission not granted");
        }

        return connectedToWifi;
    }

}
