/*
 * Drives the SDK's contextual popup end to end under Robolectric. A host screen is built with a
 * TeltevikEditText and a known device location, a phrase is typed, and a simulated finger tap on
 * its suggestion span opens the popup. The tests then read the popup's icon, GIF and places views,
 * click items, and check what lands in the edit text and what Teltevik.encodeMessage returns. The
 * host and input fields are set by startHost and used by openPopupFor, tap and the ids helpers.
 * JUnit makes a new instance for each test, so both fields start null.
 */
package com.teltevik.contextual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Layout;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltevik.ITeltevikReplacementSpan;
import com.teltevik.R;
import com.teltevik.SdkFixture;
import com.teltevik.SdkFixture.Backend;
import com.teltevik.Teltevik;
import com.teltevik.TeltevikEditText;
import com.teltevik.TeltevikFoursquarePlaceSpan;
import com.teltevik.TeltevikSuggestionSpan;
import com.teltevik.data.TeltevikAssetInfoBase;
import com.teltevik.example.ExampleApp;
import com.teltevik.quick.action.TeltevikContextualAnimatedGifGridView;
import com.teltevik.quick.action.TeltevikContextualIconsGridView;
import com.teltevik.settings.TeltevikSettingsActivity;
import com.teltevik.ui.views.ContextualSettingsView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ContextualPopupTest {

	/**
	 * Null until startHost runs; openPopupFor relies on that to start the host only on the first
	 * tap.
	 */
	private Activity host;
	/**
	 * The edit text the phrase is typed into; picks add spans to its text, which ids(Spanned)
	 * reads.
	 */
	private TeltevikEditText input;

	/**
	 * The contextual popup job: a tap on "coffee" (icons, a GIF search, a place category) shows its
	 * icon, the GIFs the backend found, and the cafes nearest the device; each pick lands in the
	 * edit text and reaches the receiver: the icon and the place through encode/decode, the GIF
	 * through the host's listener at send. The settings card opens the settings.
	 */
	@Test
	public void tapOnAPhraseShowsItsIconsGifsAndNearestPlacesAndEachPickIsSent() throws Exception {
		// Try-with-resources closes the backend when the test ends, even if an assertion fails
		// first.
		try (Backend backend = new Backend().start(configWithCoffeeGifs())) {
			View popup = openPopupFor("coffee");
			ViewGroup icons = SdkFixture.find(popup, TeltevikContextualIconsGridView.class);
			assertEquals(List.of("3375"), ids(icons));
			// An item can be shown before its image arrives, so the test waits for a
			// BitmapDrawable instead of asserting at once.
			SdkFixture.await("the icon's image", () -> loaded(icons.getChildAt(0), R.id.teltevik_action_item_icon, BitmapDrawable.class));
			ViewGroup gifs = SdkFixture.find(popup, TeltevikContextualAnimatedGifGridView.class);
			// GIFs come back from the backend later, so waiting for a non-empty grid keeps the
			// exact assertion below from racing the search.
			SdkFixture.await("the GIFs", () -> !ids(gifs).isEmpty());
			assertEquals(List.of("g3"), ids(gifs));
			SdkFixture.await("the GIF", () -> loaded(gifs.getChildAt(0), R.id.teltevik_action_item_icon, Animatable.class));
			RecyclerView places = SdkFixture.find(popup, TeltevikContextualPopupPlacesView.class);
			// Waits for at least two bound rows, because rows 0 and 1 are both read below.
			SdkFixture.await("the places", () -> places.getChildCount() > 1);
			assertEquals(3, places.getAdapter().getItemCount());
			assertEquals("Corner Cafe", text(places.getChildAt(0), R.id.teltevik_contextual_place_name));
			assertEquals("318 m", text(places.getChildAt(0), R.id.teltevik_contextual_place_distance));
			assertEquals("Harbour Coffee", text(places.getChildAt(1), R.id.teltevik_contextual_place_name));
			SdkFixture.await("the place's photo", () -> loaded(places.getChildAt(0), R.id.teltevik_contextual_place_image, RoundedBitmapDrawable.class));

			// The started activity is read from the application's shadow.
			SdkFixture.find(popup, ContextualSettingsView.class).performClick();
			assertEquals(TeltevikSettingsActivity.class.getName(),
					shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

			// Each pick taps the phrase again to get a new popup, because openPopupFor returns the
			// content of the latest popup window.
			SdkFixture.find(openPopupFor("coffee"), TeltevikContextualIconsGridView.class).getChildAt(0).performClick();
			SdkFixture.find(openPopupFor("coffee"), TeltevikContextualAnimatedGifGridView.class).getChildAt(0).performClick();
			RecyclerView placesAgain = SdkFixture.find(openPopupFor("coffee"), TeltevikContextualPopupPlacesView.class);
			// The new popup builds its places list again, so the test waits for a row before
			// clicking it.
			SdkFixture.await("the places", () -> placesAgain.getChildCount() > 0);
			placesAgain.getChildAt(0).performClick();
			// Expected ids are in text order, not pick order: the place v1 sits before the GIF g3
			// even though it was picked last.
			assertEquals(List.of("3375", "v1", "g3"), ids(input.getText()));

			List<String> gifsSent = new ArrayList<>();
			// Registered only after all the picks, so any onGiphySelected call counted here comes
			// from the encoding or the clearing below.
			input.registerContentSelectedListener(new TeltevikEditText.onContentSelectedListener() {
				@Override
				public void onGiphySelected(GiphySelectedData data) {
					gifsSent.add(data.jsonEntry.optString("id"));
				}

				@Override
				public void onGiphyRemoved(GiphySelectedData data) {
				}
			}, true);
			// Three assets give two messages. The icon is in sent.get(0) and the place in
			// sent.get(1), and each is decoded on its own below. The GIF is checked through
			// gifsSent instead.
			List<String> sent = Teltevik.encodeMessage(input.getText());
			input.setText(""); // sent
			assertEquals(List.of("g3"), gifsSent);
			assertEquals(2, sent.size());
			assertEquals(List.of("3375"), ids(Teltevik.decodeMessage(sent.get(0), null, null, false, null)));
			Editable place = Teltevik.decodeMessage(sent.get(1), null, null, false, null);
			assertEquals(1, place.getSpans(0, place.length(), TeltevikFoursquarePlaceSpan.class).length);
			// The second message must work both as text carrying one place span and as a URL read
			// by decodeFromUrl.
			assertEquals("v1", TeltevikAssetInfoBase.decodeFromUrl(sent.get(1)).getId().id);
		}
	}

	/** With the backend stopped the popup still shows the phrase's icons, and a pick still works, leaving the cursor after the icon. */
	@Test
	public void withTheBackendStoppedThePopupStillShowsTheIcons() throws Exception {
		// The SDK starts while the backend still serves, and the popup is opened only after the
		// backend has closed.
		try (Backend backend = new Backend().start(configWithCoffeeGifs())) {
			startHost("coffee");
			backend.close();
			View popup = openPopupFor("coffee");
			SdkFixture.await("the GIF search to fail", () -> SdkFixture.find(popup, TeltevikContextualAnimatedGifGridView.class).getChildCount() == 0);
			// Ten more seconds of main-looper time let any delayed work from the failure run, so
			// the attached check below shows the popup stays open past it.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			assertTrue(popup.isAttachedToWindow());
			assertEquals(List.of("3375"), ids(SdkFixture.find(popup, TeltevikContextualIconsGridView.class)));
			input.append(" qq");
			input.setSelection(10); // the cursor inside "coffee", text after it
			SdkFixture.find(popup, TeltevikContextualIconsGridView.class).getChildAt(0).performClick();
			assertEquals(List.of("3375"), ids(input.getText()));
			Editable text = input.getText();
			assertEquals("the cursor right after the icon", text.getSpanEnd(text.getSpans(0, text.length(), ITeltevikReplacementSpan.class)[0]), input.getSelectionStart());
		}
	}

	/** The config served with "coffee" given a GIF search too. */
	private static Path configWithCoffeeGifs() throws Exception {
		Path config = SdkFixture.configCopy();
		Path animations = config.resolve("teltevik_animations_english");
		// Inserts the "coffee" entry just before the quoted "pizza" key. If the file has no quoted
		// "pizza", the text is written back unchanged and the GIF assertions fail.
		Files.writeString(animations, Files.readString(animations).replace("\"pizza\"", "\"coffee\": {\"\": {\"4\": {\"search\": \"-1\"}}}, \"pizza\""));
		return config;
	}

	/** Starts the SDK and a messenger's screen on a device with a known location, and types the phrase. */
	private void startHost(String phrase) throws Exception {
		SdkFixture.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION); // as Android grants it at install
		// The network provider is enabled and given a last known location, so a request for the
		// last known network location returns this point.
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(51.5010);
		here.setLongitude(-0.1246);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		// A plain Activity, so the screen holds only the views built here.
		host = Robolectric.buildActivity(Activity.class).setup().get();
		input = new TeltevikEditText(host);
		LinearLayout screen = new LinearLayout(host); // the messages, then the edit text at the bottom
		screen.setOrientation(LinearLayout.VERTICAL);
		// Height 0 with weight 1 makes the spacer take all the free height, which is what keeps
		// the edit text at the bottom.
		screen.addView(new View(host), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		screen.addView(input);
		host.setContentView(screen);
		input.append("I want " + phrase);
		// Runs the work that typing posts, so the phrase's suggestion span exists before
		// openPopupFor looks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the marked phrase (starting the host and typing it the first time); returns the popup's content. */
	private View openPopupFor(String phrase) throws Exception {
		// The phrase is typed only on the first call; later calls reuse the existing text,
		// whatever phrase is passed.
		if (host == null) {
			startHost(phrase);
		}
		Editable text = input.getText();
		TeltevikSuggestionSpan[] spans = text.getSpans(0, text.length(), TeltevikSuggestionSpan.class);
		assertTrue("the phrase is marked", spans.length > 0);
		tap(text.getSpanStart(spans[0]));
		// Taken as the popup the tap just showed, since it is the most recently created one.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup != null && popup.isShowing());
		return popup.getContentView();
	}

	/** A single tap on the character at the offset, as the user's finger gives it. */
	private void tap(int offset) {
		Layout layout = input.getLayout();
		int line = layout.getLineForOffset(offset);
		// The +2 px puts the touch just inside the character instead of on its left edge, and y is
		// the middle of the line. Both add the total padding, because layout coordinates start
		// inside it.
		float x = input.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset) + 2;
		float y = input.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
		long down = SystemClock.uptimeMillis();
		// DOWN and UP at the same point, 50 ms apart, so the input receives one short press at a
		// single spot.
		input.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		input.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
		// 500 ms of looper time let the tap handling and the showing of the popup run before the
		// caller reads the popup.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Ids of the assets the grid's items carry (placeholders carry none). */
	private static List<String> ids(ViewGroup grid) {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			Object asset = grid.getChildAt(i).getTag(R.id.teltevik_asset_info_tag);
			// Untagged children are skipped, so a grid still showing placeholders gives a short or
			// empty list instead of failing.
			if (asset != null) {
				ids.add(((TeltevikAssetInfoBase) asset).getId().id);
			}
		}
		return ids;
	}

	/**
	 * True once the item's image view holds a drawable of the given type, such as a BitmapDrawable
	 * for an icon or an Animatable for a GIF; any other drawable counts as not loaded.
	 */
	private static boolean loaded(View item, int imageId, Class<?> loadedType) {
		return loadedType.isInstance(((ImageView) item.findViewById(imageId)).getDrawable());
	}

	/** Ids of the assets in the text, in text order. */
	private static List<String> ids(Spanned text) {
		List<String> ids = new ArrayList<>();
		ITeltevikReplacementSpan[] spans = text.getSpans(0, text.length(), ITeltevikReplacementSpan.class);
		// getSpans does not promise text order, so the spans are sorted by start offset; offsets
		// are non-negative, so the subtraction cannot overflow.
		java.util.Arrays.sort(spans, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
		for (ITeltevikReplacementSpan span : spans) {
			// Replacement spans without an icon are left out, so only asset spans are counted.
			if (span.getIcon() != null) {
				ids.add(span.getIcon().getId().id);
			}
		}
		return ids;
	}

	/**
	 * Fails with an exception if the row has no view with that id or the view is not a TextView.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

}
