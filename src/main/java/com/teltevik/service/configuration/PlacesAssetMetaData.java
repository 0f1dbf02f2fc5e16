/*
 * Metadata for a single place, with its name, address, coordinates and rating, identified by an
 * AssetId whose type is always AssetType.Places.
 */
package com.teltevik.service.configuration;

import com.teltevik.AssetType;
import com.teltevik.data.AssetId;
import com.teltevik.data.AssetProvider;

/**
 * describes a place asset
 */
public class PlacesAssetMetaData extends AssetMetaData {
    public String address;
    public String name;
    public float longitude;
    public float latitude;
    public float rating;
    public int ratingSignals;


    public PlacesAssetMetaData(String resourceIdentifier, AssetProvider assetProvider, String language, String name,
                               String address, float longitude, float latitude, float rating, int ratingSignals) {
        // The AssetId takes the provider, language and resource identifier in a different order
        // from this constructor's parameters.
        super(new AssetId(AssetType.Places, assetProvider, language, resourceIdentifier));
        this.name = name;
        this.address = address;
        this.longitude = longitude;
        this.latitude = latitude;
        this.rating = rating;
        this.ratingSignals = ratingSignals;
    }
}
