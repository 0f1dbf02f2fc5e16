/*
 * Holds a parsed animations configuration: phrases is a three-level map exposed with language and
 * type through IPartialPhraseInfo, while AnimationsFileParser reads version directly.
 */
package com.teltevik.service.configuration;

import com.google.gson.JsonElement;

import java.util.Map;

public class Animations implements IPartialPhraseInfo{
    public Map<String, Map<String, Map<String, JsonElement>>> phrases;
    public String language;
    public String type;
    public String version;

    @Override
    public Map<String, Map<String, Map<String, JsonElement>>> getPhrasesToAssetsProviders() {
        return phrases;
    }

    @Override
    public String getLanguage() {
        return language;
    }


    @Override
    public String getType() {
        return type;
    }
}
