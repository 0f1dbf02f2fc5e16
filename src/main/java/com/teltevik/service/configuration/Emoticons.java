package com.teltevik.service.configuration;

import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonElement;

import java.util.Map;

/**
 * Emoticons file content. Ids from emojiMinIndex to emojiMaxIndex, inclusive, are given the Emoji
 * provider, and all others Teltevik.
 */
public class Emoticons implements IPartialPhraseInfo
{
    public String version;
    public String type;
    public String language;
    public Map<String, Map<String, Map<String, JsonElement>>> phrases;
    @SerializedName("primary-phrases")
    public Map<Long, String> primaryPhrases;

    /**
     * Default inclusive bounds of the emoji id range.
     */
    public int emojiMinIndex = 1000;
    public int emojiMaxIndex = 2999;

    @Override
    public Map<String, Map<String, Map<String, JsonElement>>> getPhrasesToAssetsProviders()
    {
        return phrases;
    }

    @Override
    public String getLanguage()
    {
        return language;
    }

    @Override
    public String getType()
    {
        return type;
    }
}
