/*
 * Identifies an asset by type, provider and string id, and keeps a numeric form of the id and a
 * family name beside them. Equality and hashing use only type, provider and id, so two instances
 * that differ only in family or intId are equal and hash alike.
 */
package com.teltevik.data;

import com.teltevik.AssetType;

public class AssetId {

    public static final String UNKNOWN = "Unknown";

    public final AssetType assetType;

    public final AssetProvider assetProvider;

    public int intId;

    public final String id;

    /**
     * the name of the group that the asset belongs to.
     */
    public final String family;

    /**
     * When idAsString does not parse as an integer, intId becomes -2. For example, "abc" gives -2
     * and "42" gives 42.
     */
    public AssetId(AssetType assetType, AssetProvider assetProvider, String imageFamily, String idAsString) {

        this.assetType = assetType;
        this.assetProvider = assetProvider;
        this.id = idAsString;
        try {
            this.intId = Integer.parseInt(idAsString);
        } catch (NumberFormatException nfe) {
            this.intId = -2;
        }
        this.family = imageFamily;
    }

    /**
     * id is the decimal text of pathAsId, so 7 gives "7". Such an instance equals one built from
     * the string "7" with the same type and provider.
     */
    public AssetId(AssetType assetType, AssetProvider assetProvider, String family, int pathAsId) {
        this.assetType = assetType;
        this.assetProvider = assetProvider;
        this.intId = pathAsId;
        this.id = Integer.toString(pathAsId);
        this.family = family;
    }

    @Override
    public boolean equals(Object other) {

        if (!(other instanceof AssetId)) {
            return false;
        }

        return this.equals((AssetId) other);
    }

    /**
     * A null argument gives false. family and intId are never compared.
     */
    public boolean equals(AssetId itemToCheck) {

        if (itemToCheck == null) {
            return false;
        }

        return this.id.equals(itemToCheck.id) && (this.assetProvider == itemToCheck.assetProvider) && (this.assetType == itemToCheck.assetType);
    }

    @Override
    public String toString() {
        return "Asset type: " + assetType + ". Asset provider: " + assetProvider + ". ID: " + id;
    }

    /**
     * Combines the same three fields that equals compares, so equal ids always produce the same
     * hash.
     */
    @Override
    public int hashCode() {
        int result = assetType.hashCode();
        result = 31 * result + id.hashCode();
        result = 31 * result + assetProvider.hashCode();
        return result;
    }

    /**
     * True only for Emoticons whose provider is Emoji, because providesEmojis holds for no other
     * provider.
     */
    public boolean isEmoji() {
        return assetType == AssetType.Emoticons && assetProvider.providesEmojis();
    }

    public boolean isViralLink() {
        // True only for Teltevik emoticons whose numeric id equals the configured viral link image
        // id.
        return assetType == AssetType.Emoticons && assetProvider == AssetProvider.Teltevik && intId == TeltevikPrivateConfig.getInstance().viralLinkImageId;
    }
}
