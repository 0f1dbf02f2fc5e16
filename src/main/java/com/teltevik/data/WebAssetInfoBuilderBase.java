/*
 * Turns a provider's JSON description of wanted assets into one list of asset infos by making one
 * web GET per search term, id or extra-array element and collecting the parsed results.
 * buildAssets first counts every request it will make and then issues them through
 * performSearchRequest. Each success goes through processResponse, while each failure only bumps
 * the done count via signalRequestCompleted. The callback fires once the done count equals the
 * planned count. Subclasses supply the URLs, the extra array names, the parsing and a local lookup
 * for ids. The callback, result list and both counters are per-instance state that every
 * buildAssets call resets.
 */
package com.teltevik.data;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.teltevik.AssetType;
import com.teltevik.Log;
import com.teltevik.service.utils.TeltevikAction;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.teltevik.volley.toolbox.Volley;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class WebAssetInfoBuilderBase implements IAssetInfoBuilder {

    private static final String TAG = "TeltevikWebAssetInfoBuilderBase";

    /**
     * Sentinel value in the provider's "search" field meaning "search with the caller's own
     * searchTerm".
     */
    private static final String SEARCH_BY_PHRASE_NAME = "-1";

    /**
     * Matched case-insensitively against the origin in canBuild, and used as the Volley tag so
     * cancelPendingRequests drops only this builder's queued requests.
     */
    final String builderName;

    private final AssetType assetType;

    /**
     * Cleared when buildAssets fails, so requests still completing afterwards cannot call it a
     * second time.
     */
    private TeltevikAction<List<TeltevikAssetInfoBase>> callback;

    /**
     * Results in completion order, recreated by each buildAssets call.
     */
    private List<TeltevikAssetInfoBase> assetInfoItems;

    /**
     * Incremented once per finished request, whether it succeeded, failed or was served locally.
     */
    private int numberOfRequestDone;

    /**
     * Fixed before any request starts, so a request that finishes synchronously (a local hit or a
     * bad URL) cannot trigger the callback early.
     */
    private int numberOfRequestToPerform;

    protected WebAssetInfoBuilderBase(String builderName, AssetType assetType) {
        this.builderName = builderName;
        this.assetType = assetType;
    }

    @Override
    public boolean canBuild(String origin) {
        return builderName.equalsIgnoreCase(origin);
    }

    protected abstract String getUrlForSearchTerm(String searchTerm);

    protected abstract String getUrlForResourceId(String id);

    protected abstract String getUrlForExtraRequestType(String resource, String requestType);

    /**
     * Names of additional JSON arrays in the provider data. Each element becomes one request whose
     * request type is the array name. Null or an empty array means there are no extra requests.
     */
    protected abstract String[] getExtraArrayElementNamesInJson();

    /**
     * A null or empty list adds nothing but still counts the request as done.
     */
    protected abstract List<TeltevikAssetInfoBase> parseTermSearchResponse(@NonNull JSONObject jsonObject);

    protected abstract TeltevikAssetInfoBase parseResourceIdResponse(@NonNull JSONObject jsonObject);

    /**
     * Called with the array name from getExtraArrayElementNamesInJson as requestType.
     */
    protected abstract List<TeltevikAssetInfoBase> parseExtraRequestTypeResponse(JSONObject response,
            String requestType);

    @Override
    public void buildAssets(JsonElement assetsIdsFromProvider, final TeltevikAction<List<TeltevikAssetInfoBase>> callback,
            String searchTerm) {
        try {
            this.callback = callback;

            // Returns before any state is reset, so nothing is built without a receiver.
            if (callback == null) {
                // No point to continue if there is no one who wants to get the assets info.
                return;
            }

            if (assetsIdsFromProvider == null || assetsIdsFromProvider.isJsonNull()) {
                // Missing provider data yields null, unlike the empty list given when the data
                // asks for nothing.
                callback.call(null);
                return;
            }

            numberOfRequestToPerform = 0;
            // Throws if the data is not a JSON object; the outer catch then hands the callback
            // null.
            JsonObject jsonObject = assetsIdsFromProvider.getAsJsonObject();
            String requestType = "search";
            JsonElement idsJsonElement = jsonObject.get(requestType);
            String search;
            if (idsJsonElement != null && !idsJsonElement.isJsonNull()) {
                search = idsJsonElement.getAsString();
            } else {
                search = null;
            }
            // An empty "search" string is treated as absent. Example:
            // {"search":"-1","ids":["a","b"]} plans 1 + 2 = 3 requests.
            if (TextUtils.isEmpty(search)) {
                search = null;
            } else {
                // The search by search term is a single request so we're adding one for it
                numberOfRequestToPerform++;
            }

            requestType = "ids";
            JsonElement resourceIdsElement = jsonObject.get(requestType);
            JsonArray resourceIds = resourceIdsElement == null || resourceIdsElement.isJsonNull() ? null
                    : resourceIdsElement.getAsJsonArray();
            if (resourceIds != null) {
                // An empty "ids" array plans nothing and is dropped.
                if (resourceIds.isJsonNull() || resourceIds.size() == 0) {
                    resourceIds = null;
                } else {
                    numberOfRequestToPerform += resourceIds.size();
                }
            }


            final String[] extraRequestTypes = getExtraArrayElementNamesInJson();
            Map<String, JsonArray> extraRequestTypeToJsonArray = new HashMap<>();

            if (extraRequestTypes != null && extraRequestTypes.length > 0) {
                for (String extraRequestType : extraRequestTypes) {
                    JsonElement idsArrayElement = jsonObject.get(extraRequestType);
                    JsonArray idsArray = idsArrayElement == null || idsArrayElement.isJsonNull() ? null
                            : idsArrayElement.getAsJsonArray();
                    if (idsArray != null) {
                        if (idsArray.isJsonNull() || idsArray.size() == 0) {
                            idsArray = null;
                        } else {
                            // One request per element of the array
                            numberOfRequestToPerform += idsArray.size();
                        }
                    }

                    // Only non-empty arrays are kept, so the loop at the end issues exactly the
                    // counted requests.
                    if (idsArray != null) {
                        extraRequestTypeToJsonArray.put(extraRequestType, idsArray);
                    }
                }
            }

            assetInfoItems = new LinkedList<>();

            numberOfRequestDone = 0;

            // Nothing to ask for, so an empty list is delivered immediately; no request would ever
            // call signalRequestCompleted.
            if (numberOfRequestToPerform == 0) {
                callback.call(assetInfoItems);
                return;
            }

            if (search != null) {
                // The provider asks to search by the phrase itself
                if (SEARCH_BY_PHRASE_NAME.equalsIgnoreCase(search)) {
                    // With the example above, "-1" is replaced by searchTerm, so the search URL is
                    // built from the user's phrase.
                    search = searchTerm;
                }
                performSearchRequest(search, "search");
            }

            if (resourceIds != null) {
                for (JsonElement isId : resourceIds) {
                    // getAsString throws on a non-primitive element. That lands in the catch
                    // below, possibly after earlier requests were already queued.
                    String id = isId.getAsString();
                    performSearchRequest(id, requestType);
                }
            }

            for (Map.Entry<String, JsonArray> entry : extraRequestTypeToJsonArray.entrySet()) {
                String extraRequestType = entry.getKey();
                JsonArray jsonArray = entry.getValue();
                for (JsonElement jsonElement : jsonArray) {
                    String id = jsonElement.getAsString();
                    performSearchRequest(id, extraRequestType);
                }
            }
        } catch (Throwable e) {
            // Any failure here is logged and the callback gets null.
            Log.e(true, TAG, "Caught Exception while building search term: " + searchTerm + ". Asset type: "
                    + getAssetType() + ". Builder name: " + builderName + ". Provider data: " + assetsIdsFromProvider, e);
            // Uses the parameter, not the field, so the field can be cleared first; late
            // completions of already-queued requests then find no callback.
            if (callback != null) {
                this.callback = null;
                callback.call(null);
            }
        }
    }

    @Override
    public void cancelPendingRequests() {
        // Cancels by the builderName tag given to every request in performSearchRequest.
        Volley.cancelPendingRequests(builderName);
    }

    private void performSearchRequest(final String resource, final String requestType) {
        // Compared case-insensitively. Any type that is neither "ids" nor "search" is treated as
        // an extra request type.
        boolean isIdRequestType = "ids".equalsIgnoreCase(requestType);
        boolean isSearchRequestType = "search".equalsIgnoreCase(requestType);

        String requestUrl = null;
        try {
            if (isIdRequestType) {
                // For id search we might already have the asset info, if so pass it along instead of searching again.
                TeltevikAssetInfoBase assetInfoBase = getAssetForResourceId(resource);
                if (assetInfoBase != null) {
                    processResponse(null, assetInfoBase, requestType);
                    return;
                }
                requestUrl = getUrlForResourceId(resource);
            } else if (isSearchRequestType) {
                requestUrl = getUrlForSearchTerm(resource);
            } else {
                requestUrl = getUrlForExtraRequestType(resource, requestType);
            }

            if (requestUrl == null) {
                // Thrown so a null URL takes the same log-and-count path as a failed URL builder.
                throw new IllegalStateException("requestUrl is null");
            }
        } catch (Throwable e) {
            Log.e(true, TAG, "Unable to construct search request url for resource: " + resource + ". Request type: "
                    + requestType + ". Asset type: " + getAssetType() + ". Builder name: " + builderName, e);
            // Even a request that could not be built counts as done; otherwise the planned total
            // would never be reached and the callback would never fire.
            signalRequestCompleted();
            return;
        }

        try {
            // A GET with no body. The listeners carry the builder and request type back to
            // processResponse or signalRequestCompleted.
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, requestUrl, (JSONObject) null,
                    new SearchResponseListener(this, requestType),
                    new SearchErrorListener(this, requestUrl, resource, requestType));


            // Tagged with builderName so cancelPendingRequests can find it.
            Volley.addToRequestQueue(jsObjRequest, builderName);
        } catch (Exception e) {
            Log.e(true, TAG, "Exception thrown while trying to search api using the following url:" + requestUrl
                    + ". Resource" + resource + ". Request type: " + requestType + ". Asset type: "
                    + getAssetType() + ". Builder name: " + builderName, e);
            // Queueing failures also count as done, keeping the totals balanced.
            signalRequestCompleted();
        }
    }

    /**
     * Returning null means the asset must be fetched with getUrlForResourceId.
     */
    protected abstract TeltevikAssetInfoBase getAssetForResourceId(String id);

    /**
     * Synchronized so concurrent completions do not interleave additions to the shared list. A
     * ready asset is added as is; otherwise the response is parsed by request type. When both
     * arguments are null nothing is added, but the request still counts as done.
     */
    final synchronized void processResponse(JSONObject response, TeltevikAssetInfoBase assetInfoBase, String requestType) {
        if (assetInfoBase != null) {
            assetInfoItems.add(assetInfoBase);
        } else if (response != null) {
            boolean isIdRequestType = "ids".equalsIgnoreCase(requestType);
            boolean isSearchRequestType = "search".equalsIgnoreCase(requestType);

            if (isIdRequestType) {
                TeltevikAssetInfoBase assetInfo = parseResourceIdResponse(response);
                if (assetInfo != null) {
                    assetInfoItems.add(assetInfo);
                }
            } else if (isSearchRequestType) {
                List<TeltevikAssetInfoBase> list = parseTermSearchResponse(response);
                if (list != null && list.size() > 0) {
                    assetInfoItems.addAll(list);
                }
            } else {
                List<TeltevikAssetInfoBase> list = parseExtraRequestTypeResponse(response, requestType);
                if (list != null && list.size() > 0) {
                    assetInfoItems.addAll(list);
                }
            }
        }

        signalRequestCompleted();
    }

    /**
     * The callback fires at most once per build, because the count passes the planned total only
     * once and equality is required.
     */
    final void signalRequestCompleted() {
        numberOfRequestDone++;

        // If all requests are done then pass the collected assets to the callback
        if (numberOfRequestDone == numberOfRequestToPerform && callback != null) {
            callback.call(assetInfoItems);
        }
    }

    @Override
    public AssetType getAssetType() {
        return assetType;
    }

    /**
     * Static nested class holding the builder explicitly; it routes a successful response into
     * processResponse with its request type.
     */
    private static class SearchResponseListener
        implements Response.Listener<JSONObject>
    {
        final WebAssetInfoBuilderBase builder;
        final String requestType;

        @Override
        public void onResponse(JSONObject response)
        {
            builder.processResponse(response, null, requestType);
        }

        SearchResponseListener(WebAssetInfoBuilderBase builder, String requestType)
        {
            this.builder = builder;
            this.requestType = requestType;
        }
    }

    /**
     * Keeps the URL, resource and type only for the log line on failure.
     */
    private static class SearchErrorListener
        implements Response.ErrorListener
    {
        final WebAssetInfoBuilderBase builder;
        final String requestUrl;
        final String resource;
        final String requestType;

        @Override
        public void onErrorResponse(VolleyError volleyError)
        {
            Log.e(true, "TeltevikWebAssetInfoBuilderBase", (new StringBuilder()).append("Search failed for the following url: ").append(requestUrl).append(". Resource: ").append(resource).append(". Request type: ").append(requestType).append(". Asset type: ").append(builder.getAssetType()).append(". Builder name: ").append(builder.builderName).toString(), volleyError);
            // A failed request still counts as done, so the build finishes with whatever partial
            // results were collected.
            builder.signalRequestCompleted();
        }

        SearchErrorListener(WebAssetInfoBuilderBase builder, String requestUrl, String resource, String requestType)
        {
            this.builder = builder;
            this.requestUrl = requestUrl;
            this.resource = resource;
            this.requestType = requestType;
        }
    }
}
