/*
 * Robolectric tests that drive a TeltevikEditText the way a user types, one character at a time,
 * then check its marker and replacement spans, popup, tutorial window, clipboard and stored
 * counters. setUp restarts the SDK fixture and uses reflection to repoint two statics, so
 * preferences and configuration belong to the current test's application. configure stores a
 * general configuration and reparses it, which switches the suggestion mode or ignored phrases
 * before typing starts. The span helpers return spans sorted by start offset, as "text@start" or
 * icon ids, so assertions compare ordered lists. The main looper is idled after each step so that
 * posted work runs before anything is checked.
 */
package com.teltevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.teltevik.Storage.configuration.GeneralConfigurationRepository;
import com.teltevik.data.AppData;
import com.teltevik.data.TeltevikPrivateConfig;
import com.teltevik.data.TeltevikSharedPreferenceStorage;
import com.teltevik.service.configuration.TeltevikConfigurationFilesNames;
import com.teltevik.ui.dialogs.AppRateDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Typing in a TeltevikEditText as a host app's user does, in each suggestion mode. */
@RunWith(RobolectricTestRunner.class)
public class TeltevikEditTextTest {

	/**
	 * Rebuilt in setUp for each test; every edit text a test creates is added to screen, so it is
	 * attached and laid out.
	 */
	private Activity activity;
	private LinearLayout screen;

	@Before
	public void setUp() throws Exception {
		// The statics set below are pointed at the preferences of this returned application.
		Application app = SdkFixture.start();
		// Robolectric keeps these statics from test to test: point them at this test's app.
		set(AppData.class, "sPreferences", app.getSharedPreferences("com.teltevik.SHARED_PREFERENCES", Utils.getSharedPreferencesFlags()));
		set(Teltevik.class, "sConfiguration", null);
		// Runs only after both statics are reset, so the parse does not work against state left by
		// an earlier test.
		TeltevikPrivateConfig.parseConfigIfNecessary(false, true);
		// The activity is fully set up before screen becomes its content view, so getLayout and
		// getLocationOnScreen return real values later.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		screen = new LinearLayout(activity);
		screen.setOrientation(LinearLayout.VERTICAL);
		activity.setContentView(screen);
	}

	@Test
	public void typingMarksExactlyTheKnownPhrases() {
		TeltevikEditText input = type(newEditText(), "I love Pizza and lovely glove coffee, good night");
		// Only whole words match, and matching ignores case: "lovely" and "glove" are skipped
		// while "Pizza" is marked. Offsets: "I " puts love at 2, pizza at 7, coffee at 30, and the
		// two-word phrase "good night" at 38.
		assertEquals(List.of("love@2", "Pizza@7", "coffee@30", "good night@38"), marked(input));
	}

	@Test
	public void aPhraseTheUserTurnedDownIsNotMarkedButTheSamePhraseElsewhereIs() throws Exception {
		// Ignoring "i love" removes only the love at 2 that follows "I". The love at 17 in "we
		// love" is still marked.
		configure("\"autoreplaceIgnorePhrases\": [\"i love\"]");
		TeltevikEditText input = type(newEditText(), "I love pizza, we love coffee");
		assertEquals(List.of("pizza@7", "love@17", "coffee@22"), marked(input));
	}

	@Test
	public void autoReplaceTurnsEachPhraseIntoItsFirstIconAndTheEncodedTextCarriesIt() throws Exception {
		configure("\"suggestionMode\": \"AutoReplacePhrases\"");
		TeltevikEditText input = type(newEditText(), "I love pizza, we want coffee");
		// One icon per phrase, in text order: love, pizza, coffee. The phrase words themselves no
		// longer appear in the shown text.
		List<String> icons = icons(input);
		assertEquals(List.of("3373", "3374", "3375"), icons);
		assertFalse(input.getText().toString().contains("pizza"));

		// The first encoded part still carries the original words. Setting it on a fresh edit text
		// must rebuild the same icons in the same order.
		String encoded = Teltevik.encodeMessage(input.getText()).get(0);
		assertTrue(encoded, encoded.contains("pizza") && encoded.contains("coffee"));
		TeltevikEditText received = newEditText();
		received.setText(encoded);
		assertEquals(icons, icons(received));
	}

