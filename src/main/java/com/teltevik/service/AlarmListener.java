package com.teltevik.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

/**
 * What WakefulIntentService and AlarmReceiver need from the alarms: setting a repeating alarm and
 * asking the service to sync.
 */
public interface AlarmListener {

    void scheduleAlarms(AlarmManager mgr, PendingIntent pendingIntent, long intervalInMilis, long firstAlarmTimeFromNowInMilis, Context context, String intentName);

    void sendWakefulWork(Context context, boolean wasFiredBecauseOfAlarm);
}
