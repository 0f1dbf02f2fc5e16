/*
 * Checks that an exception escaping a thread after Teltevik.init is reported to Bugsnag. It must
 * also be queued in the "event" extra of a started service, naming the thread.
 */
package com.teltevik.data;

import static com.teltevik.analytics.AnalyticsReporterTest.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.teltevik.Teltevik;
import com.teltevik.bugsnag.android.Bugsnag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TeltevikCustomExceptionHandlerTest {

	@Test
	public void uncaughtExceptionIsReported() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Teltevik.init(app);
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("uncaught boom");
		}, "crashing");
		thread.start();
		// Java runs the uncaught-exception handler on the dying thread, so after join the handler
		// has already run for it.
		thread.join();
		// The Bugsnag report may arrive later, so it is polled.
		await(() -> Bugsnag.notifications.stream().anyMatch(n -> n.error.getMessage().equals("uncaught boom")));
		StringBuilder queued = new StringBuilder();
		// Drains every started-service intent, because the crash event need not be the first one
		// queued.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			queued.append(intent.getStringExtra("event"));
		}
		assertTrue(queued.toString(), queued.indexOf("Uncaught Exception in thread: crashing") >= 0);
	}
}
