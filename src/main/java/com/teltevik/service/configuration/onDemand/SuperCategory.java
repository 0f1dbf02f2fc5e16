package com.teltevik.service.configuration.onDemand;

import android.annotation.SuppressLint;

import java.util.LinkedHashMap;
import java.util.Locale;

public class SuperCategory {
    public int order;
    public String icon_name;
    public LinkedHashMap<String, Pack> packs = new LinkedHashMap<>();

    @SuppressLint("UseSparseArrays")
    public SuperCategory() {
    }

    /**
     * Get the pack for the given name
     *
     * @param assetId
     * @return the matching pack or null if not found
     */
    public Pack getPack(String assetId) {
        // packs can still be null if deserialization sets it, despite the initializer.
        if (packs == null) {
            return null;
        }
        // Exact id first, then the US-locale lowercase id.
        Pack mapping = packs.get(assetId);
        if (mapping == null) {
            mapping = packs.get(assetId.toLowerCase(Locale.US));
        }
        return mapping;
    }
}
