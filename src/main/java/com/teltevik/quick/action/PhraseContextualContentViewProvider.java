package com.teltevik.quick.action;

import android.content.Context;

import com.teltevik.AssetType;

/**
 * A provider for the content that's presented in the contextual popup - animations, icons and places.
 */
public abstract class PhraseContextualContentViewProvider {

    protected ContextualPopupCreationContext popupCreationContext;
    protected Context context;

    /**
     * Builds the view for this tab; getAssetType says which kind of content that view shows.
     */
    public abstract ITeltevikPopupView getView();

    public abstract AssetType getAssetType();
    /**
     * The creation context is shared by every provider of the same popup.
     */
    public PhraseContextualContentViewProvider(ContextualPopupCreationContext popupCreationContext, Context context) {
        this.context = context;
        this.popupCreationContext = popupCreationContext;
    }
}
