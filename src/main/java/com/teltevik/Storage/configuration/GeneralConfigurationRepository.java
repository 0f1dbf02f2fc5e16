/*
 * Saves and reads configuration strings keyed by a type string. getInstance lazily creates one
 * shared instance, which wraps a single storage for GeneralConfigurationDbModel rows. save builds
 * a row from its two arguments and passes it to storage together with the caller's callback. get
 * comes in two forms, one that returns the string and one that uses a callback.
 */
package com.teltevik.Storage.configuration;

import com.teltevik.Storage.TeltevikStorage;
import com.teltevik.Storage.DbException;
import com.teltevik.service.utils.TeltevikAction;
import com.e.a.a.e.a.a_2;

public class GeneralConfigurationRepository {
    private static GeneralConfigurationRepository instance = null;
    private TeltevikStorage<GeneralConfigurationDbModel> storage = new TeltevikStorage<GeneralConfigurationDbModel>(GeneralConfigurationDbModel.class);

    private GeneralConfigurationRepository() {
    }

    public static GeneralConfigurationRepository getInstance() {
        if (instance == null) {
            instance = new GeneralConfigurationRepository();
        }
        return instance;
    }

    public void save(String type, String configuration, TeltevikAction<Boolean> action) throws DbException {
        GeneralConfigurationDbModel configurationDbModel = new GeneralConfigurationDbModel();
        configurationDbModel.type = type;
        configurationDbModel.configuration = configuration;
        storage.save(configurationDbModel, action);
    }

    public String get(String type) {
        GeneralConfigurationDbModel generalConfigurationDbModel = storage.get(a_2.a("type").a((Object) type));
        return generalConfigurationDbModel == null ? null : generalConfigurationDbModel.configuration;
    }

    /**
     * The callback unwraps the row, so action receives only the configuration text, or null when
     * storage returns no row.
     */
    public void get(String type, final TeltevikAction<String> action) {
        storage.get(a_2.a("type").a((Object) type), new TeltevikAction<GeneralConfigurationDbModel>() {
            @Override
            public void call(GeneralConfigurationDbModel generalConfigurationDbModel) {
                if (generalConfigurationDbModel == null) {
                    action.call(null);
                    return;
                }
                action.call(generalConfigurationDbModel.configuration);
            }
        });
    }

}
