/*
 * Holds the string keys for stored settings. Code refers to the constants, but the string values
 * are what identify each stored setting. Renaming a constant is harmless, but changing a value
 * such as "edit_text_tutorial_showed_times" would point at a different stored entry. The values do
 * not follow one pattern: some carry a "com.teltevik." prefix, and they do not always spell the
 * constant name.
 */
package com.teltevik.data;

public class SettingsKeys {
    public static final String WORDS_THAT_DISPLAYED_TUTORIAL = "words_that_displayed_tutorial";

    public static final String EDIT_TEXT_TUTORIAL_SHOWN_TIMES = "edit_text_tutorial_showed_times";

    public static final String MANUAL_TAPS_COUNT = "manual_taps_count_times";

    public static final String KEY_AUTOMATIC_POPUP = "com.teltevik.KEY_AUTOMATIC_POPUP";

    public static final String KEY_CONTEXTUAL_SUGGESTIONS = "com.teltevik.CONTEXTUAL_SUGGESTIONS";
    public static final String KEY_CONTEXTUAL_CONTENT_SUGGESTIONS = "com.teltevik.CONTEXTUAL_CONTENT_SUGGESTIONS";
    public static final String KEY_CONTEXTUAL_ICON_SUGGESTIONS = "com.teltevik.CONTEXTUAL_ICON_SUGGESTIONS";
    public static final String KEY_CONTEXTUAL_LOCATION_BASED_SUGGESTIONS = "com.teltevik.CONTEXTUAL_LOCATION_BASED_SUGGESTIONS";
    public static final String KEY_CONTEXTUAL_ANIMATIONS_SUGGESTIONS = "com.teltevik.CONTEXTUAL_ANIMATIONS_SUGGESTIONS";
    public static final String KEY_CONTEXTUAL_MUSIC_SUGGESTIONS = "com.teltevik.CONTEXTUAL_MUSIC_SUGGESTIONS";
    public static final String KEY_CONTEXTUAL_POPUP_CARD_SWIPED = "com.teltevik.KEY_CONTEXTUAL_POPUP_CARD_SWIPED_";
    public static final String KEY_ICON_IN_TEXTVIEW_SIZE = "com.teltevik.KEY_ICON_IN_TEXT_VIEW_SIZE";
}
