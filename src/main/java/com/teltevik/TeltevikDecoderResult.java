/*
 * Collects what one decoding pass produces. It holds the message being decoded, an optional error,
 * the icons to place in the text, the index ranges to delete, standalone assets with their click
 * URLs, and a viral-link flag. Decoding code fills it through the add and set methods, and readers
 * get the lists themselves rather than copies.
 */
package com.teltevik;

import android.text.Editable;
import android.util.Pair;

import com.teltevik.data.TeltevikAssetInfoBase;

import java.util.ArrayList;
import java.util.List;

public class TeltevikDecoderResult {

	/**
	 * Null until setError is called. Each later setError call replaces the earlier error.
	 */
	private TeltevikDecoderError mError;
	private Editable mMessage;

    /**
     * A public flag set and read directly. It starts false.
     */
    public boolean containsViralLink;

    /**
	 * Icons found while decoding, to be set in the text
	 */
	private List<TeltevikDecoderIconData> mIconData = new ArrayList<TeltevikDecoderIconData>();

	/**
	 * Pairs of Range start-end indices that need to be deleted
	 */
	private List<Pair<Integer, Integer>> mDeletes = new ArrayList<Pair<Integer,Integer>>();
	
	/**
	 * Standalone teltevik assets to display, each with its click url
	 */
	private List<StandaloneAsset> mStandaloneAssets = new ArrayList<StandaloneAsset>();
	
	
	public TeltevikDecoderResult(Editable message) {
		this.mMessage = message;
		mError = null;
	}
	
	public void setError(String message) {
		setError(message, null);
	}
	
	public void setError(String message, Exception exc) {
		mError = new TeltevikDecoderError(message, exc);
	}
	
	public TeltevikDecoderError getError() {
		return mError;
	}

    public void setMessage(Editable message) {
        this.mMessage = message;
    }
	
	public Editable getMessage() {
		return mMessage;
	}
	
	public void addIcon(int phraseStartIndex, int subphraseStartIndex, String replacementText, String phraseName, TeltevikAssetInfoBase icon, ITeltevikReplacementSpan.IconSelectionOrigin selectionOrigin) {
		mIconData.add(new TeltevikDecoderIconData(phraseStartIndex, subphraseStartIndex, replacementText, phraseName, icon, selectionOrigin));
	}
	
	public void addDelete(int indexStart, int indexEnd) {
		// Each pair holds the start and end index exactly as given, and no ordering or overlap
		// check is done.
		mDeletes.add(new Pair<Integer, Integer>(indexStart, indexEnd));
	}

	public List<TeltevikDecoderIconData> getIcons() {
		// Returns the backing list, so changes made by the caller show up in this result.
		return mIconData;
	}
	
	public List<Pair<Integer, Integer>> getDeletes() {
		return mDeletes;
	}
	
	public void addStandaloneAsset(TeltevikAssetInfoBase assetToShow, String clickUrl) {
		mStandaloneAssets.add(new StandaloneAsset(assetToShow, clickUrl));
	}
	
	public List<StandaloneAsset> getStandaloneAssets() {
		return mStandaloneAssets;
	}

	/**
	 * This inner class is not static, so each StandaloneAsset keeps a reference to the result that
	 * created it.
	 */
	class StandaloneAsset {

		public TeltevikAssetInfoBase assetInfo;
		public String url;

		public StandaloneAsset(TeltevikAssetInfoBase assetToShow, String clickUrl) {
			this.assetInfo = assetToShow;
			this.url = clickUrl;
		}
	}
	
}
