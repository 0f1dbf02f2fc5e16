/*
 * Drives the settings screen end to end. An ExampleActivity host is built beside
 * TeltevikSettingsActivity, and preferences are changed by clicking rows of the laid-out list and
 * buttons of the latest alert dialog. The effect is measured on the host, either by typing into
 * its TeltevikEditText and counting word-marker spans, or by sending a message and measuring the
 * width of the shown icon. The main looper is idled after each action so the work it queued runs
 * before the assertions.
 */
package com.teltevik.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.SwitchPreference;
import android.text.Editable;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltevik.ITeltevikWordMarkerSpan;
import com.teltevik.SdkFixture;
import com.teltevik.TeltevikEditText;
import com.teltevik.TeltevikImageSpan;
import com.teltevik.TeltevikTextView;
import com.teltevik.data.TeltevikPrivateConfig;
import com.teltevik.example.ExampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class TeltevikSettingsActivityTest {

	/**
	 * The settings job: the screen opens with its three preferences; turning contextual suggestions
	 * off (confirmed) stops the host's edit text from marking phrases; a new icon size, applied on
	 * back, sizes the icons the text view shows; the second back leaves.
	 */
	@Test
	public void settingsReachTheEditTextAndTheTextView() throws Exception {
		SdkFixture.start();
		Activity host = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		assertEquals(2, markedAfterTyping(host));
		// At xhdpi one dp is two pixels, so 24 dp shows as 48 px.
		assertEquals(48, iconSizeShown(host)); // 24 dp

		TeltevikSettingsActivity settings = Robolectric.buildActivity(TeltevikSettingsActivity.class).setup().get();
		// Measuring and laying out the list creates its row views; without this, getChildAt
		// returns null and widths are zero.
		ListView list = layout(settings.getListView());
		assertEquals(3, list.getCount());
		SwitchPreference contextual = (SwitchPreference) settings.findPreference("teltevik_contextual_suggestions_enabled");
		assertEquals("Contextual suggestions", contextual.getTitle());
		assertTrue(contextual.isChecked());
		assertEquals("Show suggestions automatically", settings.findPreference("teltevik_auto_suggest_enabled").getTitle());

		// Row 0 is the contextual suggestions switch; turning it off asks for confirmation, and
		// the positive button confirms it.
		list.performItemClick(list.getChildAt(0), 0, 0);
		button(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(TeltevikPrivateConfig.getInstance().contextualIconSuggestionsEnabled);
		assertEquals(0, markedAfterTyping(host));

		SeekBar bar = find(list.getChildAt(2), SeekBar.class, null);
		// With the list laid out 480 px wide, the bar must be at least 240 px.
		assertTrue("the icon size bar spans half the screen", 2 * bar.getWidth() >= list.getWidth());
		bar.setProgress(20); // min 20 + 20 = 40 dp
		settings.onBackPressed();
		// The first back after a change shows this dialog and applies the size instead of leaving.
		assertEquals("Settings changed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(settings.isFinishing());
		// 40 dp at two pixels per dp.
		assertEquals(80, iconSizeShown(host));
		bar.setProgress(30); // changed again after the dialog: back applies it too
		settings.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(settings.isFinishing());
		// Progress 30 gives 20 + 30 = 50 dp, so 100 px.
		assertEquals(100, iconSizeShown(host));
		settings.onBackPressed();
		// With nothing changed since the last back, this back finishes the activity.
		assertTrue(settings.isFinishing());
	}

	/** Cancel on the turn-off question checks the switch again and phrases stay marked; the auto-suggest switch sets the suggestion mode. */
	@Test
	public void cancellingTheTurnOffKeepsSuggestionsAndAutoSuggestSetsTheMode() throws Exception {
		SdkFixture.start();
		Activity host = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		TeltevikSettingsActivity settings = Robolectric.buildActivity(TeltevikSettingsActivity.class).setup().get();
		ListView list = layout(settings.getListView());
		list.performItemClick(list.getChildAt(0), 0, 0);
		button(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancel leaves both the switch and the config value on.
		assertTrue(((SwitchPreference) settings.findPreference("teltevik_contextual_suggestions_enabled")).isChecked());
		assertTrue(TeltevikPrivateConfig.getInstance().contextualIconSuggestionsEnabled);
		assertEquals(2, markedAfterTyping(host));

		assertEquals(TeltevikPrivateConfig.SuggestionMode.Manual, TeltevikPrivateConfig.getInstance().suggestionMode);
		// Row 1 is the auto-suggest switch; a click flips it, moving the mode from Manual to
		// AutoDisplaySuggestions.
		list.performItemClick(list.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TeltevikPrivateConfig.SuggestionMode.AutoDisplaySuggestions, TeltevikPrivateConfig.getInstance().suggestionMode);
	}

	private static ListView layout(ListView list) {
		// Exact 480 by 800 px specs fix the sizes that the half-width check compares.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list;
	}

	private static Button button(int which) {
		return ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which);
	}

	/** Types "I love pizza" into the host's edit text; the number of phrases it marks. */
	private static int markedAfterTyping(Activity host) {
		TeltevikEditText input = find(host.getWindow().getDecorView(), TeltevikEditText.class, null);
		// Clearing first makes the count cover only this text, since the helper runs several times
		// on the same host.
		input.getText().clear();
		input.append("I love pizza");
		// Idling the main looper lets queued work on the text run before the spans are read.
		shadowOf(Looper.getMainLooper()).idle();
		Editable text = input.getText();
		return text.getSpans(0, text.length(), ITeltevikWordMarkerSpan.class).length;
	}

	/** Sends a message with an emoji icon from the host; the width of the icon its text view shows. */
	private static int iconSizeShown(Activity host) {
		find(host.getWindow().getDecorView(), TeltevikEditText.class, null).append("hi \uD83D\uDE0D");
		find(host.getWindow().getDecorView(), Button.class, "Send").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Spanned shown = (Spanned) find(host.getWindow().getDecorView(), TeltevikTextView.class, null).getText();
		// Takes the first image span, so the message must yield at least one; the bound width of
		// its drawable is the icon size in pixels.
		return shown.getSpans(0, shown.length(), TeltevikImageSpan.class)[0].getDrawable().getBounds().width();
	}

	static <T extends View> T find(View view, Class<T> type, String text) {
		// A text match casts the view to TextView, so a non-null text works only with TextView
		// types such as Button.
		if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
			return type.cast(view);
		}
		// Searches depth first in child order and returns the first match, or null when none is
		// found.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
