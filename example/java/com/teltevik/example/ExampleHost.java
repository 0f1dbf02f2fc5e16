package com.teltevik.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.Editable;
import android.view.View;

import com.teltevik.ITeltevikWordMarkerSpan;
import com.teltevik.data.TeltevikPrivateConfig;
import com.teltevik.service.IStoppableService;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the example host under Robolectric: each line read from standard input is typed into the
 * edit text and sent; the encoded text (hidden codepoints shown as \\uXXXX) and what the text view
 * shows are printed, and the screen is saved as target/example-screen.png. It also stands in for
 * the OS: it runs the services the SDK starts (see runServices and flushAnalytics).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleHost {

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(ExampleHost.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		System.out.println("Teltevik initialised: " + com.teltevik.Teltevik.isInit());
		Map<String, ServiceController<? extends Service>> services = new HashMap<>();
		runServices(services);
		BufferedReader lines = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = lines.readLine()) != null; ) {
			activity.input.setText("");
			activity.input.append(line);
			shadowOf(Looper.getMainLooper()).idle();
			StringBuilder marked = new StringBuilder();
			Editable typed = activity.input.getText();
			for (ITeltevikWordMarkerSpan span : typed.getSpans(0, typed.length(), ITeltevikWordMarkerSpan.class)) {
				marked.append(" ").append(typed.subSequence(typed.getSpanStart(span), typed.getSpanEnd(span)));
			}
			System.out.println("marked:" + marked);
			activity.send.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("sent:  " + visible(activity.lastSent));
			System.out.println("shown: " + activity.message.getText());
		}
		flushAnalytics(services);
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
		screen.draw(new android.graphics.Canvas(bitmap));
		try (OutputStream png = new FileOutputStream("target/example-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
	}

	/**
	 * The OS stand-in. Robolectric runs one process and only records startService: this hands each
	 * recorded intent to its service (created on its first start, as Android would in the service's
	 * process) until a service that ends itself (IStoppableService: the sync) has stopped and no
	 * other is running or pending; then it waits for the plain threads started meanwhile (the app's
	 * reload on the sync's broadcast). The services still running (the analytics one) stay in
	 * running, as on a device. False after 60 s.
	 */
	public static boolean runServices(Map<String, ServiceController<? extends Service>> running) throws Exception {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		boolean stopped = false;
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = startNext(running);
			for (ServiceController<? extends Service> service : running.values().toArray(new ServiceController<?>[0])) {
				if (shadowOf(service.get()).isStoppedBySelf()) {
					running.remove(service.get().getClass().getName()).destroy();
					stopped = true;
				} else {
					busy |= service.get() instanceof IStoppableService;
				}
			}
			if (stopped && !busy) {
				break;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread) && thread.getClass() == Thread.class) {
				thread.join(20000);
			}
		}
		return stopped;
	}

	/** runServices, then destroys the services it left running. */
	public static boolean runServices() throws Exception {
		Map<String, ServiceController<? extends Service>> running = new HashMap<>();
		boolean stopped = runServices(running);
		for (ServiceController<? extends Service> service : running.values()) {
			service.destroy();
		}
		return stopped;
	}

	/** Hands the next started intent to its service, created on its first start; false when none was pending. */
	private static boolean startNext(Map<String, ServiceController<? extends Service>> running) throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (intent != null) {
			String name = intent.getComponent().getClassName();
			if (!running.containsKey(name)) {
				running.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
			}
			running.get(name).withIntent(intent).startCommand(0, 1);
		}
		return intent != null;
	}

	/**
	 * The end of input: the running services get the intents started since the sync (the analytics
	 * events of the run), and the analytics flush comes due, as on a device.
	 */
	private static void flushAnalytics(Map<String, ServiceController<? extends Service>> running) throws Exception {
		idleAll();
		while (startNext(running)) {
		}
		idleAll();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TeltevikPrivateConfig.getInstance().analyticsFlushInterval));
		idleAll();
	}

	/** Runs what is due on every looper, the services' and the SDK's worker threads included. */
	private static void idleAll() {
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}
	}

	private static String visible(String text) {
		StringBuilder out = new StringBuilder();
		for (char c : text.toCharArray()) {
			out.append(c < 0x20 || (c > 0x7e && !Character.isLetterOrDigit(c)) ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return out.toString();
	}
}
