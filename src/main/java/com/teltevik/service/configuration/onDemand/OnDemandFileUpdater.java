/*
 * Removes stored on-demand configuration when a matching configuration set is dropped, by deleting
 * the repository row under the fixed TEMP id; the set's own contents are not consulted.
 */
package com.teltevik.service.configuration.onDemand;

import com.teltevik.service.configuration.TeltevikConfigurationFilesNames;
import com.teltevik.service.configuration.TeltevikConfigurationSet;
import com.teltevik.service.configuration.TeltevikFileUpdater;

public class OnDemandFileUpdater extends TeltevikFileUpdater {
    private static final String TAG = "OnDemandFileParser";

    @Override
    public boolean canHandle(TeltevikConfigurationSet configurationSet) {
        // Uses the same case-insensitive type match as OnDemandFileParser, so both handle the same
        // sets.
        return TeltevikConfigurationFilesNames.onDemandConfiguration.equalsIgnoreCase(configurationSet.getType());
    }

    @Override
    protected void removeConfigurationSet(TeltevikConfigurationSet configurationSet) {
        OnDemandRepository onDemandRepository = OnDemandRepository.getInstance();
        // Deletes the row under TEMP, the id that OnDemandRepository.save stores it under.
        onDemandRepository.delete(OnDemandRepository.TEMP);
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
