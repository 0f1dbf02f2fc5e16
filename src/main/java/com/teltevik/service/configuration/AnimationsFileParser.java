/*
 * Parses configuration sets whose type matches "animations", ignoring case. parseInner registers
 * two operations with an OperationCounter, then runs the phrase upsert and the version save, each
 * finishing its own callback. It calls startMonitoring last. During extraction, each phrase's
 * provider-to-asset-id map is attached as its animations mapping.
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

public class AnimationsFileParser extends BaseTeltevikFileParser<Animations> {

    private static final String TAG = "TeltevikAnimationsFileParser";

    protected AnimationsFileParser() {
        // Gives the base parser Animations as the type to produce.
        super(Animations.class);
    }

    @Override
    public boolean canParse(TeltevikConfigurationSet teltevikConfigurationSet) {
        return TeltevikConfigurationFilesNames.animations.equalsIgnoreCase(teltevikConfigurationSet.getType());
    }

    @Override
    protected void parseInner(@NonNull Animations animations, boolean isSync, TeltevikConfigurationSet set) throws DbException {

        // Both callbacks are taken before any persistence starts, so the counter holds two
        // operations before either can report. A DbException from either persist call leaves
        // before startMonitoring runs.
        OperationCounter counter = getOperationsCounter(isSync, set);
        TeltevikAction<Boolean> extractAnimationsCallback = counter.addAnotherOperationToFollow();
        TeltevikAction<Boolean> extractsNewVersionCallback = counter.addAnotherOperationToFollow();

        persistAnimationsInfo(animations, extractAnimationsCallback);
        persistVersion(animations, extractsNewVersionCallback);

        counter.startMonitoring();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    private void persistVersion(Animations animations, @NonNull TeltevikAction<Boolean> callback) throws DbException {
        //Persist Configuration Version
        AssetVersionInfo assetVersion = new AssetVersionInfo(animations.getType(), animations.getLanguage(), animations.version);
        AssetVersionRepository.getInstance().save(assetVersion, callback);
    }

    private void persistAnimationsInfo(Animations animations, @NonNull TeltevikAction<Boolean> callback) throws DbException {
        //Read phrases from configuration file
        List<PhraseInfo> phraseInfos = PhraseAssetInfoExtractor.getInstance()
                .extractPhraseAssetInfo(animations, new IPartialPhraseAssetExtractorCallback() {
                    @Override
                    public void call(PhraseInfo info, Map<String, JsonElement> providerToAssetId) {
                        info.setAnimationsProviderToAssetId(providerToAssetId);
                    }
                });

        // With no phrases extracted, the callback is still called with true, so the counter's
        // operation completes without a database write.
        if(phraseInfos == null || phraseInfos.isEmpty()) {
            callback.call(true);
        }else {
            //Upsert phrases to database
            PhraseRepository.getInstance().upsert(phraseInfos, callback);
        }
    }
}
