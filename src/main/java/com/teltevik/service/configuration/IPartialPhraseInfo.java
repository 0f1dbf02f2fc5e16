package com.teltevik.service.configuration;

import com.google.a.w;

import java.util.Map;

/**
 * Phrase source for PhraseAssetInfoExtractor. Emoticons returns its phrases map unchanged.
 */
public interface IPartialPhraseInfo
{
    Map<String, Map<String, Map<String, w>>> getPhrasesToAssetsProviders();
    String getLanguage();
    String getType();
}
