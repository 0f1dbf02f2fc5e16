/*
 * Maps PrimaryPhraseInfo to and from its row, turning AssetType and AssetProvider into their
 * stored codes and back. The private constructor means getInstance's lazily created object is the
 * only mapper of this kind.
 */
package com.teltevik.Storage.mappers;

import com.teltevik.AssetType;
import com.teltevik.Storage.phrase.PrimaryPhraseDbModel;
import com.teltevik.data.AssetProvider;
import com.teltevik.service.configuration.PrimaryPhraseInfo;

public class PrimaryPhraseMapper extends Mapper<PrimaryPhraseInfo, PrimaryPhraseDbModel> {

    private static PrimaryPhraseMapper instance;

    private PrimaryPhraseMapper() {
    }

    public static PrimaryPhraseMapper getInstance() {
        if (instance == null) {
            instance = new PrimaryPhraseMapper();
        }
        return instance;
    }

    @Override
    public PrimaryPhraseInfo fromDao(PrimaryPhraseDbModel model) {

        PrimaryPhraseInfo info = new PrimaryPhraseInfo();

        // Codes are resolved through AssetType.getAssetType and AssetProvider.getAssetProvider,
        // the reverse of toDao's getAssetCode and getProviderCode.
        info.type = AssetType.getAssetType(model.assetType);
        info.assetId = model.assetId;
        info.language = model.language;
        info.primaryPhrase = model.primaryPhrase;
        info.provider = AssetProvider.getAssetProvider(model.providerId);

        return info;
    }

    @Override
    public PrimaryPhraseDbModel toDao(PrimaryPhraseInfo domainModel) {
        PrimaryPhraseDbModel model = new PrimaryPhraseDbModel();

        // type and provider must be non-null, or this line and the providerId line throw
        // NullPointerException.
        model.assetType = domainModel.type.getAssetCode();
        model.assetId = domainModel.assetId;
        model.language = domainModel.language;
        model.primaryPhrase = domainModel.primaryPhrase;
        model.providerId = domainModel.provider.getProviderCode();

        return model;
    }
}
