/*
 * Handles configuration sets whose type matches the on-demand configuration name, ignoring case,
 * and stores their raw string data through the OnDemandRepository singleton. The base parser's
 * parseInner path is not used: parse is overridden to save directly and tie that save to an
 * OperationCounter.
 */
package com.teltevik.service.configuration.onDemand;

import android.support.annotation.NonNull;

import com.teltevik.Storage.DbException;
import com.teltevik.service.configuration.TeltevikConfigurationFilesNames;
import com.teltevik.service.configuration.TeltevikConfigurationSet;
import com.teltevik.service.configuration.BaseTeltevikFileParser;
import com.teltevik.service.configuration.OperationCounter;

public class OnDemandFileParser extends BaseTeltevikFileParser<String> {

	private static final String TAG = "TeltevikOnDemandFileParser";

	public OnDemandFileParser() {
		super(String.class);
	}

	@Override
	public boolean canParse(TeltevikConfigurationSet configurationSet) {
		return TeltevikConfigurationFilesNames.onDemandConfiguration.equalsIgnoreCase(configurationSet.getType());
	}

	@Override
	protected void parse(TeltevikConfigurationSet configurationSet, String data, boolean isSimulation) throws DbException {
        OperationCounter operationsCounter = getOperationsCounter(isSimulation, configurationSet);
        OnDemandRepository onDemandRepository = OnDemandRepository.getInstance();
        // The counter is handed the save's completion action first and only then told to start
        // monitoring, so the pending save is already registered when monitoring begins.
        onDemandRepository.save(data, operationsCounter.addAnotherOperationToFollow());
        operationsCounter.startMonitoring();
	}

	@Override
	protected void parseInner(@NonNull String data, boolean isSimulation, TeltevikConfigurationSet configurationSet) {
		throw new IllegalStateException("parseInner should not be called in OnDemandFileParser");
	}

	@Override
	public String getTag() {
		return TAG;
	}
}
