/*
 * Holds one commercial phrase as built by CommercialPhrasesParser from the phrases map: the phrase
 * text, the asset id, its converted asset type and the provider. Values are set only through the
 * constructor and read through getters; the empty constructor leaves all four null.
 */
package com.teltevik.service.configuration;

import com.teltevik.AssetType;

public class CommercialPhrase {
    private String phrase;
    private String asserId;
    private AssetType assetType;
    private String provider;

    public CommercialPhrase(){

    }

    public CommercialPhrase(String phrase, String assetId, AssetType assetType, String provider){
        this.phrase = phrase;
        this.asserId = assetId;
        this.assetType = assetType;
        this.provider = provider;
    }

    public String getPhrase() {
        return phrase;
    }

    public String getAsserId() {
        return asserId;
    }

    public AssetType getAssetType() {
        return assetType;
    }

    public String getProvider() {
        return provider;
    }
}
