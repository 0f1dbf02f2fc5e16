/*
 * Runs one asset build for a phrase and asset type at a time, keeping the builder and request id
 * so that a new extract call can cancel the previous pending build. Non-empty results are copied
 * into a fresh list, stored in the phrase and passed to the caller; empty results are reported as
 * null.
 */
package com.teltevik.data;

import com.teltevik.AssetType;
import com.teltevik.service.utils.TeltevikAction;

import java.util.LinkedList;
import java.util.List;

public class PhraseAssetInfoExtractor {

	private PhraseAssetInfoBuilderBase phraseAssetInfoBuilder;
	final AssetType assetType;
	private int currentRequestId = EMPTY_REQUEST_ID;

	boolean requestPending;
	List<TeltevikAssetInfoBase> assetInfoItems;

	private static final int EMPTY_REQUEST_ID = -1;

	public PhraseAssetInfoExtractor(AssetType asstType) {
		this.assetType = asstType;
	}

	public void extract(final Phrase phrase, final TeltevikAction<List<TeltevikAssetInfoBase>> action) {
		// Cancels through the old builder before resetMembers discards it.
		if (requestPending) {
			cancelPendingRequest();
		}

		resetMembers();

		phraseAssetInfoBuilder = phrase.getAssetInfoBuilder(assetType);

		// Calls back synchronously with null when the phrase has no info, an unsupported type or
		// no ids.
		if (phraseAssetInfoBuilder == null || phraseAssetInfoBuilder.isEmpty()) {
			action.call(null);
		} else {
			requestPending = true;
			currentRequestId = phraseAssetInfoBuilder.buildAssets(new TeltevikAction<List<TeltevikAssetInfoBase>>() {

				@Override
				public void call(List<TeltevikAssetInfoBase> assetInfoItems) {
					requestPending = false;
					if (assetInfoItems == null || assetInfoItems.isEmpty()) {
						action.call(null);
					} else {
						// Uses the list created by resetMembers, so the list stored in the phrase
						// and the list passed to the action are the same object.
						PhraseAssetInfoExtractor.this.assetInfoItems.addAll(assetInfoItems);
						// Save the asset items into the phrase.
						phrase.setProviderAssets(assetType, PhraseAssetInfoExtractor.this.assetInfoItems);
						action.call(PhraseAssetInfoExtractor.this.assetInfoItems);
					}
				}
			}, phrase);
		}
	}

	private void resetMembers() {
		this.assetInfoItems = new LinkedList<TeltevikAssetInfoBase>();
		this.requestPending = false;
		currentRequestId = EMPTY_REQUEST_ID;
		phraseAssetInfoBuilder = null;
	}

	private void cancelPendingRequest() {
		if (phraseAssetInfoBuilder != null && currentRequestId != EMPTY_REQUEST_ID) {
			phraseAssetInfoBuilder.cancelBuildAssetsRequest(currentRequestId);
		}
	}
}
