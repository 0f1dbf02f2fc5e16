package com.teltevik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class TeltevikConfigurationTest {

	/** The setters persist the user's choices and reparse the configuration: the getters read them, also after a restart. */
	@Test
	public void settersReachTheGettersAndOutliveARestart() throws Exception {
		Application app = SdkFixture.start();
		Teltevik.Configuration config = Teltevik.getConfiguration(app);
		assertEquals("true true true true true false 24.0", state(config));
		config.enableContextualSuggestions(false);
		config.enableAutoPopup(true);
		config.setIconsInTextViewSize(40);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("false false false false false true 40.0", state(config));
		SdkFixture.freshStart();
		Teltevik.init(app);
		assertEquals("false false false false false true 40.0", state(Teltevik.getConfiguration(app)));
	}

	/** Turning contextual suggestions on again turns on all it turned off; one kind turns off alone. */
	@Test
	public void contextualSuggestionsCascadeBothWaysAndOneKindTurnsOffAlone() throws Exception {
		Teltevik.Configuration config = Teltevik.getConfiguration(SdkFixture.start());
		config.enableContextualSuggestions(false);
		shadowOf(Looper.getMainLooper()).idle();
		config.enableContextualSuggestions(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("true true true true true false 24.0", state(config));
		config.enableContextualAnimationsSuggestions(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("true true true false true false 24.0", state(config));
	}

	/** Suggestions, content, icons, animations, location, auto popup, icon size in dp. */
	private static String state(Teltevik.Configuration c) {
		return c.isContextualSuggestionsEnabled() + " " + c.isContextualContentSuggestionsEnabled() + " " + c.isContextualIconSuggestionsEnabled()
				+ " " + c.isContextualAnimationSuggestionsEnabled() + " " + c.isContextualLocationBasedSuggestionsEnabled() + " "
				+ c.isAutoPopupEnabled() + " " + c.getIconsInTextViewSize();
	}
}
