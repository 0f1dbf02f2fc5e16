/*
 * Handles "animations" configuration sets. Removing one asks PhraseRepository to delete by that
 * set, passing the literal "animations" as the second argument.
 */
package com.teltevik.service.configuration;

import com.teltevik.Storage.DbException;
import com.teltevik.Storage.phrase.PhraseRepository;

public class AnimationsFileUpdater extends TeltevikFileUpdater {

    private static final String TAG = "AnimationsFileParser";

    @Override
    public boolean canHandle(TeltevikConfigurationSet teltevikConfigurationSet) {
        return TeltevikConfigurationFilesNames.animations.equalsIgnoreCase(teltevikConfigurationSet.getType());
    }

    @Override
    protected void removeConfigurationSet(TeltevikConfigurationSet teltevikConfigurationSet) throws DbException {
        PhraseRepository.getInstance().deleteConfigSetByLanguage(teltevikConfigurationSet, "animations");
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