	@Test
	public void autoPopupModeOpensTheContextualPopupForTheTypedPhrase() {
		Teltevik.getConfiguration(activity).enableAutoPopup(true);
		// Idled so that anything the configuration change posts has run before typing starts.
		shadowOf(Looper.getMainLooper()).idle();
		TeltevikEditText input = type(newEditText(), "I love");
		assertTrue(input.popup != null && input.popup.isShowing());
		assertFalse(tutorialShowing(input));
	}

	@Test
	public void manualModeShowsTheTutorialOnceAndATapOnTheHighlightedPhraseOpensItsSuggestions() {
		// With no mode configured, the tutorial window opens for the first phrase typed.
		TeltevikEditText input = type(newEditText(), "I love");
		assertTrue(tutorialShowing(input));
		Layout layout = input.getLayout();
		int[] at = new int[2];
		input.getLocationOnScreen(at);
		float x = at[0] + input.getTotalPaddingLeft() + (layout.getPrimaryHorizontal(2) + layout.getPrimaryHorizontal(6)) / 2;
		float y = at[1] + input.getTotalPaddingTop() + (layout.getLineTop(0) + layout.getLineBottom(0)) / 2f;
		// The tap goes to the tutorial window's content view, not to the edit text.
		View tutorial = watcher(input).mTutorialWindow.getContentView();
		long now = SystemClock.uptimeMillis();
		tutorial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		tutorial.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The 500 ms idle lets any delayed tap handling run before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(tutorialShowing(input));
		assertTrue(input.popup != null && input.popup.isShowing());

		Teltevik.closeAllOpenedPopups();
		// A phrase typed after the tutorial was used does not show it again. The stored show count
		// stays at 1.
		type(input, " and love");
		assertFalse(tutorialShowing(input));
		assertEquals(1, AppData.getInt("edit_text_tutorial_showed_times"));
	}

	@Test
	public void theTutorialComesBackOnlyAfterFiveNewPhrases() {
		TeltevikEditText input = newEditText();
		// Five different phrases, each followed by a space. The tutorial is dismissed after each
		// one so that a later showing would be seen.
		for (String phrase : new String[] {"love", "pizza", "coffee", "good night", "happy birthday"}) {
			type(input, phrase + " ");
			watcher(input).mTutorialWindow.dismiss();
		}
		assertEquals(1, AppData.getInt("edit_text_tutorial_showed_times"));
		// "lol" is the sixth new phrase. The tutorial returns and the stored count goes from 1 to
		// 2.
		type(input, "lol");
		assertTrue(tutorialShowing(input));
		assertEquals(2, AppData.getInt("edit_text_tutorial_showed_times"));
	}

