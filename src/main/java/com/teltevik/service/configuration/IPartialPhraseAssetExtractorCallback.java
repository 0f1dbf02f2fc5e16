/*
 * Lets a caller attach a string-keyed map of JSON elements to a partially built PhraseInfo.
 */
package com.teltevik.service.configuration;

import com.teltevik.data.PhraseInfo;
import com.google.gson.JsonElement;

import java.util.Map;

public interface IPartialPhraseAssetExtractorCallback
{
    void call(PhraseInfo partiallyContractedPhrases, Map<String, JsonElement> providerToIdsMap);
}
