/*
 * End-to-end analytics tests against a real backend process started once for the class.
 * startBackend takes a free port, launches a Java server from source that writes received batches
 * under a temp directory, waits for its first line of output, and sets a system property to its
 * URL. The first test inits the SDK, triggers a config-change event and a logged error, runs the
 * queued analytics intents through one service controller, then advances the main looper by the
 * flush interval until the batches on disk contain both. The second test raises the verbosity
 * level to Error and checks that only the error reaches the queue, Bugsnag and the recorded hits.
 */
package com.teltevik.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.teltevik.Log;
import com.teltevik.Teltevik;
import com.teltevik.analytics.service.TeltevikAnalyticsService;
import com.teltevik.bugsnag.android.Bugsnag;
import com.teltevik.data.TeltevikConfiguration.Verbosity;
import com.teltevik.data.TeltevikPrivateConfig;
import com.teltevik.example.ExampleApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import teltevik.com.google.a.a.a.ak;

@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class AnalyticsReporterTest {

	/**
	 * Static fields are shared by both tests; service keeps one controller across every
	 * runStartedServices call.
	 */
	private static Process backend;
	private static File out;
	private static ServiceController<TeltevikAnalyticsService> service;

	@BeforeClass
	public static void startBackend() throws Exception {
		int port;
		// Port 0 asks the system for a free port. The socket is closed so that the backend can
		// bind the same port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		out = Files.createTempDirectory("backend").toFile();
		new File(out, "analytics").mkdir();
		// Uses the java binary of the running JVM. stderr is merged into stdout so that one reader
		// sees all of the server's output.
		backend = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/BackendServer.java", "" + port,
				"src/main/res/raw", "stubs/server/data", out.getPath()).redirectErrorStream(true).start();
		// Blocks until the server prints its first line, which the test takes as the server being
		// ready.
		new BufferedReader(new InputStreamReader(backend.getInputStream())).readLine();
		System.setProperty("teltevik.backend", "http://127.0.0.1:" + port + "/");
	}

	@AfterClass
	public static void stopBackend() {
		backend.destroy();
	}

	@Test
	public void eventAndErrorAreQueuedAndFlushedToTheAnalyticsEndPoint() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Teltevik.init(app);
		// The test then waits for "user changed config" in the queue, so this size change is
		// expected to produce that event.
		Teltevik.getConfiguration(app).setIconsInTextViewSize(40);
		Log.e(true, "AnalyticsTest", "reported error", new IllegalStateException("boom"));

		StringBuilder queued = new StringBuilder();
		await(() -> {
			// Appended, never reset: each drain removes the intents it reads, so earlier polls'
			// events must be kept.
			queued.append(runStartedServices(app));
			return queued.indexOf("user changed config") >= 0 && queued.indexOf("boom") >= 0;
		});
		StringBuilder sent = new StringBuilder();
		await(() -> {
			// Each poll advances one flush interval and rereads every batch file from scratch,
			// hence the reset.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TeltevikPrivateConfig.getInstance().analyticsFlushInterval));
			sent.setLength(0);
			for (File batch : new File(out, "analytics").listFiles()) {
				sent.append(new String(Files.readAllBytes(batch.toPath()), "UTF-8"));
			}
			return sent.indexOf("user changed config") >= 0 && sent.indexOf("boom") >= 0;
		});
		assertTrue(sent.toString(), sent.indexOf("\"installation_id\"") >= 0);
		assertTrue(Bugsnag.notifications.stream().anyMatch(n -> n.error.getMessage().equals("boom")));
		// The recorded hits must include one whose &ea is the log tag and whose &el contains the
		// exception message.
		assertTrue(ak.a(app).a(TeltevikPrivateConfig.getInstance().googleAnalyticsId).hits.stream()
				.anyMatch(hit -> "AnalyticsTest".equals(hit.get("&ea")) && hit.get("&el").contains("boom")));
	}

	@Test
	public void levelBelowTheConfiguredOneIsNotSent() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Teltevik.init(app);
		TeltevikPrivateConfig config = TeltevikPrivateConfig.getInstance();
		// errorHandlingVerbosity is Error by default
		config.analyticsEventsVerbosity = config.googleAnalyticsEventsVerbosity = Verbosity.Error;
		try {
			Log.w(true, "VerbosityTest", "warning below the level");
			// A config change; at Error level it must not be queued or sent as a hit.
			Teltevik.getConfiguration(app).setIconsInTextViewSize(30);
			Log.e(true, "VerbosityTest", "error at the level");
			// Waiting on Bugsnag shows the error has been handled before the queue is read.
			await(() -> Bugsnag.notifications.stream().anyMatch(n -> "error at the level".equals(n.metaData.values.get("Message"))));
		} finally {
			config.analyticsEventsVerbosity = config.googleAnalyticsEventsVerbosity = Verbosity.Info;
		}
		StringBuilder queued = new StringBuilder();
		// Only the extras are read here; the service is not run.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			queued.append(intent.getStringExtra("event"));
		}
		assertTrue(queued.indexOf("error at the level") >= 0);
		assertFalse(queued.indexOf("warning below the level") >= 0 || queued.indexOf("user changed config") >= 0);
		assertFalse(Bugsnag.notifications.stream().anyMatch(n -> "warning below the level".equals(n.metaData.values.get("Message"))));
		List<Map<String, String>> hits = ak.a(app).a(config.googleAnalyticsId).hits;
		assertTrue(hits.stream().anyMatch(hit -> "VerbosityTest".equals(hit.get("&ea")) && hit.get("&el").startsWith("error at the level")));
		// &el is null-checked because not every hit carries it.
		assertFalse(hits.stream().anyMatch(hit -> hit.get("&el") != null && (hit.get("&el").startsWith("warning below") || hit.get("&el").contains("New value: 30"))));
	}

	/** Runs the analytics intents started so far through the one service, as Android would; returns their events. */
	static String runStartedServices(Application app) {
		StringBuilder events = new StringBuilder();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			if (intent.getComponent().getClassName().equals(TeltevikAnalyticsService.class.getName())) {
				// The first analytics intent creates the service. Later ones reuse it through
				// withIntent, so one service instance handles them all.
				service = service == null ? Robolectric.buildService(TeltevikAnalyticsService.class, intent).create() : service.withIntent(intent);
				service.startCommand(0, 1);
				events.append(intent.getStringExtra("event"));
			}
		}
		return events.toString();
	}

	/** Waits up to 20 s for done to hold; an exception counts as not yet. */
	public static void await(Callable<Boolean> done) throws Exception {
		Exception last = null;
		// Checks every 20 ms until a 20,000 ms deadline.
		for (long deadline = System.currentTimeMillis() + 20000; System.currentTimeMillis() < deadline; Thread.sleep(20)) {
			try {
				if (done.call()) {
					return;
				}
			} catch (Exception e) {
				// The last exception is kept and becomes the cause of the timeout error.
				last = e;
			}
		}
		throw new AssertionError("timed out", last);
	}
}
