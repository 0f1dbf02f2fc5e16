/*
 * Static helpers that build asset info objects. createAssetInfo dispatches on type. Emoticons and
 * Emoji parse the id as an integer and produce an emoticon info. Animations produce an animated
 * info. Places and any other type are logged and give null. The emoticon path takes its lock and
 * animation flags from the in-memory emoticons configuration, while the animated path marks the
 * asset animated. The places helper builds a Foursquare places info from explicit coordinates and
 * links.
 */
package com.teltevik.data;

import android.text.TextUtils;

import com.teltevik.AssetType;
import com.teltevik.Log;
import com.teltevik.service.configuration.AssetMetaData;
import com.teltevik.service.configuration.PlacesAssetMetaData;

public class TeltevikAssetInfoFactory
{
	private static final String TAG = "TeltevikAssetInfoFactory";

	public static TeltevikAssetInfoBase createAssetInfo(AssetType type, AssetProvider provider, String id,
			String displayKey)
	{
		TeltevikAssetInfoBase assetInfo = null;
		if (type == AssetType.Emoticons || type == AssetType.Emoji)
		{
			// Integer.parseInt throws NumberFormatException for a non-numeric id, and nothing here
			// catches it.
			assetInfo = createTeltevikEmoticonAssetInfo(Integer.parseInt(id), provider, displayKey);
		}
		else if (type == AssetType.Animations)
		{
			assetInfo = createTeltevikAnimatedAssetInfo(id, provider);
		}
		else if (type == AssetType.Places)
		{
			Log.e(true, TAG, "Unsupported asset type: " + type);
		}
		else
		{
			Log.e(true, TAG, "Unsupported asset type: " + type);
		}
		return assetInfo;
	}

	public static TeltevikAssetInfoBase createTeltevikEmoticonAssetInfo(int assetId, AssetProvider provider,
			String displayKey)
	{
		// A missing or Unknown provider becomes Teltevik, or Emoji when the in-memory config marks
		// the id as emoji.
		if (provider == null || provider == AssetProvider.Unknown)
		{
			provider = AssetProvider.Teltevik;

			if (InMemoryEmoticonsConfiguration.getInstance().isEmoji(assetId))
			{
				provider = AssetProvider.Emoji;
			}

		}

		// A null or empty display key is replaced by the provider's name, e.g. Teltevik after the
		// defaulting above.
		if (TextUtils.isEmpty(displayKey))
		{
			displayKey = provider.name();
		}
		// Both Emoticons and Emoji requests are stored with the Emoticons type in the id.
		AssetId assetIdObject = new AssetId(AssetType.Emoticons, provider, displayKey, assetId);
		AssetMetaData teltevikAssetMetaData = new AssetMetaData(assetIdObject);

		InMemoryEmoticonsConfiguration configuration = InMemoryEmoticonsConfiguration.getInstance();
		teltevikAssetMetaData.isLocked = configuration.isLocked(assetId, provider);
		teltevikAssetMetaData.isAnimated = configuration.isAnimated(assetId, provider);

		TeltevikAssetInfoBase assetInfo = new TeltevikEmoticonAssetInfo(teltevikAssetMetaData, null);

		return assetInfo;
	}

	public static TeltevikAnimatedAssetInfo createTeltevikAnimatedAssetInfo(String assetId, AssetProvider provider)
	{
		// The provider's name() becomes the display key, so provider must be non-null here.
		AssetId assetIdObject = new AssetId(AssetType.Animations, provider, provider.name(), assetId);
		AssetMetaData teltevikAssetMetaData = new AssetMetaData(assetIdObject);

		// Preset to true so the base class's isAnimated never needs to query the repository for
		// this asset.
		teltevikAssetMetaData.isAnimated = true;
		return new TeltevikAnimatedAssetInfo(teltevikAssetMetaData);
	}

	public static FoursquarePlacesAssetInfo createTeltevikFoursquarePlacesAssetInfo(String assetId,
			AssetProvider provider, String family, String displayKey, float latitude, float longitude, float exactness,
			int textualDistance, String externalWebsite, String externalActivityPackage, boolean isViralLink)
	{
		// The provider's name is passed alongside the provider, and the external website, activity
		// package and viral-link flag go to the asset info itself rather than the metadata.
		PlacesAssetMetaData teltevikPlacesAssetMetaData = new PlacesAssetMetaData(assetId, provider, provider.name(),
				family, displayKey, latitude, longitude, exactness, textualDistance);

		return new FoursquarePlacesAssetInfo(teltevikPlacesAssetMetaData, externalWebsite, externalActivityPackage,
				isViralLink);
	}
}
