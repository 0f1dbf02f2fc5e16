/*
 * Selects the commercial phrases configuration set by its type, case-insensitively, and otherwise
 * uses the base updater's flow.
 */
package com.teltevik.service.configuration;

public class CommercialPhrasesFileUpdater extends TeltevikFileUpdater {

    private static final String TAG = "TeltevikCommercialPhrasesFileUpdater";

    @Override
    public boolean canHandle(TeltevikConfigurationSet configurationSet) {
        return TeltevikConfigurationFilesNames.commercialPhrases.equalsIgnoreCase(configurationSet.getType());
    }

    /**
     * Because nothing is removed, a delete action still reports DELETED and clears the stored etag
     * while saved phrases stay in place.
     */
    @Override
    protected void removeConfigurationSet(TeltevikConfigurationSet configurationSet) {
        //do nothing
    }


    @Override
    public String getTag() {
        return TAG;
    }

}
