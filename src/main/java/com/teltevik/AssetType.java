/*
 * Maps each asset kind to an integer code and resolves codes or names back to constants. Code
 * lookup never throws, since any unmatched code gives Unknown. Name lookup throws
 * NullPointerException on null or empty text and IllegalArgumentException on text that matches no
 * name.
 */
package com.teltevik;

import android.text.TextUtils;

public enum AssetType {

	Unknown(-1),

	Emoticons(1),

	Emoji(11),
	
	Stickers(4),

	Animations(2),

	Image(7),

	Video(5),

	Music(6),

	Places(3),
	
	Settings(8);

	private final int mAssetCode;

	private AssetType(int assetCode) {
		mAssetCode = assetCode;
	}

	public int getAssetCode() {
		return mAssetCode;
	}

	/**
	 * Codes 0, 9, 10, Unknown's own -1 and any other unlisted value all resolve to Unknown, while
	 * Emoji's 11 is matched explicitly, e.g. getAssetType(11) returns Emoji.
	 */
	public static AssetType getAssetType(int code) {
		AssetType assetType = Unknown;
		switch (code) {
		case 0:
			assetType = Unknown;
			break;
		case 1:
			assetType = Emoticons;
			break;
		case 2:
			assetType = Animations;
			break;
		case 3:
			assetType = Places;
			break;
		case 4:
			assetType = Stickers;
			break;
		case 5:
			assetType = Video;
			break;
		case 6:
			assetType = Music;
			break;
		case 7:
			assetType = Image;
			break;
		case 8:
			assetType = Settings;
			break;
		case 9:
			assetType = Unknown;
			break;
		case 10:
			assetType = Unknown;
			break;
		case 11:
			assetType = Emoji;
			break;
		default:
			assetType = Unknown;
			break;
		}
		return assetType;
	}

	/**
	 * Names are compared ignoring case, so "STICKERS" gives Stickers. "Unknown" is not in the
	 * chain, so it throws IllegalArgumentException like any other unmatched text.
	 */
	public static AssetType getAssetType(String assetType) {
		if (TextUtils.isEmpty(assetType)) {
			throw new NullPointerException("");
		}
		AssetType assetTypeResult = null;

		if (Emoji.name().equalsIgnoreCase(assetType)) {
			assetTypeResult = Emoji;
		} else if (Emoticons.name().equalsIgnoreCase(assetType)) {
			assetTypeResult = Emoticons;
		} else if (Animations.name().equalsIgnoreCase(assetType)) {
			assetTypeResult = Animations;
		} else if (Places.name().equalsIgnoreCase(assetType)) {
			assetTypeResult = Places;
		} else if (Stickers.name().equalsIgnoreCase(assetType)) {
			assetTypeResult = Stickers;
		} else if (Video.name().equalsIgnoreCase(assetType)) {
			assetTypeResult = Video;
		} else if (Music.name().equalsIgnoreCase(assetType)) {
			assetTypeResult = Music;
		} else if (Image.name().equalsIgnoreCase(assetType)) {
			assetTypeResult = Image;
		} else if (Settings.name().equalsIgnoreCase(assetType)) {
			assetTypeResult = Settings;
		} else {
			throw new IllegalArgumentException(assetType);
		}

		return assetTypeResult;
	}
}
