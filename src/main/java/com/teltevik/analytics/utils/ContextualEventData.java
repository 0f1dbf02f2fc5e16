package com.teltevik.analytics.utils;

import com.teltevik.AssetType;
import com.teltevik.ITeltevikReplacementSpan.ImageSpanMetadata;
import com.teltevik.analytics.AnalyticsReporter.PhrasesEventAction;
import com.teltevik.data.Phrase;
import com.teltevik.data.TeltevikAssetInfoBase;

import java.util.HashSet;
import java.util.UUID;

/**
 * What the analytics reporters need to know about one icon/phrase event. Only the values they
 * read are kept.
 */
public class ContextualEventData {

    public final PhrasesEventAction action;
    public final UUID messageId;
    public final Phrase phrase;
    public final UUID suggestionSpanInstanceId;
    public final TeltevikAssetInfoBase[] icons;
    public final boolean isFromGenious;
    public final String tabName;
    public final String familyName;
    public final int familyNumber;
    public final int pageNumber;
    public final int pageOutOf;
    public final int position;
    public final int positionOutOf;
    public final int indexInMessage;
    public final ImageSpanMetadata imageSpanMetadata;
    public final HashSet<AssetType> availableAssetTypesForPhrase;
    public final HashSet<AssetType> assetTypesSeenForPhrase;
    private final int row;

    /**
     * isIconUnlocked, previousIcon, tabNumber, column, numRows, numColumns, the two always-null
     * arguments and textStartIndex are taken but not reported.
     */
    public ContextualEventData(PhrasesEventAction action, UUID messageId, Phrase phrase, UUID suggestionSpanInstanceId,
            TeltevikAssetInfoBase[] icons, boolean isIconUnlocked, TeltevikAssetInfoBase previousIcon, boolean isFromGenious,
            String tabName, int tabNumber, String familyName, int familyNumber, int pageNumber, int pageOutOf,
            int position, int positionOutOf, int row, int column, int numRows, int numColumns, int indexInMessage,
            Object reserved1, Object reserved2, ImageSpanMetadata imageSpanMetadata, int textStartIndex,
            HashSet<AssetType> availableAssetTypesForPhrase, HashSet<AssetType> assetTypesSeenForPhrase) {
        this.action = action;
        this.messageId = messageId;
        this.phrase = phrase;
        this.suggestionSpanInstanceId = suggestionSpanInstanceId;
        this.icons = icons;
        this.isFromGenious = isFromGenious;
        this.tabName = tabName;
        this.familyName = familyName;
        this.familyNumber = familyNumber;
        this.pageNumber = pageNumber;
        this.pageOutOf = pageOutOf;
        this.position = position;
        this.positionOutOf = positionOutOf;
        this.row = row;
        this.indexInMessage = indexInMessage;
        this.imageSpanMetadata = imageSpanMetadata;
        this.availableAssetTypesForPhrase = availableAssetTypesForPhrase;
        this.assetTypesSeenForPhrase = assetTypesSeenForPhrase;
    }

    /**
     * The contextual popup shows one line until "reveal more" is pressed, so an item below the
     * first row was picked after revealing more.
     */
    public boolean isFromRevealMore() {
        return row > 0;
    }
}
