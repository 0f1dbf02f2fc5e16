/*
 * Holds a Foursquare place asset with an icon stored as URL prefix and suffix, plus a flag saying
 * whether the icon is a generic category icon. It can be created from parsed venue data or rebuilt
 * from a predefined URI whose query parameters carry the icon parts. enrichDetails fetches the
 * same venue by id through a new FoursquareAssetInfoBuilder and fills only the fields that are
 * still missing, while keeping change notifications on hold during the merge. getImageUrl joins
 * the prefix and suffix with a size token chosen from the icon kind and the requested dimensions.
 */
package com.teltevik.data;

import android.net.Uri;
import android.text.TextUtils;

import com.teltevik.service.configuration.PlacesAssetMetaData;
import com.teltevik.service.utils.TeltevikAction;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public class FoursquarePlacesAssetInfo extends TeltevikPlaceAssetInfo {
    /**
     * The prefix and suffix are joined around a size token in getImageUrl; if either is empty, no
     * image URL is produced.
     */
    String venueIconUrlPrefix;
    String venueIconUrlSuffix;
    boolean isCategoryIcon;
    /**
     * Set by enrichDetails and cleared by its callback, so it is non-null only while an enrichment
     * request is in flight.
     */
    FoursquareAssetInfoBuilder enrichedDetailsInfoBuilder;

    public FoursquarePlacesAssetInfo(final PlacesAssetMetaData data, final String urlPrefix, final String urlSuffix, final boolean isCategoryIcon) {
        super(data);
        this.venueIconUrlPrefix = urlPrefix;
        this.venueIconUrlSuffix = urlSuffix;
        this.isCategoryIcon = isCategoryIcon;
    }

    protected FoursquarePlacesAssetInfo(final AssetId assetId, final Uri predefinedAssetUri, final TeltevikPrivateConfig config) {
        super(assetId, predefinedAssetUri, config);

        // Query parameter keys come from the private config. Boolean.parseBoolean returns false
        // for a missing parameter, so a URI without the flag gives a non-category icon.
        final String categoryIcon = predefinedAssetUri.getQueryParameter(config.isCategoryIconUrlEncodingKey);
        this.venueIconUrlPrefix = predefinedAssetUri.getQueryParameter(config.prefixUrlEncodingKey);
        this.venueIconUrlSuffix = predefinedAssetUri.getQueryParameter(config.suffixUrlEncodingKey);
        this.isCategoryIcon = Boolean.parseBoolean(categoryIcon);
    }

    @Override
    public Uri.Builder appendUrlEncodingPath(Uri.Builder initialUriBuilder, TeltevikPrivateConfig config) {
        final Uri.Builder appendedUriBuilder = super.appendUrlEncodingPath(initialUriBuilder, config);
        final TeltevikPrivateConfig privateConfig = TeltevikStatics.getPrivateConfig();

        if (privateConfig.placesUrlEncodingAuthority.equalsIgnoreCase("foursquare.com") ||
                privateConfig.placesUrlEncodingAuthority.equalsIgnoreCase("www.foursquare.com")) {
            return appendedUriBuilder.appendPath(getId().id);
        }

        return appendedUriBuilder;
    }

    @Override
    public Uri.Builder appendAssetSpecificParams(Uri.Builder builder, TeltevikPrivateConfig config) {
        builder = super.appendAssetSpecificParams(builder, config);

        return builder;
    }

    public void enrichDetails() {
        // A fresh builder is created per call and kept in the field so cancelDetailsEnrichment can
        // reach it.
        enrichedDetailsInfoBuilder = new FoursquareAssetInfoBuilder(getId().assetType);
        final JsonObject searchTerms = new JsonObject();
        final JsonArray requestIds = new JsonArray();
        requestIds.add(new JsonPrimitive(getId().id));
        // Request shape is {"ids": [venueId]}, using the IDS key shared through IAssetInfoBuilder.
        searchTerms.add(IAssetInfoBuilder.IDS, requestIds);
        enrichedDetailsInfoBuilder.buildAssets(searchTerms, new TeltevikAction<List<TeltevikAssetInfoBase>>() {
            @Override
            public void call(final List<TeltevikAssetInfoBase> fetchedAssets) {
                // A merge happens only when exactly one asset comes back; an empty, null or larger
                // result leaves this asset unchanged.
                if (fetchedAssets != null && fetchedAssets.size() == 1) {
                    final FoursquarePlacesAssetInfo upToDateAsset = (FoursquarePlacesAssetInfo) fetchedAssets.get(0);
                    if (upToDateAsset == null) {
                        return;
                    }

                    // Every field update below happens between this hold and the release call at
                    // the end.
                    FoursquarePlacesAssetInfo.this.holdChangeNotifications();

                    // Handling the different icon types
                    if (TextUtils.isEmpty(FoursquarePlacesAssetInfo.this.venueIconUrlPrefix) ||
                            TextUtils.isEmpty(FoursquarePlacesAssetInfo.this.venueIconUrlSuffix)) {
                        // An icon missing either part is replaced wholesale by the fetched icon,
                        // including its category flag.
                        FoursquarePlacesAssetInfo.this.venueIconUrlPrefix = upToDateAsset.venueIconUrlPrefix;
                        FoursquarePlacesAssetInfo.this.venueIconUrlSuffix = upToDateAsset.venueIconUrlSuffix;
                        FoursquarePlacesAssetInfo.this.isCategoryIcon = upToDateAsset.isCategoryIcon;
                    } else if (FoursquarePlacesAssetInfo.this.isCategoryIcon && !upToDateAsset.isCategoryIcon) {
                        // A category icon is upgraded to a real photo, but a photo is never
                        // downgraded to a category icon.
                        FoursquarePlacesAssetInfo.this.venueIconUrlPrefix = upToDateAsset.venueIconUrlPrefix;
                        FoursquarePlacesAssetInfo.this.venueIconUrlSuffix = upToDateAsset.venueIconUrlSuffix;
                        FoursquarePlacesAssetInfo.this.isCategoryIcon = false;
                    }

                    // set what is missing
                    if ((FoursquarePlacesAssetInfo.this.getLongitude() == -360 || FoursquarePlacesAssetInfo.this.getLatitude() == -720) &&
                            upToDateAsset.getLongitude() != -360 && upToDateAsset.getLatitude() != -720) {
                        FoursquarePlacesAssetInfo.this.setLongitude(upToDateAsset.getLongitude());
                        FoursquarePlacesAssetInfo.this.setLatitude(upToDateAsset.getLatitude());
                    }

                    // Name, address, rating and signals are filled only when missing locally and
                    // present in the fetched copy; existing values are never overwritten.
                    if (TextUtils.isEmpty(FoursquarePlacesAssetInfo.this.getName()) && !TextUtils.isEmpty(upToDateAsset.getName())) {
                        FoursquarePlacesAssetInfo.this.setName(upToDateAsset.getName());
                    }

                    if (TextUtils.isEmpty(FoursquarePlacesAssetInfo.this.getAddress()) && !TextUtils.isEmpty(upToDateAsset.getAddress())) {
                        FoursquarePlacesAssetInfo.this.setAddress(upToDateAsset.getAddress());
                    }

                    if (FoursquarePlacesAssetInfo.this.getRating() == -1 && upToDateAsset.getRating() != -1) {
                        FoursquarePlacesAssetInfo.this.setRating(upToDateAsset.getRating());
                    }

                    if (FoursquarePlacesAssetInfo.this.getRatingSignals() == -1 && upToDateAsset.getRatingSignals() != -1) {
                        FoursquarePlacesAssetInfo.this.setRatingSignals(upToDateAsset.getRatingSignals());
                    }

                    FoursquarePlacesAssetInfo.this.releaseChangeNotifications();
                }

                // Cleared once the callback finishes, so a later cancel has nothing to cancel.
                enrichedDetailsInfoBuilder = null;
            }
        }, null);
    }

    public void cancelDetailsEnrichment() {
        // The field is read once into a local, so the null check and the cancel call use the same
        // reference even if the callback clears the field in between.
        final FoursquareAssetInfoBuilder builder = this.enrichedDetailsInfoBuilder;
        if (builder != null) {
            builder.cancelPendingRequests();
        }
    }

    @Override
    public String getImageUrl(int width, int height, AssetSizeClass assetSizeClass) {
        // Without both icon parts there is no usable URL.
        if (TextUtils.isEmpty(venueIconUrlPrefix) || TextUtils.isEmpty(venueIconUrlSuffix)) {
            return null;
        }

        if (isCategoryIcon) {
            // Category icons always use the "bg_88" token, whatever size is requested.
            return venueIconUrlPrefix + "bg_88" + venueIconUrlSuffix;
        } else {
            // Small size only when both sides are under 300. For example, 200x250 gives "100x100",
            // while 200x300 gives "300x300".
            final String size = width < 300 && height < 300 ? "100x100" : "300x300";
            return venueIconUrlPrefix + size + venueIconUrlSuffix;
        }
    }
}
