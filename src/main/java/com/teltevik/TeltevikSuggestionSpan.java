/*
 * Marks a phrase in an editable text so that a tap can open suggestions for it. onClick passes a
 * tap on to the suggestion displayer, or to spawninSpan when one is set. Before that it drops taps
 * whose time equals the last dismissal time and taps on a span no longer in the text. Every
 * exception is logged and swallowed.
 */
package com.teltevik;

import android.text.Editable;

import com.teltevik.data.AppData;
import com.teltevik.data.Phrase;

import java.util.HashSet;
import java.util.UUID;

/**
 * Span placed on a phrase in the text for which suggestions can be displayed
 * when the phrase is tapped.
 * 
 * The availableAssetTypes and seenAssetTypes sets hold the asset types that
 * exist for this phrase and the ones the user has already seen.
 * 
 */
public class TeltevikSuggestionSpan implements IPersistableSpan {

    private static final String TAG = "TeltevikSuggestionSpan";
    /**
     * Starts at -2, so the time check drops no click until setDismissEventTime stores a real time.
     */
    private long mDismissEventTIme = -2;
    public Phrase phrase;
    public ISuggestionDisplayer suggestionDisplayer;
    public String originalText;
    public HashSet<AssetType> availableAssetTypes;
    public HashSet<AssetType> seenAssetTypes;
    public TeltevikSuggestionSpan spawninSpan;
    private final UUID instanceId;

    public TeltevikSuggestionSpan(Phrase phrase, ISuggestionDisplayer suggestionDisplayer, String originalText) {
        this.phrase = phrase;
        this.suggestionDisplayer = suggestionDisplayer;
        this.originalText = originalText;
        this.availableAssetTypes = new HashSet<AssetType>();
        this.seenAssetTypes = new HashSet<AssetType>();
        this.instanceId = UUID.randomUUID();
    }

    public void onClick(long dismissEventTime, Editable text) {
        try {
            if (mDismissEventTIme == dismissEventTime) {
                return;
            }
            // getSpanStart returns -1 once the span has been removed from the text, so a stale
            // span ignores the tap.
            if (text.getSpanStart(this) < 0) {
                return;
            }
            // Delegation follows the spawninSpan chain. Only the last span in it counts the tap
            // and asks the displayer, so one tap is counted once.
            if (spawninSpan != null)
                spawninSpan.onClick(dismissEventTime, text);
            else {
                AppData.incrementInt("manual_taps_count_times");
                suggestionDisplayer.displaySuggestions(this, ITeltevikReplacementSpan.IconSelectionOrigin.ContextualManual);
            }
        } catch (Throwable t) {
            Log.e(true, TAG, "Caught Exception in onClick", t);
        }
    }

    public void setDismissEventTime(long time) {
        mDismissEventTIme = time;
    }

    @Override
    public String getOriginalText() {
        return this.originalText;
    }

    @Override
    public Phrase getPhrase() {
        return phrase;
    }

    public UUID getInstanceGuid() {
        return this.instanceId;
    }

}
