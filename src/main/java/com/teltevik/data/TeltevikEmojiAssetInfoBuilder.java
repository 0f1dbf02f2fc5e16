/*
 * Reuses the emoticon asset info builder unchanged and only fixes its asset provider to Emoji for
 * the given asset type.
 */
package com.teltevik.data;

import com.teltevik.AssetType;

/**
 * This class provides support for emojis
 *
 */
public class TeltevikEmojiAssetInfoBuilder extends TeltevikEmoticonsAssetInfoBuilder {


    @SuppressWarnings("unused")
	private static final String TAG = "TeltevikEmojiAssetInfoBuilder";

    public TeltevikEmojiAssetInfoBuilder(AssetType assetType) {
        super(AssetProvider.Emoji, assetType);
    }

}
