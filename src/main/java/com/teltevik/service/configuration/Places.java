/*
 * Field-for-field mapping of a places JSON file, exposing its phrase map, language and type
 * through IPartialPhraseInfo. The getters return the fields as they are, with no copying.
 */
package com.teltevik.service.configuration;

import com.google.gson.JsonElement;

import java.util.Map;

/**
 * this POJO basically is a mapping of the json file
 */
public class Places implements IPartialPhraseInfo{

    public String version;
    /**
     * Nested as phrase, then sub-phrase key, then a map of raw JSON values.
     */
    public Map<String, Map<String, Map<String, JsonElement>>> phrases;

	public String type;
	public String language;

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
