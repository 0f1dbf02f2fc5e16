/*
 * Specializes the phrase asset info builder base for animations. The constructor passes the
 * phrase's provider-to-asset-id map to the base class, and the overrides report the Animations
 * type along with a fixed builder list holding a single Giphy builder configured for animations.
 */
package com.teltevik.data;

import android.support.annotation.NonNull;

import com.teltevik.AssetType;
import com.google.gson.JsonElement;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AnimatedGifPhraseAssetInfoBuilder extends PhraseAssetInfoBuilderBase {
    /**
     * Shared by every instance and filled once in the static initializer, so all animation
     * builders return the same list object.
     */
    private static final List<IAssetInfoBuilder> allAssetInfoBuilders;

    static {
        allAssetInfoBuilders = new LinkedList<IAssetInfoBuilder>();
        allAssetInfoBuilders.add(new GiphyAssetInfoBuilder(AssetType.Animations));
    }
    @Override
    protected List<IAssetInfoBuilder> getAssetInfoBuilders() {
        return allAssetInfoBuilders;
    }

    public AnimatedGifPhraseAssetInfoBuilder(@NonNull Map<String, JsonElement> animationsProviderToAssetId) {
        super(animationsProviderToAssetId);
    }

    @Override
    protected AssetType getAssetType() {
        return AssetType.Animations;
    }
}
