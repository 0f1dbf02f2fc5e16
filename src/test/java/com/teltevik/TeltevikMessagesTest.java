/*
 * Robolectric tests for the message path. Icons are picked in an edit text through
 * onSuggestionSelected, encoded with invisible codepoints into plain text, decoded again into a
 * TeltevikTextView, classified as stickers, and tapped to open an info popup. The constants are
 * ready-encoded single-icon messages used as wire input. icons renders replacement spans as
 * "numeric id@start", sorted by SpanStartSorter. tap sends a down and up pair at the middle of one
 * character on the first line, then waits.
 */
package com.teltevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltevik.ITeltevikReplacementSpan.IconSelectionOrigin;
import com.teltevik.data.TeltevikAssetInfoFactory;
import com.teltevik.data.TeltevikPrivateConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sending and showing messages: the invisible encoding, decoding, stickers and the icon info popup. */
@RunWith(RobolectricTestRunner.class)
public class TeltevikMessagesTest {

	/** The wire format (radix 7, blocks of 7, codepoints U+200C U+200B U+2060..U+2064, delimiter U+FEFF). */
	static final String LOVE = "\u200c\u200c\u200b\u2060\u2063\u2063\u2064\ufeffLove\ufeff\ufeff"; // icon 3373 on "Love"
	static final String PIZZA = "\u200c\u200c\u200b\u2060\u2063\u2064\u200c\ufeffpizza\ufeff\ufeff"; // icon 3374 on "pizza"
	/**
	 * A well-formed block whose id has no configured icon: it must still decode to a span, and it
	 * falls back to its own words where an emoji would be shown.
	 */
	static final String UNKNOWN = "\u200c\u200c\u200b\u2062\u2062\u2062\u2061\ufefftea\ufeff\ufeff"; // icon 4000, not configured
	/**
	 * The expected shown text of icons in the assertions. SMILE and LAUGH also serve as
	 * configured-emoji sticker inputs.
	 */
	static final String HEART = "\u2764\ufe0f", SLICE = "\ud83c\udf55", SMILE = "\ud83d\ude0d", LAUGH = "\ud83d\ude02";

	Activity activity;

