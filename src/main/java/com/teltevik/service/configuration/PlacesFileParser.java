/*
 * Parses places configuration sets and stores them through two asynchronous writes, the phrase
 * rows and the file's version record, tied together by an OperationCounter. canParse selects a set
 * by a case-insensitive match on its type. Each write gets its own end callback from the counter,
 * and the counter's finish action runs only after both have reported.
 */
package com.teltevik.service.configuration;

import android.support.annotation.NonNull;

import com.teltevik.Storage.DbException;
import com.teltevik.Storage.phrase.AssetVersionInfo;
import com.teltevik.Storage.phrase.AssetVersionRepository;
import com.teltevik.Storage.phrase.PhraseRepository;
import com.teltevik.data.PhraseInfo;
import com.teltevik.service.utils.TeltevikAction;
import com.google.gson.JsonElement;

import java.util.List;
import java.util.Map;

/**
 * This class is in charge of parsing the places.json file
 */
public class PlacesFileParser extends BaseTeltevikFileParser<Places> {
    private static final String TAG = "TeltevikPlacesFileParser";

    protected PlacesFileParser() {
        super(Places.class);
    }

    @Override
    public boolean canParse(TeltevikConfigurationSet configSet) {
        return TeltevikConfigurationFilesNames.places.equalsIgnoreCase(configSet.getType());
    }

    @Override
    protected void parseInner(@NonNull Places parsedObj, boolean forceUpdate, TeltevikConfigurationSet configSet) throws DbException {

        // Registers each operation before it starts; startMonitoring comes last so that a write
        // which ends at once cannot trigger finish before the second one is counted.
        OperationCounter operationCounter = getOperationsCounter(forceUpdate, configSet);

        persistPlacesInfo(parsedObj, operationCounter.addAnotherOperationToFollow());

        persistVersion(parsedObj, operationCounter.addAnotherOperationToFollow());

        operationCounter.startMonitoring();
    }

    private void persistPlacesInfo(Places places, @NonNull TeltevikAction<Boolean> onFinish) throws DbException {

        List<PhraseInfo> phraseInfoList = PhraseAssetInfoExtractor.getInstance().extractPhraseAssetInfo(places, new IPartialPhraseAssetExtractorCallback() {
			@Override
			public void call(PhraseInfo phraseInfo, Map<String, JsonElement> subPhrases) {
				// The raw JSON for each sub-phrase is stored on the PhraseInfo as it stands, with
				// no parsing of individual fields here.
				phraseInfo.setPlacesInfoRawJson(subPhrases);
			}
		});

        if (phraseInfoList != null && !phraseInfoList.isEmpty()) {
            PhraseRepository.getInstance().upsert(phraseInfoList, onFinish);
        } else {
            onFinish.call(true);
        }

    }

    @Override
    public String getTag() {
        return TAG;
    }

    private void persistVersion(Places places, @NonNull TeltevikAction<Boolean> onFinish) throws DbException {
        // The version is keyed by the file's type and language, taken from the parsed object.
        AssetVersionInfo assetVersionInfo = new AssetVersionInfo(places.type, places.language,places.version);
        AssetVersionRepository.getInstance().save(assetVersionInfo, onFinish);
    }
}
