/*
 * Lazily creates a shared map from lowercased phrase names to location category ids. The map is
 * read once from a string array resource whose entries are split on '-'. The lookup method matches
 * a phrase by its lowercased name and returns null when no entry fits.
 */
package com.teltevik.contextual;

import android.content.res.Resources;

import com.teltevik.Log;
import com.teltevik.R;
import com.teltevik.data.TeltevikStatics;
import com.teltevik.data.Phrase;

import java.util.HashMap;
import java.util.Map;

public class TeltevikLocationRelatedPhrasesHolder {

    private final static String TAG = "TeltevikLocationRelatedPhrasesHolder";

    private Map<String, String> phraseToLocationCategory;

    private static TeltevikLocationRelatedPhrasesHolder instance;

    private TeltevikLocationRelatedPhrasesHolder() {
        initMembers();
    }

    public static TeltevikLocationRelatedPhrasesHolder getInstance() {
        if (instance == null) {
            // The first call reads resources through TeltevikStatics, so the application context
            // must be available by then.
            instance = new TeltevikLocationRelatedPhrasesHolder();
        }

        return instance;
    }

    private void initMembers() {
        phraseToLocationCategory = new HashMap<>();
        Resources resources = TeltevikStatics.getApplicationContext().getResources();
        try {
            String[] phraseToCategoryIds = resources.getStringArray(R.array.phrases_to_foursquare_category);
            if (phraseToCategoryIds != null && phraseToCategoryIds.length > 0) {
                String str = null;
                for (int i = 0, size = phraseToCategoryIds.length; i < size; ++i) {
                    str = phraseToCategoryIds[i];
                    // An entry such as "cafe-abc" maps "cafe" to "abc"; further '-' segments are
                    // ignored, and a repeated key keeps the last value.
                    String[] parts = str.split("-");
                    phraseToLocationCategory.put(parts[0], parts[1]);
                }
            }
        } catch (Resources.NotFoundException e) {
            // If the array resource is missing, the map stays empty and every lookup returns null.
            Log.e(true, "TeltevikLocationRelatedPhrasesHolder", "Unable to parse phrase to category ids from 'phrases_to_foursquare_category' array xml", e);
        }
    }

    public String getFoursquareCategoryForPhrase(Phrase phrase) {
        return phraseToLocationCategory.get(phrase.getName().toLowerCase());
    }
}
