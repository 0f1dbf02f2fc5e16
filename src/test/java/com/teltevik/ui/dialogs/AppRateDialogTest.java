package com.teltevik.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.teltevik.R;
import com.teltevik.SdkFixture;
import com.teltevik.TeltevikEditText;
import com.teltevik.data.TeltevikPrivateConfig;
import com.teltevik.example.ExampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRateDialogTest {

	/** The host's launch shows the dialog once the messages sent reach the threshold; rate opens the store page. */
	@Test
	public void launchShowsTheDialogAtTheThresholdAndRateOpensTheStorePage() throws Exception {
		SdkFixture.start();
		int threshold = TeltevikPrivateConfig.getInstance().showRateDialogThreshold;
		Activity host = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		send(host, threshold - 1);
		assertNull(dialogAtLaunch());
		send(host, 1);
		Activity launched = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		dialog.findViewById(R.id.rate_btn).performClick();
		Intent store = shadowOf(launched).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.teltevik", store.getDataString());
		assertFalse(dialog.isShowing());
	}

	/** Remind me later closes the dialog and the count starts again; No thanks stops it for good. */
	@Test
	public void remindMeLaterRestartsTheCountAndNoThanksStopsTheDialog() throws Exception {
		SdkFixture.start();
		int threshold = TeltevikPrivateConfig.getInstance().showRateDialogThreshold;
		Activity host = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		send(host, threshold);
		Dialog dialog = dialogAtLaunch();
		dialog.findViewById(R.id.rate_remind_me_btn).performClick();
		assertFalse(dialog.isShowing());
		send(host, threshold - 1);
		assertNull(dialogAtLaunch());
		send(host, 1);
		dialog = dialogAtLaunch();
		dialog.findViewById(R.id.rate_no_thanks_btn).performClick();
		assertFalse(dialog.isShowing());
		send(host, threshold);
		assertNull(dialogAtLaunch());
	}

	/** Launches the host again; the dialog it shows, or null. */
	private static Dialog dialogAtLaunch() {
		int shown = ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(ExampleActivity.class).setup();
		return ShadowDialog.getShownDialogs().size() == shown ? null : ShadowDialog.getLatestDialog();
	}

	/** Types and sends messages from the host; the edit text counts each when the send clears it. */
	private static void send(Activity host, int messages) {
		for (int i = 0; i < messages; i++) {
			TeltevikEditText input = SdkFixture.find(host.getWindow().getDecorView(), TeltevikEditText.class);
			input.append("hi " + i);
			ViewGroup row = (ViewGroup) input.getParent();
			row.getChildAt(row.indexOfChild(input) + 1).performClick(); // Send
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

}
