package com.teltevik.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.teltevik.R;
import com.teltevik.SdkFixture;
import com.teltevik.SdkFixture.Backend;
import com.teltevik.TeltevikEditText;
import com.teltevik.TeltevikImageSpan;
import com.teltevik.billing.TeltevikCreditsStoreActivity;
import com.teltevik.example.ExampleActivity;
import com.teltevik.example.ExampleApp;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class TeltevikLockedIconHelperTest {

	/**
	 * The locked-icon job from the keyboard: the locked icon shows dimmed with its lock; with the
	 * initial credits the configuration gives, a click unlocks it, takes its price from the balance
	 * and puts the icon into the edit text.
	 */
	@Test
	public void aLockedIconShowsDimmedAndAClickWithEnoughCreditsUnlocksItForItsPrice() throws Exception {
		Path config = SdkFixture.configCopy();
		Path general = config.resolve("teltevik_general_config");
		Files.writeString(general, Files.readString(general).replace("{", "{\n  \"creditsStoreInitialCredits\": 30,"));
		try (Backend backend = new Backend().start(config)) {
			SdkFixture.start();
			Activity host = Robolectric.buildActivity(ExampleActivity.class).setup().get();
			View cell = openKeyboardAtLockedIcon(host);
			ImageView icon = cell.findViewById(R.id.teltevik_ebp_emoticons_item_emoticon);
			assertEquals(TeltevikPrivateConfig.getInstance().lockedIconAlpha, icon.getAlpha(), 0);
			assertEquals(30, TeltevikStoreManager.getUserCreditsLeft());

			cell.performClick();
			idle(1300);
			assertEquals(30 - 20, TeltevikStoreManager.getUserCreditsLeft());
			assertEquals(View.GONE, cell.findViewById(R.id.teltevik_ebp_emoticons_item_locked_icon).getVisibility());
			assertEquals(1f, icon.getAlpha(), 0);
			assertEquals("3376", iconInEditText(host));
			assertNull(shadowOf(host).getNextStartedActivity());
		}
	}

	/** Clicks the locked icon's cell without enough credits; returns the intent the click sends: the one for the credits store. */
	public static Intent storeIntentFromClick(Activity host, View cell) {
		cell.performClick();
		idle(0);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(TeltevikCreditsStoreActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("3376", intent.getStringExtra(TeltevikCreditsStoreActivity.KEY_ICON_TRYING_TO_UNLOCK));
		return intent;
	}

	/** The id of the icon the host's edit text holds, or null. */
	public static String iconInEditText(Activity host) {
		Editable text = find(host, TeltevikEditText.class).getText();
		TeltevikImageSpan[] spans = text.getSpans(0, text.length(), TeltevikImageSpan.class);
		return spans.length == 0 ? null : spans[0].getIcon().getId().id;
	}

	/** Opens the host's emoticons keyboard and returns the cell of its locked icon (the one showing a lock). */
	public static View openKeyboardAtLockedIcon(Activity host) {
		find(host, Button.class).performClick(); // the host's emoticons button comes first in its row
		shadowOf(Looper.getMainLooper()).idle();
		View popup = shadowOf(host.getApplication()).getLatestPopupWindow().getContentView();
		return lockedCell(popup);
	}

	private static View lockedCell(View view) {
		if (view.getId() == R.id.teltevik_ebp_emoticons_item_locked_icon && view.getVisibility() == View.VISIBLE) {
			return (View) view.getParent();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = lockedCell(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static <T extends View> T find(Activity host, Class<T> type) {
		return SdkFixture.find(host.getWindow().getDecorView(), type);
	}


	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
