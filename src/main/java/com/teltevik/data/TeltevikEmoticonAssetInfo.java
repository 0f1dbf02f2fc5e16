/*
 * Describes a static or animated emoticon asset for URL building and cache sizing. getImageUrl
 * joins a base URL, chosen by size class, with the asset id and a .png or .gif extension. The
 * cache maximum dimensions and the URL-encoding parts come straight from TeltevikPrivateConfig.
 * Small emoji get their own base URL and cache size when useSmallEmoji is set.
 */
package com.teltevik.data;

import android.net.Uri;

import com.teltevik.Log;
import com.teltevik.service.configuration.AssetMetaData;

/**
 * This class provides support for regular emoticons
 * 
 */
public class TeltevikEmoticonAssetInfo extends TeltevikAssetInfoBase {

	private static final String EXTENSION = ".png";
	private static final String ANIMATED_EXTENSION = ".gif";
	private static final String TAG = "TeltevikEmoticonAssetInfo";

	public TeltevikEmoticonAssetInfo(AssetMetaData sourceAsset, Phrase sourcePhrase) {
		super(sourceAsset, sourcePhrase);
	}

	@Override
	public String getImageUrl(int width, int height, AssetSizeClass assetSize) {
		final TeltevikPrivateConfig config = TeltevikPrivateConfig.getInstance();
		// For example, id 12 gives "/12.gif" when animated and "/12.png" otherwise.
		String part = "/" + getId().id + (isAnimated() ? ANIMATED_EXTENSION : EXTENSION);
		String base = config.assetsUrl;

        // Small and Sticker keep assetsUrl; Emoticon keeps it too unless this is an emoji with
        // useSmallEmoji on; an unhandled class is logged and still falls back to assetsUrl.
        switch (assetSize) {
            case Small:
            case Sticker:
                //base is already set, so the default branch is not entered
                break;
            case Big:
                base = config.bigIconsUrl;
                break;
            case Banner:
                base = config.bannerUrl;
                break;
            case Emoticon:
                if (this.isEmoji() && config.useSmallEmoji) {
                    base = config.emojiUrl;
                }
                break;
            default:
                Log.e(true, TAG, "unknown asset size class: " + assetSize);
        }
		return base + part;
	}

	@Override
	public int getMaxWidthForImageCache(int width) {
		final TeltevikPrivateConfig config = TeltevikPrivateConfig.getInstance();
		// The width argument is ignored: small emoji are cached at the small icon width and
		// everything else at maxIconSize; the height method below works the same way.
		return this.isEmoji() && config.useSmallEmoji ? config.smallIconTextWidth : config.maxIconSize;

	}

	@Override
	public int getMaxHeightForImageCache(int height) {
		final TeltevikPrivateConfig config = TeltevikPrivateConfig.getInstance();
		return this.isEmoji() && config.useSmallEmoji ? config.smallIconTextHeight : config.maxIconSize;
	}

    @Override
    public String getUnicodeToReplaceText() {
        String unicodeRepresentation = getUnicodeRepresentation();
        // Falls back to the base class default when no unicode representation is set.
        if (unicodeRepresentation == null) {
            return DEFAULT_UNICODE_REPRESENTATION;
        }
        return unicodeRepresentation;
    }

    @Override
    public String getUrlEncodingScheme(TeltevikPrivateConfig config) {
        return config.emoticonsUrlEncodingScheme;
    }

    @Override
    public String getUrlEncodingAuthority(TeltevikPrivateConfig config) {
        return config.emoticonsUrlEncodingAuthority;
    }

    @Override
    public Uri.Builder appendUrlEncodingPath(Uri.Builder uriBuilder, TeltevikPrivateConfig config) {
        return uriBuilder.appendPath(config.emoticonsUrlEncodingPath);
    }

    @Override
    public Uri.Builder appendAssetSpecificParams(Uri.Builder uriBuilder, TeltevikPrivateConfig config) {
        // Emoticons add no extra query parameters, so the builder is returned untouched.
        return uriBuilder;
    }

}
