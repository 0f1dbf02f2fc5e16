/*
 * Holds one phrase's text and lazily attaches its PhraseInfo from PhraseRepository, either
 * synchronously through populatePhraseInfo or asynchronously through startGetPharseInfo. It treats
 * the whole text as the part to replace, while PhraseWithPartToReplace overrides the
 * part-to-replace getters for partial matches. Equality and hashing depend only on the name, so
 * phrases can be compared with plain strings in hash lookups. getAssetInfoBuilder picks an asset
 * builder from the loaded info. getAssetInfoByType runs a PhraseAssetInfoExtractor that stores its
 * results back in this phrase through setProviderAssets.
 */
package com.teltevik.data;

import android.text.TextUtils;

import com.teltevik.AssetType;
import com.teltevik.Log;
import com.teltevik.Storage.phrase.PhraseRepository;
import com.teltevik.service.utils.TeltevikAction;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Phrase implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String TAG = "TeltevikPhrase";

	private String name;
	/**
	 * Cached name hash that hashCode() fills; a value of 0 makes hashCode() compute it again.
	 */
	private int hash;
	/**
	 * Transient, so it is not serialized; a deserialized phrase has null info and loads it again
	 * on its next getPhraseInfo or getAssetInfoBuilder call.
	 */
	transient PhraseInfo info;

	public static final String UNKNOWN_LANGUAGE="unknown";
	
	/**
	 * Asset items per asset type that an extractor built for this phrase; the map is created on
	 * the first setProviderAssets call.
	 */
	private Map<AssetType, List<TeltevikAssetInfoBase>> providerToAssetInfo = null;

    /**
     * Uses the cached info when present and calls back immediately; otherwise it loads by name,
     * caches the result and calls back from the repository's callback, which can run later on
     * another thread.
     */
    public void startGetPharseInfo(final TeltevikAction<PhraseInfo> action) {
        if (info == null) {
            PhraseRepository.getInstance().getByIdAsync(getName(), new TeltevikAction<PhraseInfo>() {
                @Override
                public void call(PhraseInfo phraseInfo) {
                    info = phraseInfo;
                    if (action != null) {
                        action.call(info);
                    }
                }
            });
        } else {
            if (action != null) {
                action.call(info);
            }
        }
    }

	public Phrase(String name) {
		this.name = name;
		// Computes the hash at construction, so getName() must already return non-null here.
		hash = hashCode();
	}

	public Phrase(PhraseInfo phraseInfo) {
		this(phraseInfo.getPhrase());
		info = phraseInfo;
	}

	public synchronized void populatePhraseInfo() {
		// Reloads when info is missing or was not read from the database, for example a stub built
		// by createStubPhrase, and keeps the old info if the repository has no row.
		if (info == null || !info.fromDb) {
			PhraseInfo phraseInfo = PhraseRepository.getInstance().getById(getName());
			if (phraseInfo != null) {
				info = phraseInfo;
			}
		}
	}

	public PhraseInfo getPhraseInfo() {
		populatePhraseInfo();
		return info;
	}

	public String getName() {
		String result = null;
		if (name != null) {
			result = name;
		} else {
			Log.e(true, TAG, "Getting name of phrase when it is null");
		}
		return result;
	}

	public void setName(String name) {
		this.name = name;
	}

	/*
	 * The part of the phrase that is to be replaced, called the phrase's
	 * 'PartToReplace'. Full replacements return the whole phrase (for example
	 * with the phrase "happy"). Partial replacements return only a part of it
	 * (for example "happy bday!" returns only the "happy" part).
	 */
	public String getPartToReplace() {
		return getName();
	}

	/*
	 * Returns the index in the complete phrase where the partToReplace
	 * resides, or 0 if isFullReplacement()==true.
	 */
	public int getIndexOfPartToReplaceInPhrase() {
		return 0;
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof Phrase) {
			Phrase otherPhrase = (Phrase) other;
			return equals(otherPhrase);
		} else {
			return false;
		}
	}

	public boolean equals(Phrase otherPhrase) {
		return getName().equals(otherPhrase.getName());
	}

	/**
	 * Compares length and hash first as cheap filters before checking characters. This works for
	 * String arguments because String.hashCode uses the same formula as the name's hash. Example:
	 * "hi" against "hI" has the same length but a different hash, so it returns false without
	 * entering the loop.
	 */
	public boolean equals(CharSequence cs) {
		boolean isEqual = false;
		String phrase = getName();
		if (phrase.length() == cs.length() && hashCode() == cs.hashCode()) {
			int ix = 0;
			int len = phrase.length();

			isEqual = true;
			while (ix < len) {
				if (phrase.charAt(ix) != cs.charAt(ix)) {
					isEqual = false;
					break;
				}
				ix++;
			}
		}

		return isEqual;
	}

	@Override
	public int hashCode() {
		if (hash == 0) {
			hash = getName().hashCode();
		}
		return hash;
	}

	@Override
	public String toString() {
		return "Phrase [Name()=" + getName() + ", PartToReplace()=" + getPartToReplace() + "]";
	}

	public String getPhraseSubPhraseString() {
		return getPhraseSubPhraseString(getName(), getPartToReplace());
	}

	public static String getPhraseSubPhraseString(String phrase, String subPhrase) {
		// Example: ("happy bday", "happy") gives "happy bday - happy", and ("Hi", "hi") gives "Hi
		// - (null)" because the match ignores case.
		return String.format("%s - %s", phrase, phrase.equalsIgnoreCase(subPhrase) ? "(null)" : subPhrase);
	}

	/**
	 * @return true if the whole phrase has to be replaced. False if only the
	 *         part to replace needs to be.
	 */
	public boolean isFullReplacement() {
		return true;
	}

	public int getLengthOfPartToReplace() {
		return getLength();
	}

	public int getEndOfPartToReplace() {
		return getLength();
	}

	public int getLength() {
		return getName().length();
	}

	public int getMarginBetweenEndOfPartToReplaceToPhraseEnd() {
		// Always 0 here; in the subclass, phrase "happy bday!" with part "happy" gives 11 - 5 = 6.
		return getLength() - getEndOfPartToReplace();
	}

	/**
	 * Returns null when no info can be loaded or the type is unsupported; a null provider map in
	 * the info yields a builder whose isEmpty() is true.
	 */
	public PhraseAssetInfoBuilderBase getAssetInfoBuilder(AssetType assetType) {
		PhraseAssetInfoBuilderBase phraseAssetInfoBuilder = null;
		populatePhraseInfo();
		if (info != null) {
			switch (assetType) {
			case Emoticons:
				phraseAssetInfoBuilder = new EmoticonsPhraseAssetBuilder(info.getEmoticonsProviderToAssetId());
				break;
			case Animations:
				phraseAssetInfoBuilder = new AnimatedGifPhraseAssetInfoBuilder(info.getAnimationsProviderToAssetId());
				break;
			case Places:
				phraseAssetInfoBuilder = new PlacePhraseAssetInfoBuilder(info.getPlacesInfoRawJson());
				break;
			default:
				Log.e(true, TAG, "Requested to get PhraseAssetBuilder for nonexistent asset type: " + assetType);
				break;
			}
		}

		return phraseAssetInfoBuilder;
	}

	/**
	 * Creates a minimal phrase object.
	 */
	public static Phrase createStubPhrase(String phraseStr, String partToReplace, AssetId assetId, String language) {
		PhraseInfo phraseInfo = new PhraseInfo();
		// Example: for phrase "good morning", an empty partToReplace or "GOOD MORNING" gives a
		// plain Phrase, while "morning" gives a PhraseWithPartToReplace that starts at index 5.
		phraseInfo.setLanguage(TextUtils.isEmpty(language) ? UNKNOWN_LANGUAGE : language);
		// Only Teltevik and Emoji emoticons get an asset map, shaped {"<providerCode>": {"ids":
		// ["<intId>"]}}. Any other asset leaves the map null, so its builder reports isEmpty.
		if (assetId.assetType == AssetType.Emoticons
				&& (assetId.assetProvider == AssetProvider.Teltevik || assetId.assetProvider == AssetProvider.Emoji)) {
			JsonObject serverResourceIds = new JsonObject();
			JsonArray ids = new JsonArray();
			ids.add(new JsonPrimitive(Integer.toString(assetId.intId)));

			serverResourceIds.add("ids", ids);
			HashMap<String, JsonElement> map = new HashMap<String, JsonElement>();
			map.put(String.valueOf(assetId.assetProvider.getProviderCode()),
					serverResourceIds);
			phraseInfo.setEmoticonsProviderToAssetId(map);
		} else {
			Log.w(true, TAG, "Trying to create Phrase stub for unsupported asset id: " + assetId);
		}

		phraseInfo.setPhrase(phraseStr);
		Phrase phrase;
		// Case-insensitive equality counts as a full replacement, so no sub-phrase is recorded.
		if (!TextUtils.isEmpty(partToReplace) && !partToReplace.equalsIgnoreCase(phraseStr)) {
			phraseInfo.setSubPhrase(partToReplace);
			phrase = new PhraseWithPartToReplace(phraseInfo);
		} else {
			phrase = new Phrase(phraseInfo);
		}
		return phrase;
	}

	public void setProviderAssets(AssetType assetType, List<TeltevikAssetInfoBase> assetInfoItems) {
		if (providerToAssetInfo == null) {
			providerToAssetInfo = new HashMap<AssetType, List<TeltevikAssetInfoBase>>();
		}

		providerToAssetInfo.put(assetType, assetInfoItems);
	}

	public List<TeltevikAssetInfoBase> getAssetInfoByType(AssetType assetType) {
		// Icons are built from the phrase's ids on first use (the extractor stores them here).
		if (this.providerToAssetInfo == null || !this.providerToAssetInfo.containsKey(assetType)) {
			new PhraseAssetInfoExtractor(assetType).extract(this, new TeltevikAction<List<TeltevikAssetInfoBase>>() {
				@Override
				public void call(List<TeltevikAssetInfoBase> assetInfoItems) {
				}
			});
		}
		final Map<AssetType, List<TeltevikAssetInfoBase>> providerToAssetInfo = this.providerToAssetInfo;
		return (providerToAssetInfo == null || providerToAssetInfo.isEmpty()) ? null : providerToAssetInfo
				.get(assetType);
	}

	public void prepareForSerialization() {
		// Clears the text, so a serialized phrase keeps its cached hash but no name.
		name = null;
	}
	
	
	public String getLanguage(){
		// A stored "unknown" language also triggers a reload, in case the repository knows the
		// language.
		if (info == null || UNKNOWN_LANGUAGE.equalsIgnoreCase(info.getLanguage())){
			populatePhraseInfo();
		}
		
		return info==null?UNKNOWN_LANGUAGE:info.getLanguage();
	}

}
