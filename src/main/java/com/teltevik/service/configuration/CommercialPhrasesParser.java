/*
 * Turns the commercial phrases configuration file into CommercialPhrase objects and saves them
 * through CommercialPhraseRepository. parseInner registers a single operation on the base class's
 * operation counter and passes it to the save. It then starts monitoring, so the final success or
 * failure report depends on the repository calling that operation back.
 */
package com.teltevik.service.configuration;

import android.support.annotation.NonNull;

import com.teltevik.AssetType;
import com.teltevik.Storage.DbException;
import com.teltevik.Storage.phrase.CommercialPhraseRepository;
import com.teltevik.service.utils.TeltevikAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommercialPhrasesParser extends BaseTeltevikFileParser<CommercialPhrases> {
    private final static String TAG = "TeltevikCommercialPhrasesParser";

    protected CommercialPhrasesParser() {
        super(CommercialPhrases.class);
    }

    @Override
    public boolean canParse(TeltevikConfigurationSet configSet) {
        return TeltevikConfigurationFilesNames.commercialPhrases.equalsIgnoreCase(configSet.getType());
    }

    @Override
    protected void parseInner(@NonNull CommercialPhrases configFile, final boolean local, final TeltevikConfigurationSet configurationSet) throws DbException {
        // Registering the operation before the save starts means the counter already knows to wait
        // for it when monitoring begins.
        OperationCounter operationsCounter = getOperationsCounter(local, configurationSet);
        final TeltevikAction<Boolean> currentOperation = operationsCounter.addAnotherOperationToFollow();
        persistCommercialPhraseInfo(configFile, currentOperation);
        operationsCounter.startMonitoring();

    }

    /**
     * Each map key becomes the phrase text, and its inner map supplies type, provider and assetId;
     * a key missing from the inner map gives null. For example "buy now" mapped to type "sticker",
     * provider "p" and assetId "42" becomes CommercialPhrase("buy now", "42", the asset type for
     * "sticker", "p").
     */
    private void persistCommercialPhraseInfo(CommercialPhrases commercialPhrases, final TeltevikAction<Boolean> currentOperation) throws DbException {
        // When there is nothing to save, currentOperation is reported as successful so the counter
        // is not left waiting.
        if (commercialPhrases == null || commercialPhrases.phrases == null || commercialPhrases.phrases.isEmpty()) {
            currentOperation.call(true);
            return;
        }
        List<CommercialPhrase> phrasesList = new ArrayList<>();

        for (Map.Entry<String, Map<String, String>> entry : commercialPhrases.phrases.entrySet()) {
            String phraseName = entry.getKey();
            Map<String, String> phraseProps = entry.getValue();
            String type = phraseProps.get("type");
            String provider = phraseProps.get("provider");
            String assetId = phraseProps.get("assetId");
            phrasesList.add(new CommercialPhrase(phraseName, assetId, AssetType.getAssetType(type), provider));
        }

        // The repository receives currentOperation and reports the save result through it.
        CommercialPhraseRepository.getInstance().save(phrasesList, currentOperation);

    }

    @Override
    public String getTag() {
        return TAG;
    }

}
