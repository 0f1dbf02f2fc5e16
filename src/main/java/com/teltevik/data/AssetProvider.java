/*
 * Maps each asset provider to an integer code and back.
 */
package com.teltevik.data;

public enum AssetProvider {
    Unknown(-1),
    Teltevik(1),
    Giphy(4),
    Foursquare(5),
    Emoji(2);

    private final int mProviderCode;

    AssetProvider(int providerCode) {
        mProviderCode = providerCode;
    }

    public int getProviderCode() {
        return mProviderCode;
    }

    /**
     * Codes 0 and 3 and any unlisted value give Unknown, the same as -1. Each constant's own code
     * maps back to that constant, so getAssetProvider(Giphy.getProviderCode()) returns Giphy.
     */
    static public AssetProvider getAssetProvider(int providerCode) {
        AssetProvider res;

        switch (providerCode) {
            case -1:
                res = Unknown;
                break;
            case 0:
                res = Unknown;
                break;
            case 1:
                res = Teltevik;
                break;
            case 2:
                res = Emoji;
                break;
            case 3:
                res = Unknown;
                break;
            case 4:
                res = Giphy;
                break;
            case 5:
                res = Foursquare;
                break;
            default:
                res = Unknown;
        }

        return res;
    }

    /**
     * Only Emoji returns true, and AssetId.isEmoji relies on this.
     */
    public boolean providesEmojis() {
        return this == Emoji;
    }

}
