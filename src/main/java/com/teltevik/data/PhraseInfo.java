package com.teltevik.data;

import android.text.TextUtils;

import com.google.a.w;

import java.util.Map;

/**
 * Mutable phrase data. The asset maps are keyed by provider code as a decimal string, which
 * buildAssets parses with Integer.parseInt.
 */
public class PhraseInfo {

	public static final String EMPTY_VERSION="0.0";
	/**
	 * Only true when loaded from the database. While false, populatePhraseInfo keeps querying the
	 * repository.
	 */
	public boolean fromDb;
	private String phrase;
	private String subPhrase;
	private Map<String, w> emoticonsProviderToAssetId;
	private Map<String, w> animationsProviderToAssetId;
	private Map<String, w> placesInfoRawJson;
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
	public Map<String, w> getEmoticonsProviderToAssetId() {
		return emoticonsProviderToAssetId;
	}
	public void setEmoticonsProviderToAssetId(Map<String, w> emoticonsProviderToAssetId) {
		this.emoticonsProviderToAssetId = emoticonsProviderToAssetId;
	}
	public Map<String, w> getAnimationsProviderToAssetId() {
		return animationsProviderToAssetId;
	}

	public void setAnimationsProviderToAssetId(Map<String, w> animationsProviderToAssetId) {
		this.animationsProviderToAssetId = animationsProviderToAssetId;
	}
	
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		// Null or empty becomes "unknown". getLanguage returns null only if this setter was never
		// called.
		this.language = TextUtils.isEmpty(language)?Phrase.UNKNOWN_LANGUAGE:language;
	}
	public Map<String, w> getPlacesInfoRawJson() {
		return placesInfoRawJson;
	}
	public void setPlacesInfoRawJson(Map<String, w> placesInfoRawJson) {
		this.placesInfoRawJson = placesInfoRawJson;
	}
	 
}
