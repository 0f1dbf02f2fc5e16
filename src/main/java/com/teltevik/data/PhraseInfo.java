/*
 * Plain holder for one phrase's data: its text, optional sub-phrase, language and per-asset-type
 * maps from provider code to JSON resource ids. Phrase reads it to choose asset builders and uses
 * fromDb to decide whether to reload it from the repository.
 */
package com.teltevik.data;

import android.text.TextUtils;

import com.google.gson.JsonElement;

import java.util.Map;

public class PhraseInfo {

	public static final String EMPTY_VERSION="0.0";
	/**
	 * False for infos built in memory, such as stubs; Phrase.populatePhraseInfo reloads until it
	 * gets an info with this flag set.
	 */
	public boolean fromDb;
	private String phrase;
	private String subPhrase;
	/**
	 * Keyed by provider code as a string; EmoticonsPhraseAssetBuilder consumes this map.
	 */
	private Map<String, JsonElement> emoticonsProviderToAssetId;
	private Map<String, JsonElement> animationsProviderToAssetId;
	private Map<String, JsonElement> placesInfoRawJson;
	private String language;
	
	
	
	public String getPhrase() {
		return phrase;
	}
	public void setPhrase(String phrase) {
		this.phrase = phrase;
	}
	public String getSubPhrase() {
		return subPhrase;
	}
	public void setSubPhrase(String subPhrase) {
		this.subPhrase = subPhrase;
	}
	public Map<String, JsonElement> getEmoticonsProviderToAssetId() {
		return emoticonsProviderToAssetId;
	}
	public void setEmoticonsProviderToAssetId(Map<String, JsonElement> emoticonsProviderToAssetId) {
		this.emoticonsProviderToAssetId = emoticonsProviderToAssetId;
	}
	public Map<String, JsonElement> getAnimationsProviderToAssetId() {
		return animationsProviderToAssetId;
	}

	public void setAnimationsProviderToAssetId(Map<String, JsonElement> animationsProviderToAssetId) {
		this.animationsProviderToAssetId = animationsProviderToAssetId;
	}
	
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		// Null or empty input becomes "unknown", so getLanguage returns null only when the setter
		// was never called.
		this.language = TextUtils.isEmpty(language)?Phrase.UNKNOWN_LANGUAGE:language;
	}
	public Map<String, JsonElement> getPlacesInfoRawJson() {
		return placesInfoRawJson;
	}
	public void setPlacesInfoRawJson(Map<String, JsonElement> placesInfoRawJson) {
		this.placesInfoRawJson = placesInfoRawJson;
	}
	 
}
