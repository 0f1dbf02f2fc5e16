/*
 * Turns an emoticon configuration file into stored asset metadata and a stored copy of the
 * configuration. The base class supplies the parsed EmoticonsConfiguration to parseInner, which
 * builds an AssetMetaData map from the unicode table, then the locked set, then the animated set,
 * saves it, clears the unicode table and saves the remaining object as JSON under the emoticon
 * configuration name. Each save is registered with the operation counter before startMonitoring
 * runs.
 */
package com.teltevik.service.configuration;

import android.support.annotation.NonNull;

import com.teltevik.AssetType;
import com.teltevik.Storage.DbException;
import com.teltevik.Storage.assets.AssetMetaDataRepository;
import com.teltevik.Storage.configuration.GeneralConfigurationRepository;
import com.teltevik.data.AssetId;
import com.teltevik.data.AssetProvider;
import com.teltevik.data.EmojiDescriptor;
import com.teltevik.data.EmojiHashSet;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EmoticonsConfigurationFileParser extends BaseTeltevikFileParser<EmoticonsConfiguration> {
    private static final String TAG = "TeltevikEmoticonsConfigurationFileParser";

    protected EmoticonsConfigurationFileParser() {
        super(EmoticonsConfiguration.class);
    }

    @Override
    public boolean canParse(TeltevikConfigurationSet configSet) {
        String emoticonConfiguration = TeltevikConfigurationFilesNames.emoticonConfiguration;
        // Case-insensitive match on the set's type; a null type gives false.
        return emoticonConfiguration.equalsIgnoreCase(configSet.getType());
    }

    @Override
    protected void parseInner(@NonNull EmoticonsConfiguration fileContent, boolean isUpdate, TeltevikConfigurationSet accociatedTeltevikConfigurationSet) throws DbException {
        OperationCounter operationsCounter = getOperationsCounter(isUpdate, accociatedTeltevikConfigurationSet);

        persistEmoticonsConfig(fileContent, operationsCounter);

        // Runs only after persistEmoticonsConfig has registered both save operations with the
        // counter.
        operationsCounter.startMonitoring();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    private void persistEmoticonsConfig(EmoticonsConfiguration fileContent, @NonNull OperationCounter operationsCounter) throws DbException {
        HashMap<AssetId, AssetMetaData> assetMetaDataHashMap = extractMetaDataFromAssetIdToEmojiUnicode(fileContent);
        // Order matters: animated runs last, so an id listed as both locked and animated, say
        // 1500, ends with isAnimated true and isLocked false.
        extractMetaDataFromLockedIcons(assetMetaDataHashMap, fileContent);
        extractMetaDataFromAnimated(assetMetaDataHashMap, fileContent);

        AssetMetaDataRepository.getInstance().save(assetMetaDataHashMap.values(), operationsCounter.addAnotherOperationToFollow());

        // Must follow the metadata extraction, which reads this map; clearing it keeps the unicode
        // table out of the stored JSON, while the lock and animated sets, bounds, type and
        // emojiHashSet stay in it.
        fileContent.iconIdsToEmojiUnicodes.clear();

        final String xxx = (new GsonBuilder()).create().toJson(fileContent, EmoticonsConfiguration.class);

        GeneralConfigurationRepository.getInstance().save(TeltevikConfigurationFilesNames.emoticonConfiguration, xxx, operationsCounter.addAnotherOperationToFollow());
    }

    private void extractMetaDataFromAnimated(HashMap<AssetId, AssetMetaData> assetIdToEmojiUnicodeHashMap, EmoticonsConfiguration fileContent) {
        if(fileContent.animatedIcons != null && fileContent.animatedIcons.size() > 0) {
            Iterator<Long> animatedAssetIds = fileContent.animatedIcons.iterator();
            while (animatedAssetIds.hasNext()) {
                long currentLockedAssetId = animatedAssetIds.next();
                // Built from the same four values as in the unicode pass, so an id already seen
                // there reuses the entry stored under an equal AssetId, else a new entry is added.
                AssetId assetId = new AssetId(AssetType.Emoticons, (fileContent.isEmoji(currentLockedAssetId) ? AssetProvider.Emoji : AssetProvider.Teltevik), "Unknown", String.valueOf(currentLockedAssetId));
                AssetMetaData assetMetaData = assetIdToEmojiUnicodeHashMap.get(assetId);
                if(assetMetaData == null) {
                    assetMetaData = new AssetMetaData(assetId);
                    assetIdToEmojiUnicodeHashMap.put(assetId, assetMetaData);
                }

                assetMetaData.isAnimated = true;
                assetMetaData.isLocked = false;
            }
        }
    }

    private void extractMetaDataFromLockedIcons(HashMap<AssetId, AssetMetaData> assetIdToEmojiUnicodeHashMap, EmoticonsConfiguration fileContent) {
        if(fileContent.lockedIcons != null && fileContent.lockedIcons.size() > 0) {
            Iterator<Long> lockedAssetIds = fileContent.lockedIcons.iterator();
            while (lockedAssetIds.hasNext()) {
                long currentLockedAssetId = lockedAssetIds.next();
                // Provider is chosen by the emoji range: with the defaults id 1200 gets Emoji and
                // id 5000 gets Teltevik.
                AssetId assetId = new AssetId(AssetType.Emoticons, (fileContent.isEmoji(currentLockedAssetId) ? AssetProvider.Emoji : AssetProvider.Teltevik), "Unknown", String.valueOf(currentLockedAssetId));
                AssetMetaData assetMetaData = assetIdToEmojiUnicodeHashMap.get(assetId);
                if(assetMetaData == null) {
                    assetMetaData = new AssetMetaData(assetId);
                    assetIdToEmojiUnicodeHashMap.put(assetId, assetMetaData);
                }

                assetMetaData.isLocked = true;
                assetMetaData.isAnimated = false;
            }
        }
    }

    private HashMap<AssetId, AssetMetaData> extractMetaDataFromAssetIdToEmojiUnicode(EmoticonsConfiguration fileContent) {
        HashMap<AssetId, AssetMetaData> assetIdToEmojiUnicodeHashMap = new HashMap<>();
        List<EmojiDescriptor> emojiList = new ArrayList<>();
        // iconIdsToEmojiUnicodes must not be null, as the loop reads it directly.
        for (Map.Entry<Long, String> assetIdToEmojiUnicode : fileContent.iconIdsToEmojiUnicodes.entrySet()) {
            Long rawAssetId = assetIdToEmojiUnicode.getKey();
            AssetId assetId = new AssetId(AssetType.Emoticons, (fileContent.isEmoji(rawAssetId) ? AssetProvider.Emoji : AssetProvider.Teltevik), "Unknown", String.valueOf(rawAssetId));
            AssetMetaData assetMetaData = new AssetMetaData(assetId);
            assetMetaData.isAnimated = false;
            assetMetaData.isLocked = false;
            assetMetaData.emojiUnicode = assetIdToEmojiUnicode.getValue();
            assetMetaData.extractUnicodeRepresentation();
            // Every unicode entry starts with both flags false; the later locked and animated
            // passes change them.
            assetIdToEmojiUnicodeHashMap.put(assetId, assetMetaData);

            //create emoji list (for decoder)
            if (fileContent.isEmoji(rawAssetId))
                emojiList.add(new EmojiDescriptor(assetMetaData.codepointsRepresentation, assetId));
        }
        //create emojiHashSet from the list
        fileContent.emojiHashSet = new EmojiHashSet(emojiList.size());
        // The hash set is sized to the emoji count, so only ids in the emoji range reach the
        // decoder; with ids 1200 and 5000 it holds one descriptor.
        for (EmojiDescriptor emd : emojiList) {
            fileContent.emojiHashSet.put(emd);
        }
        return assetIdToEmojiUnicodeHashMap;
    }
}
