/*
 * Matches the emoticon configuration set by type and, on removal, deletes all stored emoticon
 * asset metadata.
 */
package com.teltevik.service.configuration;

import com.teltevik.AssetType;
import com.teltevik.Storage.assets.AssetMetaDataRepository;

public class EmoticonsConfigurationFileUpdater extends TeltevikFileUpdater
{
    private final String TAG = "EmoticonsConfigurationFileParser";

    @Override
    public boolean canHandle(TeltevikConfigurationSet configurationSet)
    {
        boolean result = TeltevikConfigurationFilesNames.emoticonConfiguration.equalsIgnoreCase(configurationSet.getType());

        return result;
    }

    @Override
    protected void removeConfigurationSet(TeltevikConfigurationSet configSet) {
        // Ignores configSet: every AssetType.Emoticons metadata row goes, whatever the set's
        // language.
        AssetMetaDataRepository.getInstance().delete(AssetType.Emoticons);
    }

    @Override
    public String getTag()
    {
        return TAG;
    }
}
