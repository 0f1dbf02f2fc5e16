/*
 * Saves and loads CommercialPhrase objects, converting each through CommercialPhraseMapper and
 * handing the row models to a TeltevikStorage of CommercialPhraseDbModel. Saving maps the whole
 * list first and then passes it to saveAll in one call. Loading maps every stored row back to a
 * domain object.
 */
package com.teltevik.Storage.phrase;

import android.support.annotation.NonNull;

import com.teltevik.Storage.TeltevikStorage;
import com.teltevik.Storage.DbException;
import com.teltevik.Storage.mappers.CommercialPhraseMapper;
import com.teltevik.service.configuration.CommercialPhrase;
import com.teltevik.service.utils.TeltevikAction;

import java.util.ArrayList;
import java.util.List;

public class CommercialPhraseRepository {

    private static CommercialPhraseRepository instance;

    public static CommercialPhraseRepository getInstance(){
        if(instance == null){
            instance = new CommercialPhraseRepository();
        }
        return instance;
    }

    private TeltevikStorage<CommercialPhraseDbModel> storage;
    private CommercialPhraseMapper mapper;

    /**
     * Public, so besides the shared getInstance object, callers can build their own repositories,
     * each with its own storage object.
     */
    public CommercialPhraseRepository(){
        storage = new TeltevikStorage<CommercialPhraseDbModel>(CommercialPhraseDbModel.class);
        mapper = CommercialPhraseMapper.getInstance();
    }

    public void save(List<CommercialPhrase> phrases,@NonNull TeltevikAction<Boolean> callback) throws DbException {

        // A null or empty list reports success through the callback at once without touching
        // storage, so callers still get their callback.
        if(phrases == null || phrases.isEmpty()) {
            callback.call(true);
            return;
        }

        List<CommercialPhraseDbModel> models = new ArrayList<CommercialPhraseDbModel>();
        for(CommercialPhrase phrase : phrases){
            // Every row is built before saveAll runs, so a phrase with a null asset type makes
            // toDao throw before anything is saved.
            CommercialPhraseDbModel model = mapper.toDao(phrase);
            models.add(model);
        }

        storage.saveAll(models, callback);
    }

    public List<CommercialPhrase> getAll() {
        List<CommercialPhraseDbModel> dbModels = storage.getAll();
        // Returns null, not an empty list, when storage gives no rows.
        return mapToDomainObjects(dbModels);
    }

    private List<CommercialPhrase> mapToDomainObjects(List<CommercialPhraseDbModel> dbModels){

        List<CommercialPhrase> commercialPhraseList = null;

        CommercialPhrase commercialPhrase = null;

        if(dbModels != null && !dbModels.isEmpty()){

            commercialPhraseList = new ArrayList<CommercialPhrase>();

            for(CommercialPhraseDbModel commercialPhraseDbModel : dbModels){
                // fromDao throws NumberFormatException on a row whose type column is not a number,
                // which ends the whole load.
                commercialPhrase = mapper.fromDao(commercialPhraseDbModel);
                commercialPhraseList.add(commercialPhrase);
            }
        }

        return commercialPhraseList;
    }
}
