package com.teltevik.service.configuration.onDemand;

import com.teltevik.service.configuration.TeltevikConfigurationFilesNames;
import com.teltevik.service.configuration.TeltevikConfigurationSet;
import com.teltevik.service.configuration.TeltevikFileUpdater;

public class OnDemandFileUpdater extends TeltevikFileUpdater {
    private static final String TAG = "OnDemandFileParser";

    @Override
    public boolean canHandle(TeltevikConfigurationSet configurationSet) {
        // Same type check as OnDemandFileParser.canParse, case-insensitive.
        return TeltevikConfigurationFilesNames.onDemandConfiguration.equalsIgnoreCase(configurationSet.getType());
    }

    @Override
    protected void removeConfigurationSet(TeltevikConfigurationSet configurationSet) {
        OnDemandRepository onDemandRepository = OnDemandRepository.getInstance();
        // Deletes only the row with Type "emoticons"; rows under other ids, such as TEMP, are left
        // in place.
        onDemandRepository.delete("emoticons");
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
