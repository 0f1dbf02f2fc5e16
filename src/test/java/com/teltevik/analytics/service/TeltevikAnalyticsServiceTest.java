/*
 * Checks that an analytics event stays queued when flushing fails. An Enqueue intent is run
 * through the service, and the API URL is pointed at a port nobody listens on. The test waits
 * until the SQLite payload table holds the one row, then advances the main looper by the flush
 * interval. It waits for the "Analytics flush failed" log and finally asserts the row is still
 * there.
 */
package com.teltevik.analytics.service;

import static com.teltevik.analytics.AnalyticsReporterTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.teltevik.data.TeltevikPrivateConfig;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TeltevikAnalyticsServiceTest {

	@Test
	public void failedFlushKeepsTheQueue() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, TeltevikAnalyticsService.class).setAction("Enqueue").putExtra("event", "{\"type\":\"track\"}");
		ServiceController<TeltevikAnalyticsService> service = Robolectric.buildService(TeltevikAnalyticsService.class, intent).create().startCommand(0, 1);
		// The socket binds a free port and closes at once, so connections to that port fail.
		try (ServerSocket closed = new ServerSocket(0)) {
			TeltevikPrivateConfig.getInstance().baseTeltevikApiUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		}
		SQLiteDatabase queue = app.openOrCreateDatabase("teltevik_analytics.db", 0, null);
		// Waited for rather than checked once, so the row is in the table before the flush is
		// triggered.
		await(() -> DatabaseUtils.queryNumEntries(queue, "payload_table") == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TeltevikPrivateConfig.getInstance().analyticsFlushInterval));
		await(() -> ShadowLog.getLogsForTag("TeltevikAnalyticsService").stream().anyMatch(log -> log.msg.equals("Analytics flush failed")));
		assertEquals(1, DatabaseUtils.queryNumEntries(queue, "payload_table"));
		queue.close();
		service.destroy();
	}
}
