/*
 * Writes the type and provider from an AssetId into a property object as asset_type and
 * provider_name strings; ContextualEventReporter calls it for selected and sent events.
 */
package com.teltevik.analytics;

import com.teltevik.AssetType;
import com.teltevik.analytics.models.EasyJSONObject;
import com.teltevik.data.AssetId;
import com.teltevik.data.AssetProvider;

public class EventReporterCommonMedhods {
    public static void addAssetTypeAndProvider(final AssetId assetId, final EasyJSONObject props) {
        AssetType assetType = assetId.assetType;
        AssetProvider assetProvider = assetId.assetProvider;

        props.put("asset_type", assetType.toString());
        props.put("provider_name", assetProvider.toString());
    }

}
