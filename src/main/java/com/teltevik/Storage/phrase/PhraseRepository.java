package com.teltevik.Storage.phrase;

import com.teltevik.Log;
import com.teltevik.Storage.TeltevikStorage;
import com.teltevik.Storage.DbException;
import com.teltevik.Storage.mappers.PhraseInfoMapper;
import com.teltevik.data.PhraseInfo;
import com.teltevik.service.configuration.TeltevikConfigurationSet;
import com.teltevik.service.utils.TeltevikAction;
import com.e.a.a.c_2;
import com.e.a.a.e.a.a_2;
import com.e.a.a.e.a.b_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes phrases, converting between PhraseInfo and PhraseDbModel through
 * PhraseInfoMapper.
 */
public class PhraseRepository {

    private static final String TAG = "PhraseRepository";
    private static PhraseRepository instance = null;
    private TeltevikStorage<PhraseDbModel> storage;
    PhraseInfoMapper mapper;

    private PhraseRepository() {
        this.storage = new TeltevikStorage<>(PhraseDbModel.class);
        this.mapper = PhraseInfoMapper.getInstance();
    }

    /**
     * Creates the single instance lazily on the first call.
     */
    public static PhraseRepository getInstance() {
        if (instance == null) {
            instance = new PhraseRepository();
        }

        return instance;
    }

    /**
     * Null or empty input returns without invoking action, and so does input whose every entry
     * maps to null. Each model is merged with any stored row of the same phrase before the batch
     * save.
     */
    public void upsert(List<PhraseInfo> phrasesInfoList, TeltevikAction<Boolean> action) throws DbException {
        if (phrasesInfoList == null || phrasesInfoList.isEmpty()) {
            return;
        }
        List<PhraseDbModel> modelList = mapAllToModels(phrasesInfoList);
        List<PhraseDbModel> saveNow;

        saveNow = new ArrayList<>();
        if (modelList.isEmpty()) {
            Log.i(TAG, "mapping phrasesInfo to PhraseDbModel returned empty list");
            return;
        }
        for (PhraseDbModel model : modelList) {
            // Looks up the stored row by its primary key, phrase.
            PhraseDbModel oldModel = storage.getById(model.phrase);
            if (oldModel != null) {
                // The save replaces the whole stored row, so fields carried over here are the only
                // ones kept from it.
                mergeModels(model, oldModel);
            }
            saveNow.add(model);
        }
        storage.saveAll(saveNow, action);
    }

    /**
     * Blanks the column named by tableName in rows whose language matches the set's language. Rows
     * are updated, not removed.
     */
    public void deleteConfigSetByLanguage(TeltevikConfigurationSet set, String tableName) throws DbException {
        b_2 where = new b_2<>(PhraseDbModel.class, a_2.a("language").a((Object) set.getLanguage()));
        storage.update(where, a_2.a(tableName).b("=").b((Object) ""));
    }

    public PhraseInfo getById(String phrase) {
        PhraseDbModel model = storage.getById(phrase);
        if (model == null) {
            return null;
        }

        return mapper.fromDao(model);
    }

    /**
     * action receives null when no row has this phrase.
     */
    public void getByIdAsync(String phrase, final TeltevikAction<PhraseInfo> action) {
        storage.getByIdAsync(new TeltevikAction<PhraseDbModel>() {
            @Override
            public void call(PhraseDbModel contentDbModel) {
                if (contentDbModel != null) {
                    PhraseInfo data = mapper.fromDao(contentDbModel);
                    action.call(data);
                } else {
                    action.call(null);
                }
            }
        }, phrase);
    }

    /**
     * With no columns, full rows are loaded. With columns, fields outside them stay null.
     */
    public List<PhraseInfo> getAll(String... columns) {
        List<PhraseDbModel> list;
        if (columns == null || columns.length == 0) {
            list = storage.getAll();
        } else {
            list = storage.getAll(columns);
        }

        return mapAllToDomainObjects(list);
    }

    /**
     * Returns null, not an empty list, for null or empty input, so getAll can return null.
     */
    private List<PhraseInfo> mapAllToDomainObjects(List<PhraseDbModel> daoModelList) {
        List<PhraseInfo> list = null;
        if (daoModelList != null && !daoModelList.isEmpty()) {
            list = new ArrayList<>();
            for (PhraseDbModel modelDb : daoModelList) {
                list.add(mapper.fromDao(modelDb));
            }
        }
        return list;
    }

    /**
     * Entries the mapper turns into null are dropped, so the result can be shorter than the input.
     */
    private List<PhraseDbModel> mapAllToModels(List<PhraseInfo> phrasesInfo) {
        List<PhraseDbModel> dbModels = new ArrayList<>(phrasesInfo.size());
        for (PhraseInfo phraseInfo : phrasesInfo) {
            PhraseDbModel model = mapper.toDao(phraseInfo);
            if (model != null) {
                dbModels.add(model);
            }
        }
        return dbModels;
    }

    /**
     * Fills each field the new model (source) leaves empty from the stored one (target), so a file
     * keeps the columns other files wrote. phrase is never touched because both models share it as
     * the key.
     */
    private void mergeModels(PhraseDbModel source, PhraseDbModel target) {
        if (!c_2.a(source.subPhrase)) {
            source.subPhrase = target.subPhrase;
        }
        if (!c_2.a(source.emoticons)) {
            source.emoticons = target.emoticons;
        }
        if (!c_2.a(source.animations)) {
            source.animations = target.animations;
        }
        if (!c_2.a(source.places)) {
            source.places = target.places;
        }
        if (!c_2.a(source.language)) {
            source.language = target.language;
        }
    }
}
