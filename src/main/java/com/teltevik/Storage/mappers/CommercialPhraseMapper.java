/*
 * Maps a CommercialPhrase to and from its table row through one shared mapper. Phrase, asset id
 * and provider are copied as they are, and the asset type travels as its code in text form.
 */
package com.teltevik.Storage.mappers;

import com.teltevik.AssetType;
import com.teltevik.Storage.phrase.CommercialPhraseDbModel;
import com.teltevik.service.configuration.CommercialPhrase;

public class CommercialPhraseMapper extends Mapper<CommercialPhrase, CommercialPhraseDbModel> {

    private static CommercialPhraseMapper instance;

    public static CommercialPhraseMapper getInstance(){
        if(instance == null){
            instance = new CommercialPhraseMapper();
        }

        return instance;
    }
    @Override
    public CommercialPhrase fromDao(CommercialPhraseDbModel model) {
        // Integer.parseInt throws NumberFormatException when the type column is null or not a
        // decimal number, so such a row cannot be read through this mapper.
        CommercialPhrase commercialPhrase = new CommercialPhrase(model.phrase,
                model.assetId,
                AssetType.getAssetType(Integer.parseInt(model.type)), model.provider);

        return commercialPhrase;
    }

    @Override
    public CommercialPhraseDbModel toDao(CommercialPhrase domainModel) {
        CommercialPhraseDbModel model = new CommercialPhraseDbModel();
        model.assetId = domainModel.getAsserId();
        model.phrase = domainModel.getPhrase();
        model.provider = domainModel.getProvider();
        // The type column holds the asset code as text, which fromDao parses back to the code.
        // getAssetType() must not be null.
        model.type = String.valueOf(domainModel.getAssetType().getAssetCode());

        return model;
    }
}
