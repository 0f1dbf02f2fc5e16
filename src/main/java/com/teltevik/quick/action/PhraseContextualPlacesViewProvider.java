/*
 * Supplies the places view for the contextual popup, reporting the Places asset type.
 */
package com.teltevik.quick.action;

import android.content.Context;

import com.teltevik.AssetType;
import com.teltevik.contextual.TeltevikContextualPopupPlacesView;

/**
 * View provider for Places (venues) content
 */
public class PhraseContextualPlacesViewProvider extends PhraseContextualContentViewProvider {


    public PhraseContextualPlacesViewProvider(ContextualPopupCreationContext popupCreationContext, Context context) {
        super(popupCreationContext, context);
    }

    /**
     * Each call builds a new places view bound to the shared creation context, so repeated calls
     * give separate views.
     */
    @Override
    public ITeltevikPopupView getView() {
        TeltevikContextualPopupPlacesView popupPlacesView = new TeltevikContextualPopupPlacesView(context);
        popupPlacesView.setPopupCreationContext(popupCreationContext);
        return popupPlacesView;
    }

    /**
     * This type is how callers tell this provider apart from the animations and icons providers.
     */
    @Override
    public AssetType getAssetType() {
        return AssetType.Places;
    }
}
