/*
 * Contract for provider-specific asset builders: buildAssets takes JSON parameters keyed by IDS or
 * SEARCH and delivers the built list through an asynchronous callback; cancelPendingRequests stops
 * outstanding work.
 */
package com.teltevik.data;

import com.teltevik.AssetType;
import com.teltevik.service.utils.TeltevikAction;
import com.google.gson.JsonElement;

import java.util.List;

public interface IAssetInfoBuilder {
    public static final String IDS = "ids";
    public static final String SEARCH = "search";

    public void buildAssets(final JsonElement parameters, final TeltevikAction<List<TeltevikAssetInfoBase>> callback, final String teltevikUrl);
    public boolean canBuild(final String assetTypeString);
    public AssetType getAssetType();
    public void cancelPendingRequests();
}
