/*
 * Builds emoticon asset infos from numeric resource ids through TeltevikAssetInfoFactory. Each
 * web-request hook inherited from WebAssetInfoBuilderBase returns null here. The hooks for search
 * terms, extra request types and parsed responses also log an error when they are reached.
 */
package com.teltevik.data;

import android.support.annotation.NonNull;

import com.teltevik.AssetType;
import com.teltevik.Log;

import java.util.List;

import org.json.JSONObject;

/**
 * This class provides support for regular emoticons
 * 
 */
public class TeltevikEmoticonsAssetInfoBuilder extends WebAssetInfoBuilderBase implements
        IAssetInfoBuilder {

	/**
	 * The provider passed to the factory for every asset: Teltevik by default, Emoji when created
	 * through the emoji subclass.
	 */
	private AssetProvider assetProvider;
	@SuppressWarnings("unused")
	private static final String TAG = "TeltevikEmoticonsAssetInfoBuilder";

    public TeltevikEmoticonsAssetInfoBuilder(AssetType assetType) {
        this(AssetProvider.Teltevik, assetType);
	}

	protected TeltevikEmoticonsAssetInfoBuilder(AssetProvider assetProvider, AssetType assetType) {
        // The provider's string form doubles as the name handed to the base class.
        super(String.valueOf(assetProvider), assetType);
		this.assetProvider = assetProvider;
	}

	@Override
	protected TeltevikAssetInfoBase getAssetForResourceId(String id) {
		// The id must be a decimal integer string, or Integer.parseInt throws
		// NumberFormatException; no source phrase is passed, so the phrase argument is null.
		return TeltevikAssetInfoFactory.createTeltevikEmoticonAssetInfo(Integer.parseInt(id), assetProvider, null);
	}

    @Override
    protected String[] getExtraArrayElementNamesInJson() {
        return null;
    }

    @Override
    protected String getUrlForExtraRequestType(String requestIndicationField, String jsonName) {
        Log.e(true, TAG, "Received call to getUrlForExtraRequestType: " + jsonName);
        return null;
    }

    @Override
    protected List<TeltevikAssetInfoBase> parseExtraRequestTypeResponse(JSONObject json, String jsonName) {
        Log.e(true, TAG, "Received call to parseExtraRequestTypeResponse: " + jsonName);
        return null;
    }

    @Override
    protected String getUrlForResourceId(String id) {
        // Returns null with no log, so the base class gets no URL to fetch for a resource id.
        return null;
    }

    @Override
    protected String getUrlForSearchTerm(String term) {
        Log.e(true, TAG, "Received search term for Teltevik emoticons: " + term);
        return null;
    }

    @Override
    protected TeltevikAssetInfoBase parseResourceIdResponse(@NonNull JSONObject json) {
        Log.e(true, TAG, "Received parseResourceIdResponse for Teltevik emoticons: " + json);
        return null;
    }

    @Override
    protected List<TeltevikAssetInfoBase> parseTermSearchResponse(@NonNull JSONObject json) {
        Log.e(true, TAG, "Received search term response for Teltevik emoticons: " + json);
        return null;
    }
}
