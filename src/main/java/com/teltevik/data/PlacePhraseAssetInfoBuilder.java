/*
 * Asset builder for places: it reads the info's places map and sends the providers it contains to
 * the builder list, whose only entry is a Foursquare builder shared by every instance.
 */
package com.teltevik.data;

import android.support.annotation.NonNull;

import com.teltevik.AssetType;
import com.google.gson.JsonElement;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PlacePhraseAssetInfoBuilder extends PhraseAssetInfoBuilderBase {
	private static final List<IAssetInfoBuilder> allAssetInfoBuilders = new LinkedList<IAssetInfoBuilder>();
	static {
		allAssetInfoBuilders.add(new FoursquareAssetInfoBuilder(AssetType.Places));
	}

	@Override
	protected List<IAssetInfoBuilder> getAssetInfoBuilders() {
		return allAssetInfoBuilders;
	}

	public PlacePhraseAssetInfoBuilder(@NonNull Map<String, JsonElement> providerNameToResourceIdsMap) {
		super(providerNameToResourceIdsMap);
	}

	@Override
	protected AssetType getAssetType() {
		return AssetType.Places;
	}

}