	@Before
	public void start() throws Exception {
		SdkFixture.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Typed, marked, icons picked from the popup, sent and shown: the icons travel invisibly and come back. */
	@Test
	public void typedMessageWithIconsRoundTripsThroughTheInvisibleEncoding() throws Exception {
		// Both views are added to the screen so they are attached. The shown view is reused as
		// both view arguments of decodeMessage.
		TeltevikEditText input = new TeltevikEditText(activity);
		TeltevikTextView shown = new TeltevikTextView(activity);
		LinearLayout screen = new LinearLayout(activity);
		screen.addView(input);
		screen.addView(shown);
		activity.setContentView(screen);
		input.append("I Love pizza and tea");
		// The idle lets marking run after the append.
		shadowOf(Looper.getMainLooper()).idle();
		Editable typed = input.getText();
		TeltevikSuggestionSpan[] marked = typed.getSpans(0, typed.length(), TeltevikSuggestionSpan.class);
		// Only "Love" and "pizza" are marked; "tea" is not.
		assertEquals(2, marked.length);
		for (TeltevikSuggestionSpan span : marked) {
			// The phrase name is lower case even though "Love" is typed capitalised. Love gets
			// 3373 and the other marked phrase gets 3374.
			int id = span.phrase.getName().equals("love") ? 3373 : 3374;
			input.onSuggestionSelected(TeltevikAssetInfoFactory.createTeltevikEmoticonAssetInfo(id, null, null), null, span, IconSelectionOrigin.ContextualManual);
		}
		assertEquals("I " + HEART + " " + SLICE + " and tea", input.getText().toString());

		String sent = Teltevik.encodeMessage(input.getText()).get(0);
		// Each icon travels as an invisible block around its original word. serializeMessage must
		// match, and removing the invisible codepoints gives back the typed words.
		assertEquals("I " + LOVE + " " + PIZZA + " and tea", sent);
		assertEquals(sent, Teltevik.serializeMessage(input.getText()));
		assertEquals("I Love pizza and tea", Teltevik.removeTeltevikUnicodes(sent));
		assertEquals("I Love pizza and tea", Teltevik.getOriginalString(activity, input.getText()));

		Editable received = Teltevik.decodeMessage(sent, shown, shown, false, null);
		assertEquals("I " + HEART + " " + SLICE + " and tea", received.toString());
		// The first icon starts after "I ", at 2. The second starts at 5: 2, plus the two UTF-16
		// units of HEART, plus the space.
		assertEquals(Arrays.asList("3373@2", "3374@5"), icons(received));
		assertEquals("I " + HEART + " " + SLICE + " and tea", Teltevik.getDecodedMessageWithEmojiFallbacksForIcons(sent).toString());
	}

	/** A broken block leaves the whole text as received; an icon without an emoji fallback falls back to its text. */
	@Test
	public void malformedTextStaysIntactAndIconsWithoutEmojiFallBackToTheirText() {
		// Three broken inputs: a valid block followed by a cut-off one, a lone codepoint, and a
		// block with fewer than seven digits. Even the valid PIZZA block in the first input
		// produces no icon.
		for (String text : new String[] {"I " + PIZZA + " x \u200c\u200c\u200b", "a \u2060 b", "I \u200c\u200c\u200b\u2060\ufeffpizza\ufeff\ufeff"}) {
			Editable decoded = Teltevik.decodeMessage(text, null, null, false, null);
			assertEquals(text, decoded.toString());
			assertEquals(new ArrayList<String>(), icons(decoded));
		}
		// The unconfigured id 4000 still becomes a span at 2, and pizza follows it at 5.
		assertEquals(Arrays.asList("4000@2", "3374@5"), icons(Teltevik.decodeMessage("I " + UNKNOWN + " " + PIZZA, null, null, false, null)));
		// In the fallback text the unknown icon shows its words, "tea", while pizza shows its
		// emoji.
		assertEquals("I tea " + SLICE, Teltevik.getDecodedMessageWithEmojiFallbacksForIcons("I " + UNKNOWN + " " + PIZZA).toString());
		// Text with no spans passes through encodeMessage unchanged.
		assertEquals("plain words", Teltevik.encodeMessage(Editable.Factory.getInstance().newEditable("plain words")).get(0));
	}

	/** A sticker is one icon alone (encoded, or a configured emoji, leading spaces allowed); anything more is not. */
	@Test
	public void aSingleIconIsASticker() {
		String big = TeltevikPrivateConfig.getInstance().bigIconsUrl;
		// The sticker URL is bigIconsUrl, then "/", then the icon id, then ".png". A configured
		// emoji maps to its own id, and spaces around it are ignored.
		assertEquals(big + "/3374.png", Teltevik.getTeltevikStickerUrl(PIZZA));
		assertEquals(big + "/1159.png", Teltevik.getTeltevikStickerUrl(SMILE));
		assertEquals(big + "/1159.png", Teltevik.getTeltevikStickerUrl("  " + SMILE + " "));
		assertTrue(Teltevik.isMessageTeltevikSticker(PIZZA));
		// Plain words, two icons, an icon with text, and an emoji with text are all rejected.
		for (String text : new String[] {"pizza", "I love pizza", PIZZA + " and tea", PIZZA + PIZZA, SMILE + LAUGH, SMILE + " hi"}) {
			assertFalse(text, Teltevik.isMessageTeltevikSticker(text));
		}
		TeltevikTextView view = new TeltevikTextView(activity);
		// A decoded message of a single icon is shown as a sticker; the same icon after "I " is
		// not.
		assertTrue(Teltevik.Configuration.shouldDisplayDecodedMessageAsSticker(Teltevik.decodeMessage(PIZZA, view, view, false, null)));
		assertFalse(Teltevik.Configuration.shouldDisplayDecodedMessageAsSticker(Teltevik.decodeMessage("I " + PIZZA, view, view, false, null)));
	}

	/** In a message row, a tap on an icon opens its info popup (its text), which closes by itself; a tap on a word does not. */
	@Test
	public void tapOnAnIconInATextViewOpensItsInfoPopup() {
		TeltevikMessageListViewItemWrapperLayout row = new TeltevikMessageListViewItemWrapperLayout(activity);
		TeltevikTextView message = new TeltevikTextView(activity);
		row.addView(message);
		activity.setContentView(row);
		message.setText("I " + PIZZA);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("3374@2"), icons(message.getText()));

		// The tap on "I" must open nothing, so the null check shows that no popup window was
		// created at all.
		tap(message, 0);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		tap(message, 2);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals("pizza", ((TextView) popup.getContentView().findViewById(R.id.teltevik_quickaction_tracks)).getText().toString());
		// Idling for the configured dismiss delay closes the popup without any further input.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TeltevikPrivateConfig.getInstance().popupDismissDelay));
		assertFalse(popup.isShowing());

		row.removeView(message);
		TeltevikTextView next = new TeltevikTextView(activity);
		row.addView(next);
		// After its text view is swapped, the row reports the new view as its container.
		assertSame(next, row.getTeltevikTextContainer());
	}

	/** Each icon as id@start. */
	static List<String> icons(Spannable text) {
		List<String> icons = new ArrayList<>();
		ITeltevikReplacementSpan[] spans = text.getSpans(0, text.length(), ITeltevikReplacementSpan.class);
		Arrays.sort(spans, new SpanStartSorter(text));
		for (ITeltevikReplacementSpan span : spans) {
			icons.add(span.getIcon().getId().intId + "@" + text.getSpanStart(span));
		}
		return icons;
	}

	/** A finger tap on the character at offset, then the double-tap timeout. */
	static void tap(TextView view, int offset) {
		Layout layout = view.getLayout();
		float x = view.getTotalPaddingLeft() + (layout.getPrimaryHorizontal(offset) + layout.getPrimaryHorizontal(offset + 1)) / 2;
		float y = view.getTotalPaddingTop() + layout.getLineBaseline(0) - 2;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}
}
