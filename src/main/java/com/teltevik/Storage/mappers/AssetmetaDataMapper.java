/*
 * Converts asset metadata between the domain AssetMetaData and its AssetsMetaDataDbModel row,
 * using one shared mapper that getInstance creates on first use. fromDao rebuilds the AssetId from
 * the stored type code and provider code, and marks the result as loaded from the database. toDao
 * flattens the AssetId back into those codes and stores null flags as false.
 */
package com.teltevik.Storage.mappers;

import com.teltevik.AssetType;
import com.teltevik.Storage.assets.AssetsMetaDataDbModel;
import com.teltevik.data.AssetId;
import com.teltevik.data.AssetProvider;
import com.teltevik.service.configuration.AssetMetaData;

public class AssetmetaDataMapper extends Mapper<AssetMetaData,AssetsMetaDataDbModel> {

    /**
     * Shared mapper, created on the first getInstance call.
     */
    private static AssetmetaDataMapper instance;

    public static AssetmetaDataMapper getInstance(){
        if(instance == null){
            instance = new AssetmetaDataMapper();
        }

        return instance;
    }

    @Override
    public AssetMetaData fromDao(AssetsMetaDataDbModel model) {
        // The third AssetId argument is always the text "Unknown". The other three come from the
        // row's type code, provider code and asset id.
        AssetMetaData assetMetaData = new AssetMetaData(new AssetId(AssetType.getAssetType(model.assetType)
                , AssetProvider.getAssetProvider(model.providerId), "Unknown", model.assetId));

        assetMetaData.isAnimated = model.isAnimated;
        assetMetaData.isLocked = model.isLocked;
        assetMetaData.emojiUnicode = model.emojiUnicode;
        // Runs after emojiUnicode is copied from the row, so any use it makes of that field sees
        // the stored value.
        assetMetaData.extractUnicodeRepresentation();
        assetMetaData.extraData = model.extraData;
        assetMetaData.externalApp = model.externalApp;
        assetMetaData.externalLink = model.externalLink;
        // Marks this object as built from a stored row.
        assetMetaData.fromDb = true;

        return assetMetaData;
    }

    @Override
    public AssetsMetaDataDbModel toDao(AssetMetaData domainModel) {
        AssetsMetaDataDbModel model = new AssetsMetaDataDbModel();

        // assetIdObject, its assetType and its assetProvider must be non-null. The AssetId's third
        // value is not written, so a round trip through fromDao replaces it with "Unknown".
        model.assetId = domainModel.assetIdObject.id;
        model.assetType = domainModel.assetIdObject.assetType.getAssetCode();

        // Null flags are stored as false, so a round trip turns null into false.
        if(domainModel.isAnimated == null) {
            model.isAnimated = false;
        } else {
            model.isAnimated = domainModel.isAnimated;
        }

        if (domainModel.isLocked == null) {
            model.isLocked = false;
        } else {
            model.isLocked = domainModel.isLocked;
        }

        model.emojiUnicode = domainModel.emojiUnicode;

        model.extraData = domainModel.extraData;
        model.providerId = domainModel.assetIdObject.assetProvider.getProviderCode();

        model.externalApp = domainModel.externalApp;
        model.externalLink = domainModel.externalLink;

        return model;
    }
}
