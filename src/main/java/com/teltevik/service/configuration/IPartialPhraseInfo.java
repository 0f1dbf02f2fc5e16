/*
 * Read access to a parsed phrase file's nested phrase map, language and type; Emoticons implements
 * it.
 */
package com.teltevik.service.configuration;

import com.google.gson.JsonElement;

import java.util.Map;

public interface IPartialPhraseInfo
{
    Map<String, Map<String, Map<String, JsonElement>>> getPhrasesToAssetsProviders();
    String getLanguage();
    String getType();
}
