/*
 * Matches the general configuration set by type; its removal step deletes nothing.
 */
package com.teltevik.service.configuration;

public class GeneralConfigurationUpdater extends TeltevikFileUpdater
{
    private static final String TAG = "GeneralConfigurationParser";

    @Override
    public boolean canHandle(TeltevikConfigurationSet configurationSet)
    {
        return TeltevikConfigurationFilesNames.generalConfiguration.equalsIgnoreCase(configurationSet.getType());
    }

    @Override
    protected void removeConfigurationSet(TeltevikConfigurationSet configurationSet) {
        // Do nothing...
    }

    @Override
    public String getTag()
    {
        return TAG;
    }
}
