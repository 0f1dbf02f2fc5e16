package com.teltevik.service.configuration;

import com.teltevik.Log;
import com.teltevik.data.AssetId;

/**
 * Metadata for one asset. Identity comes only from assetIdObject, which must be non-null for
 * equals and hashCode.
 */
public class AssetMetaData {
    private final static String TAG = "TeltevikAssetMetaData";

    public AssetId assetIdObject;

    public Boolean isLocked;
    public Boolean isAnimated;

    public boolean fromDb;

    public String externalLink;
    public String externalApp;
    public String extraData;

    public String mExternalWebsite;

    public String mExternalActivityPackage;

    public String emojiUnicode;

    public int[] codepointsRepresentation;


    public AssetMetaData(AssetId assetId) {
        assetIdObject = assetId;
    }

    /**
     * Equality relies on the equality of the contained asset id object
     *
     * @param o (the other object for comparison)
     * @return true if equal, false if not.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Subclasses count as comparable, because the check uses instanceof.
        if (o == null || !(o instanceof AssetMetaData)) return false;

        AssetMetaData that = (AssetMetaData) o;

        return assetIdObject.equals(that.assetIdObject);

    }

    /**
     * hash code relies on the hash code of the contained asset id object
     *
     * @return int hash code
     */
    @Override
    public int hashCode() {
        return assetIdObject.hashCode();
    }

    public boolean isEmoji() {
        return assetIdObject.isEmoji();
    }

    /**
     * Turns a "-"-separated hex string into code points, e.g. "1f600-1f3fb" gives {0x1F600,
     * 0x1F3FB}. Leaves the array untouched when emojiUnicode is null.
     */
    public void extractUnicodeRepresentation() {
        if (emojiUnicode != null) {
            String[] split = emojiUnicode.split("-");
            int codePointsLength = split.length;
            codepointsRepresentation = new int[codePointsLength];
            // Only strings made of dashes alone, such as "-", split into nothing. An empty array
            // is kept in that case.
            if (codePointsLength == 0) {
                Log.e(true, TAG, "unable to split emoji Unicode by '-', check if value is valid:" + emojiUnicode);
                return;
            }
            for (int i = 0; i < codePointsLength; i++) {
                String current = split[i];
                // A part that is not hex throws NumberFormatException, leaving later entries at 0.
                codepointsRepresentation[i] = Integer.parseInt(current, 16);
            }
        }
    }

    public boolean isViralLink() {
        return assetIdObject.isViralLink();
    }
}
