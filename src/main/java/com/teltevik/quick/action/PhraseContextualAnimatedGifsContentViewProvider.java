/*
 * Supplies the animated GIF grid view for the contextual popup, reporting the Animations asset
 * type.
 */
package com.teltevik.quick.action;

import android.content.Context;

import com.teltevik.AssetType;

/**
 * View provider for Animated gifs content
 */
public class PhraseContextualAnimatedGifsContentViewProvider extends PhraseContextualContentViewProvider {


    public PhraseContextualAnimatedGifsContentViewProvider(ContextualPopupCreationContext popupCreationContext, Context context) {
        super(popupCreationContext, context);
    }

    /**
     * Each call builds a new grid view bound to the shared creation context, so repeated calls
     * give separate views.
     */
    @Override
    public ITeltevikPopupView getView() {
        TeltevikContextualAnimatedGifGridView teltevikAnimatedGifGridView = new TeltevikContextualAnimatedGifGridView(context);
        teltevikAnimatedGifGridView.setPopupCreationContext(popupCreationContext);
        return teltevikAnimatedGifGridView;
    }

    /**
     * This type is how callers tell this provider apart from the icons and places providers.
     */
    @Override
    public AssetType getAssetType() {
        return AssetType.Animations;
    }
}
