/*
 * Saves the general configuration file's raw text without deserializing it. The overridden parse
 * registers one operation on the counter, saves the content unchanged under the set's type, then
 * starts the counter.
 */
package com.teltevik.service.configuration;

import android.support.annotation.NonNull;

import com.teltevik.Storage.DbException;
import com.teltevik.Storage.configuration.GeneralConfigurationRepository;

public class GeneralConfigurationParser extends BaseTeltevikFileParser<String>
{
    private static final String TAG = "TeltevikGeneralConfigurationParser";

    protected GeneralConfigurationParser()
    {
        // String.class as the target type fits a parser that keeps the file content as text.
        super(String.class);
    }

    @Override
    public boolean canParse(TeltevikConfigurationSet configSet)
    {
        String generalConfigurationFileName = TeltevikConfigurationFilesNames.generalConfiguration;
        return generalConfigurationFileName.equalsIgnoreCase(configSet.getType());
    }

    @Override
    protected void parse(TeltevikConfigurationSet teltevikConfigurationSet, String fileContent, boolean isUpdate) throws DbException {
        OperationCounter operationsCounter = getOperationsCounter(isUpdate, teltevikConfigurationSet);

        GeneralConfigurationRepository.getInstance().save(teltevikConfigurationSet.getType(), fileContent, operationsCounter.addAnotherOperationToFollow());
        operationsCounter.startMonitoring();
    }

    @Override
    protected void parseInner(@NonNull String fileContent, boolean isUpdate, TeltevikConfigurationSet configurationSet)
    {
        // Throws IllegalStateException if anything does reach it.
        throw new IllegalStateException("parseInner should not be called in GeneralConfigurationParser");
    }

    @Override
    public String getTag()
    {
        return TAG;
    }
}
