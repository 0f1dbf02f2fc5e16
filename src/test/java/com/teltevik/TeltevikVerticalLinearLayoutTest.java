package com.teltevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.teltevik.emoticons.button.TeltevikEmoticonsButtonMaker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeltevikVerticalLinearLayoutTest {

	/**
	 * The layout way in: the layout makes its emoticons button when attached; opening the keyboard
	 * shows the placeholder under the input at the keyboard's height and the collapse image on the
	 * button; closing hides the placeholder and brings back the icons image.
	 */
	@Test
	public void theLayoutsButtonOpensTheKeyboardOverItsPlaceholder() throws Exception {
		SdkFixture.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TeltevikVerticalLinearLayout screen = new TeltevikVerticalLinearLayout(activity);
		LinearLayout row = new LinearLayout(activity);
		TeltevikEmoticonsOnDemandButton button = new TeltevikEmoticonsOnDemandButton(activity);
		row.addView(button);
		row.addView(new TeltevikEditText(activity));
		screen.addView(row);
		activity.setContentView(screen);
		LinearLayout placeholder = screen.getPlaceholder();
		assertEquals(placeholder, screen.getChildAt(1));
		assertEquals(R.drawable.teltevik_ebp_icons_button, shadowOf(button.getDrawable()).getCreatedFromResId());

		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(TeltevikEmoticonsButtonMaker.isEmoticonsButtonShowing());
		assertEquals(View.VISIBLE, placeholder.getVisibility());
		assertEquals((int) activity.getResources().getDimension(R.dimen.teltevik_keyboard_height_portrait), placeholder.getHeight());
		assertEquals(R.drawable.teltevik_ebp_collapse_button, shadowOf(button.getDrawable()).getCreatedFromResId());

		assertTrue(Teltevik.closeAllOpenedPopups());
		assertEquals(View.GONE, placeholder.getVisibility());
		assertEquals(R.drawable.teltevik_ebp_icons_button, shadowOf(button.getDrawable()).getCreatedFromResId());
	}
}
