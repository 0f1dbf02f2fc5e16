package com.teltevik.emoticons.button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.AniwaysDirectionalViewPager;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltevik.ITeltevikReplacementSpan;
import com.teltevik.R;
import com.teltevik.SdkFixture;
import com.teltevik.Teltevik;
import com.teltevik.TeltevikEditText;
import com.teltevik.viewpagerindicator.TabPageIndicator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeltevikEmoticonsButtonMakerTest {

	TeltevikEditText input;

	/**
	 * The job, on a screen laid out like the example host: the button opens the keyboard from the
	 * on-demand configuration; tapped icons go in at the cursor and come first in recents (also
	 * while the keyboard stays open); backspace removes one; closing all popups closes it; the
	 * host's listener hears show and hide.
	 */
	@Test
	public void buttonOpensTheIconKeyboardWhoseIconsGoIntoTheTextAndRecents() throws Exception {
		SdkFixture.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout screen = new LinearLayout(activity);
		screen.setOrientation(LinearLayout.VERTICAL);
		LinearLayout row = new LinearLayout(activity);
		Button button = new Button(activity);
		input = new TeltevikEditText(activity);
		row.addView(button);
		row.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		screen.addView(new View(activity), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		screen.addView(row);
		activity.setContentView(screen);
		List<String> heard = new ArrayList<>();
		Teltevik.makeButtonTeltevikEmoticonsButton(button, screen, input, new Teltevik.OnTeltevikEmoticonsKeyboardListener() {
			public void onShow() {
				heard.add("show");
			}

			public void onHide() {
				heard.add("hide");
			}
		}, false);

		View keyboard = open(button);
		assertEquals(List.of("show"), heard);
		assertEquals((int) activity.getResources().getDimension(R.dimen.teltevik_keyboard_height_portrait),
				TeltevikEmoticonsButtonMaker.sOpenedPopups.iterator().next().getHeight());
		// Asset types (Emoji mirrors the Recent category), the categories with the tab icons the
		// configuration names (recents are empty, so "Icons" is shown), its pack, its five icons.
		assertEquals(List.of("EMOTICONS", "EMOJI"), tabs(keyboard, R.id.teltevik_ebp_icon_assets_pager_indicator));
		assertEquals(List.of(R.drawable.teltevik_ebp_recent_button, R.drawable.teltevik_ebp_icons_button),
				tabs(keyboard, R.id.teltevik_ebp_icon_categories_pager_indicator));
		AniwaysDirectionalViewPager families = visible(keyboard, AniwaysDirectionalViewPager.class, R.id.teltevik_ebp_icon_families_pager).get(0);
		assertEquals("1 TELTEVIK", families.getAdapter().getCount() + " " + families.getAdapter().getPageTitle(0));
		assertEquals(5, cells(keyboard).size());

		input.setText("hi !");
		input.setSelection(3);
		tap(cells(keyboard).get(0));
		assertEquals("hi \u2764\ufe0f!", input.getText().toString());
		assertEquals(List.of("3373"), icons());
		View backspace = visible(keyboard, ImageView.class, R.id.teltevik_ebp_backspace_button).get(0);
		backspace.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		backspace.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
		assertEquals("hi !", input.getText().toString());
		assertEquals(List.of(), icons());
		tap(cells(keyboard).get(1));
		assertEquals("hi \ud83c\udf55!", input.getText().toString());

		assertTrue(Teltevik.closeAllOpenedPopups());
		assertFalse(TeltevikEmoticonsButtonMaker.isEmoticonsButtonShowing());
		assertEquals(List.of("show", "hide"), heard);

		// Opened again (the text sent: with text, the icons of its phrases would lead the Recent
		// page): the last icon leads the Recent page, and one picked now leads it at once.
		input.setText("");
		keyboard = open(button);
		assertEquals(List.of("show", "hide", "show"), heard);
		tab(keyboard, 0);
		assertEquals(2, cells(keyboard).size());
		tap(cells(keyboard).get(0));
		tab(keyboard, 1);
		tap(cells(keyboard).get(2));
		tab(keyboard, 0);
		assertEquals(3, cells(keyboard).size());
		tap(cells(keyboard).get(0));
		assertEquals(List.of("3374", "3375", "3375"), icons());
	}

	private View open(Button button) {
		button.performClick();
		idle();
		assertTrue(TeltevikEmoticonsButtonMaker.isEmoticonsButtonShowing());
		PopupWindow popup = TeltevikEmoticonsButtonMaker.sOpenedPopups.iterator().next();
		return popup.getContentView();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private void tap(View cell) {
		cell.performClick();
		idle();
	}

	/** Taps a category tab. */
	private static void tab(View keyboard, int index) {
		ViewGroup tabs = (ViewGroup) visible(keyboard, TabPageIndicator.class, R.id.teltevik_ebp_icon_categories_pager_indicator).get(0).getChildAt(0);
		tabs.getChildAt(index).performClick();
		// The pager scrolls to the page as frames are drawn (Robolectric draws none by itself).
		for (int i = 0; i < 3; i++) {
			idle();
			keyboard.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		}
	}

	/** The tabs of a visible indicator: their titles, or the resources of their icons. */
	private static List<Object> tabs(View keyboard, int id) {
		ViewGroup tabs = (ViewGroup) visible(keyboard, TabPageIndicator.class, id).get(0).getChildAt(0);
		List<Object> out = new ArrayList<>();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			View tab = tabs.getChildAt(i);
			out.add(tab instanceof TextView ? ((TextView) tab).getText().toString()
					: shadowOf(((ImageView) tab).getDrawable()).getCreatedFromResId());
		}
		return out;
	}

	/** The icon cells on screen that take a tap, in table order. */
	private static List<View> cells(View keyboard) {
		List<View> out = new ArrayList<>();
		for (FrameLayout cell : visible(keyboard, FrameLayout.class, View.NO_ID)) {
			if (cell.hasOnClickListeners()) {
				out.add(cell);
			}
		}
		return out;
	}

	/** The ids of the icons in the edit text, in text order. */
	private List<String> icons() {
		Editable text = input.getText();
		ITeltevikReplacementSpan[] spans = text.getSpans(0, text.length(), ITeltevikReplacementSpan.class);
		Arrays.sort(spans, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
		List<String> out = new ArrayList<>();
		for (ITeltevikReplacementSpan span : spans) {
			out.add(span.getIcon().getId().id);
		}
		return out;
	}

	/** Views of the type (and id, unless NO_ID) that are on screen, not on a pager's hidden page. */
	private static <T extends View> List<T> visible(View root, Class<T> type, int id) {
		List<T> out = new ArrayList<>();
		if (!root.isShown() || !root.getGlobalVisibleRect(new Rect())) {
			return out;
		}
		if (type.isInstance(root) && (id == View.NO_ID || root.getId() == id)) {
			out.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(visible(((ViewGroup) root).getChildAt(i), type, id));
			}
		}
		return out;
	}
}
