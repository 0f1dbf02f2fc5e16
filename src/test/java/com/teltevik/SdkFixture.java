package com.teltevik;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.teltevik.Storage.TeltevikDbCreator;
import com.teltevik.data.AppData;
import com.teltevik.data.InMemoryPhrasesHolder;
import com.teltevik.data.TeltevikSharedPreferenceStorage;
import com.teltevik.data.TeltevikStatics;
import com.teltevik.example.ExampleHost;
import com.teltevik.service.utils.TeltevikServiceUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * Shared fixture for tests that run the SDK as a host app does, under Robolectric (use
 * {@code @Config(application = ExampleApp.class)} to reach the backend stand-in).
 */
public final class SdkFixture {

	private SdkFixture() {
	}

	/**
	 * Robolectric keeps static fields from test to test: forgets the SDK's init state, its database,
	 * in-memory phrases, configuration object and preferences, so that Teltevik.init starts afresh
	 * on this test's app.
	 */
	public static void freshStart() throws Exception {
		TeltevikDbCreator.destory();
		TeltevikDbCreator.isInitialize = false;
		set(Teltevik.class, "isInit", false);
		set(TeltevikStatics.class, "sIsApplicationInit", false);
		set(TeltevikStatics.class, "sIsServiceInit", false);
		set(InMemoryPhrasesHolder.class, "phrasesHashSet", null);
		set(Teltevik.class, "sConfiguration", null);
		set(TeltevikSharedPreferenceStorage.class, "instance", null);
		if (TeltevikStatics.getApplicationContext() != null) { // AppData still reads the previous test's app
			Application app = RuntimeEnvironment.getApplication();
			set(AppData.class, "sApplicationContext", app);
			set(AppData.class, "sPreferences", app.getSharedPreferences("com.teltevik.SHARED_PREFERENCES", Utils.getSharedPreferencesFlags()));
		}
	}

	/**
	 * The first start of the host app: freshStart, Teltevik.init, then, as the OS, runs the sync
	 * service it starts (the bundled configuration is parsed; with a backend, the sync follows)
	 * until the app has reloaded what the service handed over.
	 */
	public static Application start() throws Exception {
		freshStart();
		Application app = RuntimeEnvironment.getApplication();
		Teltevik.init(app);
		await("the alarms to be scheduled", () -> alarms().getScheduledAlarms().size() == 2);
		assertTrue("the sync service stopped", ExampleHost.runServices());
		return app;
	}

	/** Fires the periodic sync alarm as if the sync interval had passed, and runs the sync it starts. */
	public static void syncFromAlarm() throws Exception {
		TeltevikServiceUtils.setLastSuccessfulUpdate(RuntimeEnvironment.getApplication(), 0);
		for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getSavedIntent().getAction() == null) {
				alarms().fireAlarm(alarm);
			}
		}
		assertTrue("the sync service stopped", ExampleHost.runServices());
	}

	public static org.robolectric.shadows.ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	/** Idles the main looper until the condition holds; fails after 20 s. */
	public static void await(String what, BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
		}
		fail("timed out waiting for " + what);
	}

	/** A copy of the bundled configuration (res/raw: teltevik_config and its files), to serve and edit. */
	public static Path configCopy() throws Exception {
		Path copy = Files.createTempDirectory("teltevik-config");
		try (Stream<Path> files = Files.list(Paths.get("src/main/res/raw"))) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Files.copy(file, copy.resolve(file.getFileName()));
			}
		}
		return copy;
	}

	/**
	 * The backend stand-in (stubs/server/BackendServer.java) on a free loopback port. The constructor
	 * points the host at it (system property teltevik.backend, read by ExampleApp), so make it
	 * before Teltevik.init; start() runs the server on the config folder (what it stores, e.g.
	 * analytics batches, goes to out); close() stops it and clears the property.
	 */
	public static final class Backend implements AutoCloseable {

		public final int port;
		public final Path out;
		private Process process;

		public Backend() throws Exception {
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			out = Files.createTempDirectory("teltevik-backend");
			System.setProperty("teltevik.backend", "http://127.0.0.1:" + port + "/");
		}

		public Backend start(Path configDir) throws Exception {
			String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
			process = new ProcessBuilder(java, "stubs/server/BackendServer.java", String.valueOf(port), configDir.toString(),
					"stubs/server/data", out.toString()).redirectErrorStream(true).start();
			String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
			assertTrue("backend stand-in: " + line, line != null && line.contains("listening"));
			return this;
		}

		@Override
		public void close() {
			System.clearProperty("teltevik.backend");
			if (process != null) {
				process.destroy();
			}
		}
	}

	/** The first view of the type in the tree under view (itself included), or null. */
	public static <T extends android.view.View> T find(android.view.View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
