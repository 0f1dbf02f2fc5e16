/*
 * Holds the emoticon configuration parsed from JSON and answers per-asset questions: whether an id
 * falls in the emoji range and whether it is animated or locked.
 */
package com.teltevik.service.configuration;

import com.teltevik.data.EmojiHashSet;
import com.teltevik.service.utils.TeltevikGsonProvider;

import java.util.HashSet;
import java.util.Map;

public class EmoticonsConfiguration {
    public Map<Long, String> iconIdsToEmojiUnicodes;
    public HashSet<Long> animatedIcons;
    public HashSet<Long> lockedIcons;

    public String type;

    public long emojiMinIndex = 1000;
    public long emojiMaxIndex = 2999;

    public EmojiHashSet emojiHashSet; //holds the emojis for decoding

    public boolean isEmoji(Long assetId) {
        // Inclusive bounds: with the defaults 2999 is emoji and 3000 is not. A null id throws on
        // unboxing.
        return assetId >= emojiMinIndex && assetId <= emojiMaxIndex;
    }

    public boolean isAnimated(Long assetId) {
        // A missing set means no asset is animated, rather than an error.
        return animatedIcons != null && animatedIcons.contains(assetId);
    }

    public boolean isLocked(Long assetId) {
        return lockedIcons != null && lockedIcons.contains(assetId);
    }

    public static EmoticonsConfiguration parseFromJson(String content) {
        return TeltevikGsonProvider.getGson().fromJson(content, EmoticonsConfiguration.class);
    }

}
