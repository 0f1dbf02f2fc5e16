/*
 * Holds one icon found while decoding: where its phrase and subphrase start, the text it replaces,
 * the phrase name, the asset to show and how that icon was chosen.
 */
package com.teltevik;

import com.teltevik.data.TeltevikAssetInfoBase;

class TeltevikDecoderIconData {

    /**
     * Start index of the whole matched phrase, stored as passed by TeltevikDecoderResult.addIcon.
     */
    public int phraseStartIndex;
    /**
     * Start index of the subphrase, kept apart from the phrase start so the two can differ.
     */
    public int subphraseStartIndex;
    public String replacementText;
    public String phraseName;
    public TeltevikAssetInfoBase icon;
    public ITeltevikReplacementSpan.IconSelectionOrigin selectionOrigin;

    public TeltevikDecoderIconData(int phraseStartIndex, int subphraseStartIndex, String replacementText, String phraseName,
                                  TeltevikAssetInfoBase icon,
                                  ITeltevikReplacementSpan.IconSelectionOrigin selectionOrigin) {
        this.phraseStartIndex = phraseStartIndex;
        this.subphraseStartIndex = subphraseStartIndex;
        this.replacementText = replacementText;
        this.phraseName = phraseName;
        this.icon = icon;
        this.selectionOrigin = selectionOrigin;
    }

    @Override
    public String toString() {
        return "TeltevikDecoderIconData. " +
                "phraseStartIndex: " + phraseStartIndex +
                ". subphraseStartIndex: " + subphraseStartIndex +
                ". replacementText: " + replacementText +
                ". phraseName: " + phraseName +
                ". icon: " + icon +
                ". selection origin: " + selectionOrigin;
    }

}
