/*
 * Holds mutable per-popup state keyed by a suggestion span id and a message id. That state covers
 * entry and exit methods, screen navigation, paging, open and close times, and which asset types
 * are current, available and seen. All fields are public and set by callers. The copy constructor
 * makes a snapshot, and getAsJsonArray turns an asset-type collection into a JSON array of enum
 * names.
 */
package com.teltevik.quick.action;

import com.teltevik.AssetType;
import com.teltevik.ITeltevikReplacementSpan;
import com.teltevik.Log;
import com.teltevik.data.TeltevikAssetInfoBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;

public class ContextualPopupStateHolder {
    
    private static final String TAG = "TeltevikContextualPopupStateHolder";

    public static final String RegularState = "regular";
    public static final String RevealedState = "reveal more";
    public static final String RevealedLessState = "reveal less";
    /**
     * The suffix constants are the state names with a leading colon, giving ":regular" and
     * ":reveal more".
     */
    public static final String RegularStateSuffix = ":" + RegularState;
    public static final String RevealedStateSuffix = ":" + RevealedState;
    public static final String PageTransition = "swipe";

    
    public String entryMethod;
    public String exitMethod;
    public String previousScreen;
    public int contentLines;
    public String nextScreen;
    public List<TeltevikAssetInfoBase> popupAssetInfos;

    public long popupOpenStartTime;
    public long popupClosedTime;

    public int pageIndex;
    public int totalPages;

    /**
     * The three asset-type collections start empty, so callers and the copy constructor can add to
     * them without a null check unless the fields are reassigned.
     */
    public List<AssetType> currentAssetTypes = new ArrayList<AssetType>();

    public HashSet<AssetType> availableAssetTypes = new HashSet<AssetType>();
    public HashSet<AssetType> seenAssetTypes = new HashSet<AssetType>();

    public ITeltevikReplacementSpan.IconSelectionOrigin popupOrigin;
    public boolean isInRevealMoreState;

    public String phraseName;

    public int screenNumber;
    public long screenOpenStartTime;
    public long screenCloseTime;

    public UUID suggestionSpanId;
    public UUID messageId;

    public boolean isPopupClosing;

    public ContextualPopupStateHolder(UUID suggestionSpandId, UUID messageId){
        this.suggestionSpanId = suggestionSpandId;
        this.messageId = messageId;
    }


    /**
     * Copies every field. The three asset-type collections get their own contents, while
     * popupAssetInfos and popupOrigin share the other holder's references, so changes to that list
     * show in both holders.
     */
    public ContextualPopupStateHolder(ContextualPopupStateHolder other){
        this(other.suggestionSpanId, other.messageId);
        entryMethod = other.entryMethod;
        exitMethod = other.exitMethod;
        previousScreen = other.previousScreen;
        contentLines = other.contentLines;
        nextScreen = other.nextScreen;
        popupAssetInfos = other.popupAssetInfos;
        popupOpenStartTime = other.popupOpenStartTime;
        popupClosedTime = other.popupClosedTime;
        pageIndex = other.pageIndex;
        totalPages = other.totalPages;
        currentAssetTypes.addAll(other.currentAssetTypes);
        availableAssetTypes.addAll(other.availableAssetTypes);
        seenAssetTypes.addAll(other.seenAssetTypes);
        popupOrigin = other.popupOrigin;
        isInRevealMoreState = other.isInRevealMoreState;
        phraseName = other.phraseName;
        screenNumber = other.screenNumber;
        screenOpenStartTime = other.screenOpenStartTime;
        screenCloseTime = other.screenCloseTime;
        isPopupClosing = other.isPopupClosing;
    }

    /**
     * Builds the result from each element's enum name in the collection's iteration order, so a
     * HashSet gives an unspecified order; a list [Animations, Places] gives
     * ["Animations","Places"]. A null collection is logged and treated as empty, giving [].
     * Elements must be non-null.
     */
    public static JSONArray getAsJsonArray(Collection<AssetType> assetTypes){
        if (assetTypes == null){
            Log.e(true, TAG, "Asset types are null!");
            assetTypes = new ArrayList<AssetType>();
        }

        List<String> asString = new ArrayList<String>();
        for (AssetType a : assetTypes){
            asString.add(a.name());
        }

        return new JSONArray(asString);
    }
}
