package com.teltevik.service.configuration.onDemand;

import android.annotation.SuppressLint;

import com.teltevik.AssetType;

import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Maps asset type names to definitions; a key may be the enum's exact name or its lowercase form.
 */
public class OnDemandConfiguration extends LinkedHashMap<String, AssetDefinition> {
    @SuppressLint("UseSparseArrays")
    public OnDemandConfiguration(){
        super();
    }

    /**
     * Get the asset definition for the given asset type
     *
     * @param assetType
     * @return the matching asset definition or null if not found
     */
    public AssetDefinition getMappingForAssetType(AssetType assetType) {
        // The exact enum name wins over the lowercase key when both exist.
        AssetDefinition assetDefinition = get(assetType.name());
        if (assetDefinition == null) {
            assetDefinition = get(assetType.name().toLowerCase(Locale.US));
        }
        return assetDefinition;
    }

    /**
     * Remove a AssetType mapping from this configuration
     *
     * @param assetType the AssetType to remove
     * @return true if an AssetType was removed or false if not
     */
    public boolean removeMappingForAssetType(AssetType assetType) {
        // Removes one entry only: if the exact-name key exists, a lowercase duplicate stays in the
        // map.
        AssetDefinition assetDefinition = remove(assetType.name());
        if (assetDefinition == null) assetDefinition = remove(assetType.name().toLowerCase(Locale.US));
        return assetDefinition != null;
    }
}
