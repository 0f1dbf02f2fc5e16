/*
 * Converts PhraseInfo to and from PhraseDbModel, storing its three provider-keyed maps (emoticons,
 * animations, places) as JSON text columns. The Gson instance is taken from TeltevikGsonProvider
 * when the mapper is built. Both directions use that same instance, so JSON written by toDao is
 * read back by fromDao with the same settings.
 */
package com.teltevik.Storage.mappers;

import com.teltevik.Storage.phrase.PhraseDbModel;
import com.teltevik.data.PhraseInfo;
import com.teltevik.service.utils.TeltevikGsonProvider;
import com.e.a.a.c_2;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.Map;

public class PhraseInfoMapper extends Mapper<PhraseInfo, PhraseDbModel> {

    private static PhraseInfoMapper instance;
    private Gson gson;

    /**
     * Public, so callers can build mappers besides the shared one from getInstance.
     */
    public PhraseInfoMapper() {
        gson = TeltevikGsonProvider.getGson();
    }

    public static PhraseInfoMapper getInstance() {
        if (instance == null) {
            instance = new PhraseInfoMapper();
        }
        return instance;
    }

    @Override
    public PhraseInfo fromDao(PhraseDbModel model) {
        PhraseInfo info = new PhraseInfo();
        // The anonymous TypeToken subclass keeps the generic Map<String, JsonElement> type at
        // runtime. Because of it, Gson builds a map of JSON trees rather than a map of plain
        // objects.
        Type type = new TypeToken<Map<String, JsonElement>>() {
        }.getType();

        info.setPhrase(model.phrase);
        info.setSubPhrase(model.subPhrase);
        info.setLanguage(model.language);
        // The scalar fields and the fromDb flag are set first. If a map column holds malformed
        // JSON, fromJson throws, and the partly filled object never reaches the caller.
        info.fromDb = true;

        // Each map column is parsed only when c_2.a accepts its text. Otherwise the matching
        // setter is not called, and the field keeps whatever a new PhraseInfo starts with.
        if (c_2.a(model.emoticons)) {
            Map<String, JsonElement> emoticons = gson.fromJson(model.emoticons, type);
            info.setEmoticonsProviderToAssetId(emoticons);
        }

        if (c_2.a(model.animations)) {
            Map<String, JsonElement> animations = gson.fromJson(model.animations, type);
            info.setAnimationsProviderToAssetId(animations);
        }

        if (c_2.a(model.places)) {
            Map<String, JsonElement> places = gson.fromJson(model.places, type);
            info.setPlacesInfoRawJson(places);
        }

        return info;
    }

    @Override
    public PhraseDbModel toDao(PhraseInfo domainModel) {
        PhraseDbModel dbModel = new PhraseDbModel();

        dbModel.phrase = domainModel.getPhrase();
        dbModel.subPhrase = domainModel.getSubPhrase();
        dbModel.language = domainModel.getLanguage();

        Map<String, JsonElement> emoticons
                = domainModel.getEmoticonsProviderToAssetId();

        // Null or empty maps leave the column at its PhraseDbModel default, so an empty map and a
        // null map are stored alike.
        if (emoticons != null && !emoticons.isEmpty()) {
            dbModel.emoticons = gson.toJson(emoticons);
        }

        Map<String, JsonElement> animations
                = domainModel.getAnimationsProviderToAssetId();

        if (animations != null && !animations.isEmpty()) {
            dbModel.animations = gson.toJson(animations);
        }

        Map<String, JsonElement> placesInfoRawJson
                = domainModel.getPlacesInfoRawJson();

        if (placesInfoRawJson != null && !placesInfoRawJson.isEmpty()) {
            dbModel.places = gson.toJson(placesInfoRawJson);
        }

        return dbModel;
    }
}
