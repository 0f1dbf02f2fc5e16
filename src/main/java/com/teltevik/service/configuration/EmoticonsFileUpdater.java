/*
 * Matches the emoticons phrase set by type and, on removal, deletes its stored phrases through
 * PhraseRepository.
 */
package com.teltevik.service.configuration;

import com.teltevik.Storage.DbException;
import com.teltevik.Storage.phrase.PhraseRepository;

public class EmoticonsFileUpdater extends TeltevikFileUpdater
{
    private static final String TAG = "EmoticonsFileParser";

    @Override
    public boolean canHandle(TeltevikConfigurationSet configurationSet)
    {
        boolean result = TeltevikConfigurationFilesNames.emoticons.equalsIgnoreCase(configurationSet.getType());

        return result;
    }

    @Override
    protected void removeConfigurationSet(TeltevikConfigurationSet configSet) throws DbException {
        // Passes the whole set and the literal "emoticons"; a DbException from the repository
        // reaches the caller.
        PhraseRepository.getInstance().deleteConfigSetByLanguage(configSet, "emoticons");
    }

    @Override
    public String getTag()
    {
        return TAG;
    }
}
