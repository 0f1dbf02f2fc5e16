/*
 * Runs background work delivered as intents, handing each one to a subclass's doWakefulWork and
 * asking the system to redeliver an intent whose handling did not finish. onCreate sets up
 * TeltevikStatics before any intent is handled, and any Throwable from the work is logged and
 * stops the service. The static helpers start the service directly. scheduleAlarms triggers work
 * once through TeltevikAlarmListener, then hands two PendingIntents to an AlarmListener: a
 * repeating update check and a daily heartbeat aligned to the app's install time.
 */
package com.teltevik.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.teltevik.Log;
import com.teltevik.analytics.service.ContinuosIntentService;
import com.teltevik.data.TeltevikPrivateConfig;
import com.teltevik.data.TeltevikStatics;
import com.teltevik.service.utils.TeltevikServiceUtils;

public abstract class WakefulIntentService extends ContinuosIntentService {

    private static final String TAG = "TeltevikWakefulIntentService";
    /**
     * Durations are in milliseconds; DAY is 86,400,000, which still fits in an int.
     */
    private static final int SECOND = 1000;
    private static final int MINUTE = 60*SECOND;
    private static final int HOUR = 60*MINUTE;
    private static final int DAY = 24*HOUR;

    public WakefulIntentService(String name) {
        super(name);
        setIntentRedelivery(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The return value of super is discarded, so every start asks the system to redeliver the
        // intent if the process dies before handling completes, matching setIntentRedelivery(true)
        // in the constructor.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialization failures are only logged, so the service is still created and later
        // intents still reach onHandleIntent.
        try {
            TeltevikStatics.init(getApplicationContext(), this, true);
        }catch (Throwable t){
            Log.e(true, TAG, "Error creating service" ,t );
        }
    }

    @Override
    final protected void onHandleIntent(Intent intent) {
        try {
            doWakefulWork(intent);
        }catch (Throwable t){
            Log.e(true, TAG, "Error handling intent" ,t );
            // stopSelf() without a start id stops the service even if more intents are still
            // queued.
            stopSelf();
        }
    }


    protected abstract void doWakefulWork(Intent intent);

    public static void sendWakefulWork(Context context, Intent intent) {
        context.startService(intent);
    }

    public static void sendWakefulWork(Context context, Class<?> serviceClass, boolean wakeTimeout) {
        Log.i(TAG, "Starting request. From alarm=" + wakeTimeout);
        Intent intent = new Intent(context, serviceClass);
        // When wakeTimeout is true (the log calls this "from alarm"), the intent carries no
        // action; otherwise it is tagged with the sync action.
        if(!wakeTimeout) {
            intent.setAction("com.teltevik.SYNC_WITH_SERVER");
        }
        sendWakefulWork(context, intent);
    }



    public static void scheduleAlarms(AlarmListener listener, Context context) {

        AlarmManager mgr = (AlarmManager) context.getSystemService(ALARM_SERVICE);

        Intent i = new Intent(context, AlarmReceiver.class);
        // Both PendingIntents use request code 0 and flags 0, but their intents differ in action
        // (none versus the heartbeat action), so the system keeps them as separate PendingIntents.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, 0);

        Intent appInstallTimeIntent = new Intent(context, AlarmReceiver.class);
        appInstallTimeIntent.setAction("com.teltevik.heartbeat.action");
        PendingIntent appInstallTimeIntentPendingIntent = PendingIntent.getBroadcast(context, 0, appInstallTimeIntent, 0);

        Log.i(TAG, "Scheduling alarms");



        long currentTime = System.currentTimeMillis();
        long installTime = TeltevikServiceUtils.getAppInstallTime(context, currentTime);

        long appInstallTimeAlarmDelay;

        // A returned install time exactly equal to currentTime is treated as a first install: the
        // install event is sent and the next heartbeat is a full day away.
        if(installTime == currentTime){
            //First time installation
            AlarmReceiver.sendAppInstalledEvent(context, false);
            appInstallTimeAlarmDelay = DAY;
        }else {
            //Not first time, time left until the next full day since install
            appInstallTimeAlarmDelay =  DAY - (currentTime - installTime) % DAY;
        }



        new TeltevikAlarmListener().sendWakefulWork(context,false);

        //Wake up to check updates
        long checkForUpdatesInterval = TeltevikPrivateConfig.getInstance().syncAlarmScheduleInterval;
        // The same interval is passed in both the period and the initial-delay positions, so the
        // first check runs one interval from now.
        listener.scheduleAlarms(mgr, pendingIntent,
                checkForUpdatesInterval, checkForUpdatesInterval, context, "check for updates from server");

        //Once a day, aligned to the install time
        listener.scheduleAlarms(mgr, appInstallTimeIntentPendingIntent,
                DAY, appInstallTimeAlarmDelay, context, "send app install time event");


    }
}
