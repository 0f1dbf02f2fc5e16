package com.teltevik.data;

/**
 * Semantic size classes of assets.
 */
public enum AssetSizeClass {
    /**
     * Declaration order fixes ordinal values, so reordering changes ordinal() and compareTo
     * results.
     */
    Emoticon, Big, Small, Banner, Sticker
}
