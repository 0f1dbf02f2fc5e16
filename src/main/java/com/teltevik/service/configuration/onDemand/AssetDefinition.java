package com.teltevik.service.configuration.onDemand;

import android.annotation.SuppressLint;

import java.util.LinkedHashMap;
import java.util.Locale;

public class AssetDefinition extends LinkedHashMap<String, SuperCategory> {
    @SuppressLint("UseSparseArrays")
    public AssetDefinition(){
        super();
    }

    /**
     * Get the super category mapping for the given name
     *
     * @param tag
     * @return the matching super category or null if not found
     */
    public SuperCategory getMappingForSuperCategory(String tag) {
        // Exact key wins; the US-locale lowercase key is only a fallback. A null tag throws once
        // the exact lookup misses.
        SuperCategory mapping = get(tag);
        if (mapping == null) {
            mapping = get(tag.toLowerCase(Locale.US));
        }
        return mapping;
    }

}
