/*
 * Stores an emoticons phrase file in three parts: phrases with their emoticon asset ids, primary
 * phrases per asset id, and the file's type, language and version. parseInner registers one
 * counter operation for each part before running it and starts the counter after all three, so
 * every persist method must call its action once, including when it has nothing to save.
 */
package com.teltevik.service.configuration;

import android.support.annotation.NonNull;

import com.teltevik.AssetType;
import com.teltevik.Log;
import com.teltevik.Storage.DbException;
import com.teltevik.Storage.phrase.AssetVersionInfo;
import com.teltevik.Storage.phrase.AssetVersionRepository;
import com.teltevik.Storage.phrase.PhraseRepository;
import com.teltevik.Storage.phrase.PrimaryPhraseRepository;
import com.teltevik.data.AssetProvider;
import com.teltevik.data.PhraseInfo;
import com.teltevik.service.utils.TeltevikAction;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EmoticonsFileParser extends BaseTeltevikFileParser<Emoticons>
{
    private static final String TAG = "TeltevikEmoticonsFileParser";

    protected EmoticonsFileParser()
    {
        super(Emoticons.class);
    }

    @Override
    public boolean canParse(TeltevikConfigurationSet configSet)
    {
        String emoticonsFileName = TeltevikConfigurationFilesNames.emoticons;
        return emoticonsFileName.equalsIgnoreCase(configSet.getType());
    }

    @Override
    protected void parseInner(@NonNull Emoticons emoticons, boolean isUpdate, TeltevikConfigurationSet associatedConfigurationSet) throws DbException
    {
        // Each addAnotherOperationToFollow call below adds one operation to this counter.
        OperationCounter operationsCounter = getOperationsCounter(isUpdate, associatedConfigurationSet);

        persistEmoticonsInfo(emoticons, operationsCounter.addAnotherOperationToFollow());
        persistPrimaryPhrase(emoticons, operationsCounter.addAnotherOperationToFollow());
        persistVersion(emoticons, operationsCounter.addAnotherOperationToFollow());
        
        operationsCounter.startMonitoring();
    }

    @Override
    public String getTag()
    {
        return TAG;
    }

    private void persistVersion(Emoticons emoticons, @NonNull TeltevikAction<Boolean> action) throws DbException
    {
        AssetVersionRepository.getInstance().save(new AssetVersionInfo(emoticons.getType(), emoticons.getLanguage(), emoticons.version), action);
    }

    private void persistPrimaryPhrase(Emoticons emoticons, @NonNull TeltevikAction<Boolean> action) throws DbException
    {
        Map<Long, String> primaryPhrases = emoticons.primaryPhrases;
        if(primaryPhrases == null || primaryPhrases.isEmpty())
        {
            Log.i(TAG, "Received primary phrase for emoticons file is null or empty, aborting parsing process");
            // Calling the action with true keeps the registered operation's callback from being
            // left uncalled when nothing is saved.
            action.call(true);
        }
        else
        {
            List<PrimaryPhraseInfo> primaryPhrasesInfoList = extractPrimaryPhrasesInfo(emoticons, primaryPhrases);

            if(primaryPhrasesInfoList == null || primaryPhrasesInfoList.isEmpty())
            {
                Log.i(TAG, "Extracted primary phrases for emoticons file is null or empty, aborting parsing process");
                action.call(true);
            }
            else
            {
                Log.i(TAG, "about to save " + primaryPhrasesInfoList.size() + " primary phrases for emoticons file.");
                PrimaryPhraseRepository.getInstance().save(primaryPhrasesInfoList, action);
            }
        }
    }

    /**
     * Produces one entry per map entry. With the defaults, id 1500 gets Emoji and id 3000 gets
     * Teltevik. A null key throws on unboxing.
     */
    private List<PrimaryPhraseInfo> extractPrimaryPhrasesInfo(Emoticons emoticons, Map<Long, String> primaryPhrases)
    {
        List<PrimaryPhraseInfo> result = new ArrayList<>();

        for(Map.Entry<Long, String> primaryAssetIdToPhraseEntry : primaryPhrases.entrySet())
        {
            PrimaryPhraseInfo primaryPhraseInfo = new PrimaryPhraseInfo();
            Long primaryAssetId = primaryAssetIdToPhraseEntry.getKey();
            primaryPhraseInfo.assetId = String.valueOf(primaryAssetId);
            primaryPhraseInfo.primaryPhrase = primaryAssetIdToPhraseEntry.getValue();
            // Same inclusive range test as EmoticonsConfiguration.isEmoji, using this file's own
            // bounds.
            primaryPhraseInfo.provider = primaryAssetId >= emoticons.emojiMinIndex && primaryAssetId <= emoticons.emojiMaxIndex ? AssetProvider.Emoji : AssetProvider.Teltevik;
            primaryPhraseInfo.language = emoticons.language;
            primaryPhraseInfo.type = AssetType.Emoticons;

            result.add(primaryPhraseInfo);
        }

        return result;
    }

    private void persistEmoticonsInfo(Emoticons emoticons, @NonNull TeltevikAction<Boolean> action) throws DbException
    {
        // The callback stores the provider-to-ids map it receives on the PhraseInfo it receives,
        // as emoticon asset ids.
        List<PhraseInfo> phrasesInfoList = PhraseAssetInfoExtractor.getInstance().extractPhraseAssetInfo(emoticons, new IPartialPhraseAssetExtractorCallback()
        {
            @Override
            public void call(PhraseInfo partiallyContractedPhrases, Map<String, JsonElement> providerToIdsMap)
            {
                partiallyContractedPhrases.setEmoticonsProviderToAssetId(providerToIdsMap);
            }
        });

        if(phrasesInfoList == null || phrasesInfoList.isEmpty())
        {
            // No phrases still calls the action with true, as the primary phrase path does.
            action.call(true);
        }
        else
        {
            // Upsert rather than save, so existing phrase rows are updated in place.
            PhraseRepository.getInstance().upsert(phrasesInfoList, action);
        }
    }
}
