/*
 * Pairs a codepoint sequence with its AssetId for lookup in EmojiHashSet.
 */
package com.teltevik.data;

public class EmojiDescriptor {
    public int[] codepoints;
    public AssetId id;

    public EmojiDescriptor(int[] codepoints, AssetId id) {
        this.codepoints = codepoints;
        this.id = id;
    }
}
