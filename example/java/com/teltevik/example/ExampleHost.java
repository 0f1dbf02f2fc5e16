package com.teltevik.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the example host under Robolectric: each line read from standard input is typed into the
 * edit text and sent; the encoded text (hidden codepoints shown as \\uXXXX) and what the text view
 * shows are printed, and the screen is saved as target/example-screen.png.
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
		BufferedReader lines = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = lines.readLine()) != null; ) {
			activity.input.setText("");
			activity.input.append(line);
			shadowOf(Looper.getMainLooper()).idle();
			activity.send.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("sent:  " + visible(activity.lastSent));
			System.out.println("shown: " + activity.message.getText());
		}
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
		screen.draw(new android.graphics.Canvas(bitmap));
		try (OutputStream png = new FileOutputStream("target/example-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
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
