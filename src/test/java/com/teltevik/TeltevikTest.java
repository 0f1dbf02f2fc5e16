/*
 * Robolectric tests of Teltevik.init from a fresh start. In the app's own process, init marks the
 * SDK initialised, starts TeltevikIntentService with the sync action, and schedules two repeating
 * alarms aimed at AlarmReceiver. When the shadow process list names the current pid as the
 * ":TeltevikService" process, nothing is initialised. Started services are drained from the shadow
 * application's queue, and alarms are read through SdkFixture.alarms.
 */
package com.teltevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.teltevik.data.TeltevikPrivateConfig;
import com.teltevik.data.TeltevikStatics;
import com.teltevik.service.AlarmReceiver;
import com.teltevik.service.TeltevikIntentService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class TeltevikTest {

	/** The start: init leaves the SDK initialised, asks for a sync at once and sets the sync and heartbeat alarms. */
	@Test
	public void initInitialisesRequestsASyncAndSchedulesTheSyncAndHeartbeatAlarms() throws Exception {
		SdkFixture.freshStart();
		Application app = RuntimeEnvironment.getApplication();
		Teltevik.init(app);
		assertTrue(Teltevik.isInit());
		// Waited for, so both alarms exist before the checks below read them.
		SdkFixture.await("the alarms", () -> SdkFixture.alarms().getScheduledAlarms().size() == 2);

		List<String> started = new ArrayList<>();
		// Drains every started service intent in order, as "class action", until the queue is
		// empty.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			started.add(intent.getComponent().getClassName() + " " + intent.getAction());
		}
		assertTrue(started.toString(), started.contains(TeltevikIntentService.class.getName() + " com.teltevik.SYNC_WITH_SERVER"));
		Set<String> alarms = new HashSet<>();
		for (ScheduledAlarm alarm : SdkFixture.alarms().getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
			// Alarms are compared as "action every interval", so the sync alarm appears as "null
			// every".
			alarms.add(intent.getAction() + " every " + alarm.interval);
		}
		// The heartbeat repeats once a day: 24 × 60 × 60 × 1000 = 86,400,000 ms.
		assertEquals(Set.of("null every " + TeltevikPrivateConfig.getInstance().syncAlarmScheduleInterval,
				"com.teltevik.heartbeat.action every " + 24 * 60 * 60 * 1000), alarms);
	}

	/** In the sync service's own process init does nothing (that process initialises itself). */
	@Test
	public void initInTheServiceProcessDoesNothing() throws Exception {
		SdkFixture.freshStart();
		Application app = RuntimeEnvironment.getApplication();
		// The only running process listed is the service process at this test's pid, so init sees
		// itself running there.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(List.of(new RunningAppProcessInfo(app.getPackageName() + ":TeltevikService", Process.myPid(), null)));
		Teltevik.init(app);
		assertFalse(Teltevik.isInit());
		// TeltevikStatics must also stay uninitialised, not just the Teltevik flag.
		assertFalse(TeltevikStatics.isInit(true));
	}
}
