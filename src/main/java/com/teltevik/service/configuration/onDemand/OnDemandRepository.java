/*
 * Persists the on-demand configuration JSON in storage and reads it back as an
 * OnDemandConfiguration. save normalizes the incoming text through Gson into a JsonElement and
 * writes it under the single id TEMP, so each save targets that same row. getById and getByIdAsync
 * load a row and share mapJsonConfiguration to turn its JSON into the map of asset definitions.
 */
package com.teltevik.service.configuration.onDemand;

import com.teltevik.Log;
import com.teltevik.Storage.TeltevikStorage;
import com.teltevik.Storage.DbException;
import com.teltevik.Storage.onDemand.OnDemandDbModel;
import com.teltevik.service.utils.TeltevikAction;
import com.teltevik.service.utils.TeltevikGsonProvider;
import com.e.a.a.e.a.a_2;
import com.google.gson.JsonSyntaxException;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class OnDemandRepository {
    private static final String TAG = "OnDemandRepository";
    private static OnDemandRepository instance;
    public static final String TEMP = "temp";
    private TeltevikStorage<OnDemandDbModel> storage = new TeltevikStorage<>(OnDemandDbModel.class);

    private OnDemandRepository(){
    }

    /**
     * Lazily creates one shared instance on first call.
     */
    public static OnDemandRepository getInstance() {
        if (instance == null) {
            instance = new OnDemandRepository();
        }
        return instance;
    }

    public void delete(String id) {
        storage.delete(a_2.a("Type").a((Object) id));
    }


    public void save(String configuration, TeltevikAction<Boolean> onSuccess) throws DbException {
        Type listType = new com.google.gson.reflect.TypeToken<JsonElement>(){}.getType();
        // Invalid JSON makes Gson throw JsonSyntaxException, which is unchecked and leaves save
        // before anything is stored.
        JsonElement parse = TeltevikGsonProvider.getGson().fromJson(configuration,listType);
        saveOndemandContentTypeConfig(TEMP, parse, onSuccess);
    }

    private void saveOndemandContentTypeConfig(String id, JsonElement parse, TeltevikAction<Boolean> onSuccess) throws DbException {
        OnDemandDbModel dbmodel = new OnDemandDbModel();
        dbmodel.Type = id;
        // Re-serializing the parsed element stores compact JSON rather than the incoming text with
        // its whitespace.
        dbmodel.ConfigurationJson = parse.toString();
        storage.save(dbmodel, onSuccess);
    }

    public OnDemandConfiguration getById(String id){
        OnDemandDbModel onDemandDbModel = storage.getById(id);
        return mapJsonConfiguration(onDemandDbModel);
    }

    public void getByIdAsync(String id, final TeltevikAction<OnDemandConfiguration> callback){
        // The callback receives null both when no row exists and when the stored JSON cannot be
        // mapped.
        storage.getByIdAsync(new TeltevikAction<OnDemandDbModel>() {
            @Override
            public void call(OnDemandDbModel onDemandDbModel) {
                OnDemandConfiguration onDemandConfiguration = mapJsonConfiguration(onDemandDbModel);
                callback.call(onDemandConfiguration);
            }
        },id);
    }

    final OnDemandConfiguration mapJsonConfiguration(OnDemandDbModel onDemandDbModel) {
        if (onDemandDbModel == null) {
            return null;
        }

        OnDemandConfiguration emoticonsConfiguration = null;
        try {

            Type type = new com.google.gson.reflect.TypeToken<OnDemandConfiguration>() {}.getType();
            emoticonsConfiguration = TeltevikGsonProvider.getGson().fromJson(onDemandDbModel.ConfigurationJson, type);
        }catch (JsonSyntaxException e){
            // A parse failure is logged and swallowed, leaving the result null.
            Log.i(TAG,"unable to parse onDemand configuration to object from db");
        }
        return emoticonsConfiguration;
    }


}
