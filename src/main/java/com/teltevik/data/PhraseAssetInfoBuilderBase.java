/*
 * Turns a phrase's provider-to-resource-ids map into asset items by sending each provider's ids to
 * the first subclass builder that accepts the provider's name. buildAssets registers a context in
 * a static request table shared by all instances. Each builder then calls back through
 * getCompletionCallback, which merges the results and answers the caller once every builder has
 * replied. The returned request id lets cancelBuildAssetsRequest reach the same context to cancel
 * the builders and drop the entry. A provider entry may carry a "reference" to another phrase,
 * whose ids and part to replace are then used instead.
 */
package com.teltevik.data;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.teltevik.AssetType;
import com.teltevik.Log;
import com.teltevik.service.utils.TeltevikAction;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class PhraseAssetInfoBuilderBase {
	private final static String TAG = "TeltevikPhraseAssetInfoBuilderBase";

	private static final String REFERENCE = "reference";
	/**
	 * Live requests by id, shared by every builder instance; each access locks this map.
	 */
	protected static final HashMap<Integer, AssetInfoBuilderRequestContext> requests = new HashMap<Integer, AssetInfoBuilderRequestContext>();
	/**
	 * Counter for request ids, guarded by the lock on requests.
	 */
	private static int lastRequestId = 0;
	/**
	 * Keys are numeric provider codes as strings; each value is a JSON object of resource ids that
	 * may hold a "reference" field.
	 */
	protected Map<String, JsonElement> providerNameToResourceIdsMap;
	
	protected abstract AssetType getAssetType();
	
	protected PhraseAssetInfoBuilderBase(@NonNull Map<String, JsonElement> providerNameToResourceIdsMap) {
		this.providerNameToResourceIdsMap = providerNameToResourceIdsMap;
	}

	protected abstract List<IAssetInfoBuilder> getAssetInfoBuilders();

	/**
	 * Returns a callback that collects the results of the builders of a
	 * request and calls the request's callback once all builders answered.
	 */
	protected TeltevikAction<List<TeltevikAssetInfoBase>> getCompletionCallback(final int requestId,
			final AssetInfoBuilderRequestContext context) {

		return new TeltevikAction<List<TeltevikAssetInfoBase>>() {
			@Override
			public void call(List<TeltevikAssetInfoBase> assetInfoItems) {
				// Locking the context serializes builders that answer on different threads. Null
				// or empty results still count as an answer.
				synchronized (context) {
					context.numCallbacksFromBuilders++;
					if (assetInfoItems != null && !assetInfoItems.isEmpty()) {
						context.assetInfoItems.addAll(assetInfoItems);
					}
					// Example: with two builders, the first answer only adds items, and the second
					// one fires the caller's callback and removes the request.
					if (context.numBuilders == context.numCallbacksFromBuilders) {
						context.callback.call(context.assetInfoItems);
						synchronized (requests) {
							requests.remove(requestId);
						}
					}
				}
			}
		};
	}

	protected static int getNewRequestId() {
		synchronized (requests) {
			// Ids start at 0 and increase by one, so they never collide with the -1 that
			// buildAssets returns when no request was started.
			return lastRequestId++;
		}
	}

	public void cancelBuildAssetsRequest(int requestId) {
		AssetInfoBuilderRequestContext context;
		synchronized (requests) {
			context = requests.get(requestId);
		}
		// Unknown ids, such as those of requests that already finished, are ignored.
		if (context != null && context.builders != null) {
			for (IAssetInfoBuilder builder : context.builders) {
				builder.cancelPendingRequests();
			}

			synchronized (requests) {
				requests.remove(requestId);
			}
		}
	}

	public boolean isEmpty() {
		return providerNameToResourceIdsMap == null || providerNameToResourceIdsMap.isEmpty();
	}

	/**
	 * Returns -1 and calls the callback synchronously with null when the map is empty or no
	 * builder accepts any provider. Otherwise it returns the registered request id and the results
	 * arrive through the completion callback.
	 */
	public int buildAssets(final TeltevikAction<List<TeltevikAssetInfoBase>> completionCallback, final Phrase phrase) {
		int requestId = -1;
		if (this.isEmpty()) {
			completionCallback.call(null);
		} else {
			
			// First figure out which builder handle which providers. One
			// provider may be handled by only one
			// of the builders.
			final HashMap<IAssetInfoBuilder, Pair<JsonElement, String>> providersByBuilder = new LinkedHashMap<IAssetInfoBuilder, Pair<JsonElement, String>>();
			for (Map.Entry<String, JsonElement> entry : providerNameToResourceIdsMap.entrySet()) {
				final String providerName = entry.getKey();
				final JsonElement providerIds = entry.getValue();
				// Throws NumberFormatException if a key is not an integer provider code.
				final String assetProviderName = String.valueOf(AssetProvider.getAssetProvider(Integer.parseInt(providerName)));
				final JsonPrimitive referenceJson = providerIds.getAsJsonObject().getAsJsonPrimitive(REFERENCE);
				String partToReplace = phrase.getPartToReplace();
				JsonElement refProviderObj = providerIds;
				// With a non-empty reference, the provider's ids come from the referenced phrase's
				// builder for the same asset type and provider code. If either is missing, this
				// provider is skipped. A reference to an unknown phrase is only logged, and the
				// entry's own ids are kept.
				if (referenceJson != null) {
					final String referencePhrase = referenceJson.getAsString();
					if (!TextUtils.isEmpty(referencePhrase)) {
						final Phrase refPhrase = InMemoryPhrasesHolder.getPhrase(referencePhrase);
						if (refPhrase == null) {
							Log.e(true, TAG, "There is no ref phrase: " + referenceJson + " for provider: " + assetProviderName + " in phrase: " + phrase.getName());
						} else {
							partToReplace = refPhrase.getPartToReplace();
							final PhraseAssetInfoBuilderBase refPhraseAssetInfoBuilder = refPhrase.getAssetInfoBuilder(getAssetType());
							if (refPhraseAssetInfoBuilder == null) {
								Log.w(true, TAG, "No builder for asset type: " + getAssetType() + " for provider: " + assetProviderName + " in phrase: " + phrase.getName());
								continue;
							}

							refProviderObj = refPhraseAssetInfoBuilder.isEmpty() ? null : refPhraseAssetInfoBuilder.providerNameToResourceIdsMap.get(providerName);
							if (refProviderObj == null) {
								Log.w(true, TAG, "No resource ids for provider: " + assetProviderName + " in ref phrase: " + referencePhrase + " for phrase: " + phrase.getName());
								continue;
							}
						}
					}
				}

				// Only the first builder that accepts the provider gets it; providers that no
				// builder accepts are dropped.
				for (IAssetInfoBuilder builder : getAssetInfoBuilders()) {
					if (builder.canBuild(assetProviderName)) {
						providersByBuilder.put(builder, new Pair<JsonElement, String>(refProviderObj , partToReplace));
						break;
					}
				}
			}

			if (providersByBuilder.isEmpty()) {
				completionCallback.call(null);
			} else {
				// The context is stored before any builder starts, so a builder that answers
				// synchronously still finds it complete.
				final AssetInfoBuilderRequestContext requestContext = new AssetInfoBuilderRequestContext(providersByBuilder.keySet(),
						completionCallback);
				requestId = getNewRequestId();
				synchronized (requests) {
					requests.put(requestId, requestContext);
				}
				// Now pass each builder only the set of providers it can
				// handle.
				for (Map.Entry<IAssetInfoBuilder, Pair<JsonElement, String>> entry : providersByBuilder.entrySet()) {
					entry.getKey().buildAssets(entry.getValue().first, getCompletionCallback(requestId, requestContext), entry.getValue().second);
				}
			}
		}

		return requestId;
	}

}
