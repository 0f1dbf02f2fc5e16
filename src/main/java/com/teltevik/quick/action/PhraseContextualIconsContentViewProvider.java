/*
 * Supplies the icon grid view for the contextual popup, reporting the Emoticons asset type.
 */
package com.teltevik.quick.action;

import android.content.Context;

import com.teltevik.AssetType;

/**
 * View provider for Icons content
 */
public class PhraseContextualIconsContentViewProvider extends PhraseContextualContentViewProvider {


    public PhraseContextualIconsContentViewProvider(ContextualPopupCreationContext popupCreationContext, Context context) {
        super(popupCreationContext, context);
    }

    /**
     * Each call builds a new grid view bound to the shared creation context, so repeated calls
     * give separate views.
     */
    @Override
    public ITeltevikPopupView getView() {
        TeltevikContextualIconsGridView teltevikIconsGridView = new TeltevikContextualIconsGridView(context);
        teltevikIconsGridView.setPopupCreationContext(popupCreationContext);
        return teltevikIconsGridView;
    }

    /**
     * This type is how callers tell this provider apart from the animations and places providers.
     */
    @Override
    public AssetType getAssetType() {
        return AssetType.Emoticons;
    }

}