	@Test
	public void copyPutsEncodedTextOnTheClipboardAndPasteIntoAnotherEditTextBringsTheIconsBack() throws Exception {
		configure("\"suggestionMode\": \"AutoReplacePhrases\"");
		TeltevikEditText source = type(newEditText(), "pizza with coffee");
		String shown = source.getText().toString();
		source.selectAll();
		// Copy must put the encoded form, with the original words, on the clipboard and leave the
		// source's shown text and icons unchanged.
		assertTrue(source.onTextContextMenuItem(android.R.id.copy));
		String clip = activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
		assertTrue(clip, clip.contains("pizza") && clip.contains("coffee"));
		assertEquals(shown, source.getText().toString());
		assertEquals(List.of("3374", "3375"), icons(source));

		TeltevikEditText target = newEditText();
		target.requestFocus();
		// Paste into another edit text rebuilds both the shown text and the two icons from the
		// encoded clip.
		target.onTextContextMenuItem(android.R.id.paste);
		assertEquals(shown, target.getText().toString());
		assertEquals(List.of("3374", "3375"), icons(target));

		source.selectAll();
		// Cut empties the source and leaves the same encoded text on the clipboard that copy put
		// there.
		source.onTextContextMenuItem(android.R.id.cut);
		assertEquals("", source.getText().toString());
		assertEquals(clip, activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void clearingTheTextAfterASendCountsTheSentMessage() {
		TeltevikSharedPreferenceStorage storage = TeltevikSharedPreferenceStorage.getInstance();
		int before = storage.getInt(AppRateDialog.SENT_MESSAGES_COUNTER_KEY, 0);
		TeltevikEditText input = type(newEditText(), "I love pizza");
		// The text is cleared twice. The counter must still rise by exactly one, so clearing text
		// that is already empty does not count again.
		input.setText("");
		input.setText("");
		assertEquals(before + 1, storage.getInt(AppRateDialog.SENT_MESSAGES_COUNTER_KEY, 0));
	}

	/** The general configuration as the sync stores it, with these fields, then the reparse the sync triggers. */
	private static void configure(String fields) throws Exception {
		// Saved with a callback that does nothing, then reparsed at once so that later typing sees
		// the new fields.
		GeneralConfigurationRepository.getInstance().save(TeltevikConfigurationFilesNames.generalConfiguration, "{" + fields + "}", ok -> { });
		TeltevikPrivateConfig.parseConfigIfNecessary(true, false);
	}

	private static void set(Class<?> type, String name, Object value) throws Exception {
		// The field is static, so set takes a null target; setAccessible allows private fields.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private TeltevikEditText newEditText() {
		TeltevikEditText input = new TeltevikEditText(activity);
		screen.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Idled so the new view is attached and laid out before the test types into it.
		shadowOf(Looper.getMainLooper()).idle();
		return input;
	}

	/** Types the text one character at a time at the cursor. */
	private static TeltevikEditText type(TeltevikEditText input, String text) {
		// Focus first, as for a user typing.
		input.requestFocus();
		for (char c : text.toCharArray()) {
			// Each character is inserted at the cursor, which then moves past it. The idle after
			// each keystroke lets watchers' posted work run between characters.
			input.getText().insert(input.getSelectionStart(), String.valueOf(c));
			shadowOf(Looper.getMainLooper()).idle();
		}
		return input;
	}

	private static List<String> marked(TeltevikEditText input) {
		Editable text = input.getText();
		List<String> marked = new ArrayList<>();
		for (ITeltevikWordMarkerSpan span : inOrder(text, ITeltevikWordMarkerSpan.class)) {
			// Each entry is the span's covered text plus "@" plus its start offset.
			marked.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)) + "@" + text.getSpanStart(span));
		}
		return marked;
	}

	private static List<String> icons(TeltevikEditText input) {
		Editable text = input.getText();
		List<String> icons = new ArrayList<>();
		for (ITeltevikReplacementSpan span : inOrder(text, ITeltevikReplacementSpan.class)) {
			// Uses the string id, not the numeric one.
			icons.add(span.getIcon().getId().id);
		}
		return icons;
	}

	private static <T> List<T> inOrder(Editable text, Class<T> type) {
		// getSpans gives no position order, so the spans are sorted by start. They are copied into
		// an ArrayList first because the List.of result cannot be sorted.
		List<T> spans = new ArrayList<>(List.of(text.getSpans(0, text.length(), type)));
		spans.sort(Comparator.comparingInt(text::getSpanStart));
		return spans;
	}

	private static TeltevikEditTextTextWatcher watcher(TeltevikEditText input) {
		// The tests treat the object returned here as the edit text's watcher and read its
		// tutorial window from it.
		return (TeltevikEditTextTextWatcher) input.addTheTeltevikTextWatcher();
	}

	private static boolean tutorialShowing(TeltevikEditText input) {
		// Before any phrase is typed there is no tutorial window yet, hence the null check.
		return watcher(input).mTutorialWindow != null && watcher(input).mTutorialWindow.isShowing();
	}
}
