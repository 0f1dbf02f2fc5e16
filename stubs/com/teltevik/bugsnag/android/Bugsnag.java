/*
 * Stand-in for the error-reporting client library. It sends nothing anywhere: it keeps and logs
 * what the SDK hands it, so a run can see the calls.
 */
package com.teltevik.bugsnag.android;

import android.app.Activity;
import android.content.Context;

import com.teltevik.bugsnag.MetaData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The client's entry point. Every error report is kept in {@link #notifications} and logged.
 */
public class Bugsnag {

    private static final String TAG = "ErrorReportingStandIn";

    public static final class Notification {
        public final Throwable error;
        public final MetaData metaData;
        public final String appVersion;

        Notification(Throwable error, MetaData metaData, String appVersion) {
            this.error = error;
            this.metaData = metaData;
            this.appVersion = appVersion;
        }
    }

    public static final List<Notification> notifications = Collections.synchronizedList(new ArrayList<Notification>());

    private static volatile String apiKey;
    private static volatile String appVersion;
    private static volatile String context;

    public static void register(Context androidContext, String key) {
        apiKey = key;
        android.util.Log.i(TAG, "registered, api key: " + key);
    }

    public static void setAppVersion(String version) {
        appVersion = version;
    }

    public static void onActivityCreate(Activity activity) {
        context = activity.getClass().getSimpleName();
    }

    public static void onActivityResume(Activity activity) {
        context = activity.getClass().getSimpleName();
    }

    public static void onActivityPause(Activity activity) {
    }

    public static void onActivityDestroy(Activity activity) {
    }

    public static void notify(Throwable error, MetaData metaData) {
        notifications.add(new Notification(error, metaData, appVersion));
        android.util.Log.i(TAG, "report (key " + apiKey + ", app " + appVersion + ", in " + context + "): " + error + " " + metaData, error);
    }
}
