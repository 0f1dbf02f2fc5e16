/*
 * Holds a phrase, its icon and the original text, and on click asks the injected displayer to show
 * the icon's info, logging rather than throwing any failure.
 */
package com.teltevik;

import com.teltevik.data.TeltevikAssetInfoBase;
import com.teltevik.data.Phrase;

public class TeltevikInternalIconInfoSpan implements ITeltevikIconInfoSpan {

    private static final String TAG = "TeltevikInternalIconInfoSpan";
    private IIconInfoDisplayer mIconInfoDisplayer;
    public Phrase phrase;
    public TeltevikAssetInfoBase icon;
    public String originalText;

    /**
     * Event time of the last dismissal; a click carrying exactly this time is ignored. Starts at
     * -2, so before any dismissal only a click with time -2 is skipped.
     */
    private long dismissEventTime = -2;

    public TeltevikInternalIconInfoSpan(Phrase phrase, TeltevikAssetInfoBase icon,
                                       IIconInfoDisplayer iconInfoDisplayer, String originalText) {
        this.phrase = phrase;
        mIconInfoDisplayer = iconInfoDisplayer;
        this.icon = icon;
        this.originalText = originalText;
    }

    @Override
    public void onClick(ITeltevikTextContainer iTeltevikTextContainer, long eventTime) {
        try {
            if (dismissEventTime != eventTime) {
                mIconInfoDisplayer.displayIconInfo(this, iTeltevikTextContainer);
            }
        } catch (Throwable t) {
            Log.e(true, TAG, "Caught exception in onClick",t);
        }
    }

    @Override
    public void setDismissEventTime(long eventTime) {
        dismissEventTime = eventTime;
    }

}
