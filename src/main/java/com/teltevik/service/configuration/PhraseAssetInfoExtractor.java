/*
 * Turns the nested phrase map of an IPartialPhraseInfo into one PhraseInfo per top-level key,
 * carrying that key as the phrase and the source's language. For each phrase, every inner entry is
 * handed to a caller-supplied callback along with the PhraseInfo, so the caller decides which
 * asset data to copy into it. The callback is held in a field of the shared singleton for the
 * duration of a call, and parsePhraseAssetInfo reads it from there.
 */
package com.teltevik.service.configuration;

import android.text.TextUtils;

import com.teltevik.Log;
import com.teltevik.data.PhraseInfo;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * parse a general info of files which contain partial phrase info
 */
public class PhraseAssetInfoExtractor {

    private static final String TAG = "PhraseAssetInfoExtractor";
    private static PhraseAssetInfoExtractor instance;
	private IPartialPhraseAssetExtractorCallback callback;

    public static PhraseAssetInfoExtractor getInstance() {
        if (instance == null) {
            instance = new PhraseAssetInfoExtractor();
        }
        return instance;
    }

    /**
     *
     * @param partialPhraseInfo
     * @param callback this callback is used to update the phraseInfo objects
     * @return the phrase info objects created while parsing the partialPhraseInfo files
     */
	public List<PhraseInfo> extractPhraseAssetInfo(IPartialPhraseInfo partialPhraseInfo, IPartialPhraseAssetExtractorCallback callback) {
		// Stays null when the source has no phrases, so callers must handle null as well as an
		// empty list.
		List<PhraseInfo> phraseInfos = null;
		// Stored before the loop because parsePhraseAssetInfo reads the field instead of taking
		// the callback as an argument.
		this.callback = callback;
		Map<String, Map<String, Map<String, JsonElement>>> phrases = partialPhraseInfo.getPhrasesToAssetsProviders();
		if (phrases != null && !phrases.isEmpty()) {
			phraseInfos = new ArrayList<PhraseInfo>();
			// An exception stops the loop and is logged; the list built so far is still returned,
			// missing the failing phrase and any after it.
			try {
				for (Map.Entry<String, Map<String, Map<String, JsonElement>>> phraseEntry : phrases.entrySet()) {
					String stringPhrase = phraseEntry.getKey();
					PhraseInfo phraseInfo = new PhraseInfo();
					phraseInfo.setPhrase(stringPhrase);
					phraseInfo.setLanguage(partialPhraseInfo.getLanguage());
					Map<String, Map<String, JsonElement>> assetTypes = phraseEntry.getValue();
					parsePhraseAssetInfo(phraseInfo, assetTypes);
					phraseInfos.add(phraseInfo);
				}
			} catch (Exception e) {
				Log.e(true, TAG, "unable to parse" + partialPhraseInfo.getType() + " info", e);
			}
		}

        return phraseInfos;
    }

    private void parsePhraseAssetInfo(PhraseInfo phraseInfo, Map<String, Map<String, JsonElement>> assetTypes) {

        // Every inner entry works on the same PhraseInfo, so each non-empty key is passed to
        // setSubPhrase and the callback is called once per entry.
        for (Map.Entry<String, Map<String, JsonElement>> assetTypesMap : assetTypes.entrySet()) {

            String subPhrase = assetTypesMap.getKey();
            // An empty key leaves the sub-phrase untouched, which lets the phrase stand alone
            // without a separate sub-phrase.
            if (!TextUtils.isEmpty(subPhrase)) {
                phraseInfo.setSubPhrase(subPhrase);
            }

            Map<String, JsonElement> subPhrases = assetTypesMap.getValue();

            if (callback != null) {
                this.callback.call(phraseInfo, subPhrases);
            }
        }
    }
}
