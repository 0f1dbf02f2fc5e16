package com.teltevik.service.configuration;

import com.teltevik.Storage.DbException;
import com.teltevik.Storage.phrase.PhraseRepository;

/**
 * This class is in charge of deleting an old places.json file
 */
public class PlacesFileUpdater extends TeltevikFileUpdater {

    private static final String TAG = "PlacesFileUpdater";

    /**
     * Uses the same case-insensitive type test as PlacesFileParser.canParse, so both handle the
     * same sets.
     */
    @Override
    public boolean canHandle(TeltevikConfigurationSet set) {
        return TeltevikConfigurationFilesNames.places.equalsIgnoreCase(set.getType());
    }

    /**
     * Deletes all rows which are associated with configSet object - which is a json file
     * @param configSet part of the primary key used to delete old records
     */
    @Override
    protected void removeConfigurationSet(TeltevikConfigurationSet configSet) throws DbException {
        // The set supplies the language; "places" names the kind of rows removed.
        PhraseRepository.getInstance().deleteConfigSetByLanguage(configSet, "places");
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
