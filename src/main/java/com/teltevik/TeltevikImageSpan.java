/*
 * Wraps a drawable in a standard image span and returns, through the replacement-span interface,
 * the phrase and icon it was built with plus metadata.
 */
package com.teltevik;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.teltevik.data.TeltevikAssetInfoBase;
import com.teltevik.data.Phrase;

/**
 * A span which replaces a phrase with an icon and also keeps the icon data.
 */
public class TeltevikImageSpan extends ImageSpan implements ITeltevikReplacementSpan {

    private TeltevikAssetInfoBase icon;
    private Phrase phrase;
    private ImageSpanMetadata metadata;

    public TeltevikImageSpan(Drawable drawable, Phrase phrase, TeltevikAssetInfoBase icon, IconSelectionOrigin iconSelectionOrigin) {
        super(drawable);
        this.icon = icon;
        this.phrase = phrase;
        // Metadata is built once from the icon and the selection origin; the origin is kept only
        // inside this metadata object.
        this.metadata = new ImageSpanMetadata(icon, iconSelectionOrigin);
    }

    @Override
    public Phrase getPhrase() {
        return phrase;
    }

    @Override
    public TeltevikAssetInfoBase getIcon() {
        return icon;
    }

    @Override
    public ImageSpanMetadata getImageSpanMetadata() {
        return metadata;
    }
}
