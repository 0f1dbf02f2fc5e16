/*
 * Saves and looks up PrimaryPhraseInfo objects as PrimaryPhraseDbModel rows in a TeltevikStorage,
 * converting them through PrimaryPhraseMapper. Writes go through saveAll; reads fetch one row by
 * its four-part key.
 */
package com.teltevik.Storage.phrase;

import android.support.annotation.NonNull;

import com.teltevik.Storage.TeltevikStorage;
import com.teltevik.Storage.DbException;
import com.teltevik.Storage.mappers.PrimaryPhraseMapper;
import com.teltevik.data.AssetId;
import com.teltevik.service.configuration.PrimaryPhraseInfo;
import com.teltevik.service.utils.TeltevikAction;

import java.util.ArrayList;
import java.util.List;

public class PrimaryPhraseRepository {

    private static PrimaryPhraseRepository instance = null;
    private TeltevikStorage<PrimaryPhraseDbModel> storage;
    private PrimaryPhraseMapper mapper;

    private PrimaryPhraseRepository() {
        storage = new TeltevikStorage<>(PrimaryPhraseDbModel.class);
        mapper = PrimaryPhraseMapper.getInstance();
    }

    public static PrimaryPhraseRepository getInstance() {
        if (instance == null) {
            instance = new PrimaryPhraseRepository();
        }

        return instance;
    }

    public void save(List<PrimaryPhraseInfo> primaryPhrasesInfo, @NonNull TeltevikAction<Boolean> action) throws DbException {
        List<PrimaryPhraseDbModel> models = mapAll(primaryPhrasesInfo);
        // A null or empty input makes mapAll return null, so action is called with true at once
        // and storage is not touched.
        if (models == null) {
            action.call(true);
        } else {
            storage.saveAll(models, action);
        }
    }

    private List<PrimaryPhraseDbModel> mapAll(List<PrimaryPhraseInfo> primaryPhrasesInfo) {
        List<PrimaryPhraseDbModel> models = null;
        if (primaryPhrasesInfo != null && !primaryPhrasesInfo.isEmpty()) {
            models = new ArrayList<>();
            for (PrimaryPhraseInfo primaryPhraseInfo : primaryPhrasesInfo) {
                // Each toDao result is added as returned, with no null filter.
                models.add(mapper.toDao(primaryPhraseInfo));
            }
        }
        return models;
    }

    public PrimaryPhraseInfo get(AssetId assetId, String language) {
        // Key parts go in the order of the table's primary key: asset code, id, provider code,
        // language. assetId and its assetType and assetProvider are dereferenced, so none of them
        // may be null.
        PrimaryPhraseDbModel dbModel = storage.getById(Integer.valueOf(assetId.assetType.getAssetCode()),
                assetId.id, Integer.valueOf(assetId.assetProvider.getProviderCode()), language);
        if (dbModel == null) {
            return null;
        }
        return mapper.fromDao(dbModel);
    }
}
