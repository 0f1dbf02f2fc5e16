/*
 * Gathers the inputs for opening a contextual popup for one phrase. At construction it seeds a
 * fresh ContextualPopupStateHolder from those inputs. The constructor copies its arguments into
 * public fields first and only then calls initStateHolder, which reads those fields.
 */
package com.teltevik.quick.action;

import android.view.View;

import com.teltevik.TeltevikSuggestionSpan;
import com.teltevik.ITeltevikReplacementSpan;
import com.teltevik.data.Phrase;

import java.util.UUID;

public class ContextualPopupCreationContext {

    /**
     * Created by initStateHolder, so it is non-null once the constructor returns.
     */
    public ContextualPopupStateHolder popupStateHolder;
    public Phrase phrase;
    public TeltevikSuggestionSpan suggestionSpan;
    public ITeltevikReplacementSpan previousImageSpan;
    public ITeltevikReplacementSpan.IconSelectionOrigin selectionOrigin;
    /**
     * Used as both the popup open time and the first screen's open time in the state holder.
     */
    public long startTimeUserInPopup;
    public View anchor;
    public UUID messageId;


    public ContextualPopupCreationContext(Phrase phrase, TeltevikSuggestionSpan suggestionSpan,
                                          ITeltevikReplacementSpan previousImageSpan,
                                          ITeltevikReplacementSpan.IconSelectionOrigin selectionOrigin,
                                          long timeUserInPopup,
                                          UUID messageId,
                                          View anchor) {
        this.phrase = phrase;
        this.suggestionSpan = suggestionSpan;
        this.previousImageSpan = previousImageSpan;
        this.selectionOrigin = selectionOrigin;
        this.startTimeUserInPopup = timeUserInPopup;
        this.messageId = messageId;
        this.anchor = anchor;
        // Must run after the assignments above. phrase, suggestionSpan and selectionOrigin are
        // dereferenced there, so none of them may be null.
        initStateHolder();
    }

    private void initStateHolder(){
        this.popupStateHolder = new ContextualPopupStateHolder(suggestionSpan.getInstanceGuid(), messageId);
        popupStateHolder.popupOpenStartTime = startTimeUserInPopup;
        popupStateHolder.screenOpenStartTime = startTimeUserInPopup;
        popupStateHolder.popupOrigin = selectionOrigin;
        popupStateHolder.previousScreen = "";
        // The entry method is the origin's string form followed by " open"; an origin whose string
        // form is "X" gives "X open".
        popupStateHolder.entryMethod = selectionOrigin.getStringRepresentation() + " open";
        popupStateHolder.phraseName = phrase.getName();
    }
}
