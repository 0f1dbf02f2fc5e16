/*
 * Builds animated GIF assets from Giphy responses, for a free-text search or for a single id
 * lookup. Search URLs are built from a configured format using the URL-encoded term, the API key,
 * the request size and an offset, with an optional rating filter. Both response parsers funnel
 * every item through parseSingleItem, which reads three renditions chosen by name from the private
 * config into a TeltevikAnimatedAssetInfo. The extra-request-type hooks are unsupported: they log
 * an error and return null.
 */
package com.teltevik.data;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.teltevik.AssetType;
import com.teltevik.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GiphyAssetInfoBuilder extends WebAssetInfoBuilderBase implements IAssetInfoBuilder {
    private static final String TAG = "GiphyAssetInfoBuilder";

    /**
     * Key and URL formats come from client config resources; limit and rating come from the
     * private config.
     */
    private String apiKey;
    private String apiSearchTermUrlFormat;
    private String apiSearchByIdUrlFormat;
    private int limit;
    /**
     * Only ever set to 0 in this class, so every search requests the first page.
     */
    private int offset;
    private String rating;

    public GiphyAssetInfoBuilder(final AssetType assetType) {
        super(String.valueOf(AssetProvider.Giphy), assetType);
        final TeltevikClientConfig clientConfig = TeltevikClientConfig.getInstance();
        apiKey = clientConfig.getResourceString("teltevik_giphy_api_key");
        apiSearchTermUrlFormat = clientConfig.getResourceString("teltevik_giphy_api_search_term_url_format");
        apiSearchByIdUrlFormat = clientConfig.getResourceString("teltevik_giphy_api_search_by_id_url_format");
        TeltevikPrivateConfig config = TeltevikPrivateConfig.getInstance();
        limit = config.animatedGifsRequestSize;
        rating = config.animatedGifsRating;
        offset = 0;
    }

    @Override
    protected String[] getExtraArrayElementNamesInJson() {
        // null means there are no extra request types to issue for Giphy.
        return null;
    }

    @Override
    protected String getUrlForResourceId(final String resourceId) {
        // Positional order is id, then API key.
        return String.format(apiSearchByIdUrlFormat, resourceId, apiKey);
    }

    @Override
    protected String getUrlForExtraRequestType(String extraArrayElementCategoriesId, String extraRequestTypeName) {
        Log.e(true, TAG,
                "Received call to getUrlForExtraRequestType Giphy: " + extraRequestTypeName);
        return null;
    }

    @Override
    protected List<TeltevikAssetInfoBase> parseExtraRequestTypeResponse(JSONObject parsedJson, String extraRequestTypeName) {
        Log.e(true, TAG,
                "Received call to parseExtraRequestTypeResponse Giphy: " + extraRequestTypeName);
        return null;
    }

    @Override
    protected String getUrlForSearchTerm(String searchTerm) {
        // The term is URL-encoded. Example: "funny cat" becomes "funny+cat", and reserved characters
        // are percent-encoded.
        try {
            // For example, "funny cat" becomes "funny+cat"; the fallback below only replaces
            // spaces and leaves other characters unescaped.
            searchTerm = URLEncoder.encode(searchTerm, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            searchTerm = searchTerm.replace(' ', '+');
        }
        // Positional order is term, API key, limit, offset.
        String url = String.format(apiSearchTermUrlFormat, searchTerm, apiKey, limit, offset);
        //If the user sets the rating we need to append it to the query
        if (!TextUtils.isEmpty(rating)) {
            // For example, rating "g" appends "&rating=g"; with a null or empty rating, no filter
            // is sent.
            url += "&rating=" + rating;
        }
        return url;
    }

    @Override
    protected TeltevikAssetInfoBase parseResourceIdResponse(@NonNull final JSONObject parsedJson) {
        try {
            // An id lookup returns "data" as a single object, whereas search returns "data" as an
            // array.
            final JSONObject item = parsedJson.getJSONObject("data");
            final TeltevikAssetInfoBase responseObject = parseSingleItem(item);

            return responseObject;
        } catch (JSONException e) {
            Log.e(true, TAG, "Unable to parse Giphy api response:" + parsedJson.toString(), e);
        }

        return null;
    }

    @Override
    protected List<TeltevikAssetInfoBase> parseTermSearchResponse(@NonNull JSONObject parsedJson) {
        try {
            // One malformed item throws and is caught below, so the whole search yields null
            // rather than a partial list.
            final JSONArray items = parsedJson.getJSONArray("data");
            List<TeltevikAssetInfoBase> itemsObjects = new LinkedList<TeltevikAssetInfoBase>();
            for (int i = 0; i < items.length(); i++) {
                itemsObjects.add(parseSingleItem(items.getJSONObject(i)));
            }

            return itemsObjects;
        } catch (JSONException e) {
            Log.e(true, TAG, "Unable to parse Giphy api response:" + parsedJson.toString(), e);
        }

        return null;
    }

    private TeltevikAssetInfoBase parseSingleItem(final JSONObject item) throws JSONException {
        final JSONObject images = item.getJSONObject("images");

        final JSONObject teltevikTuned;
        final JSONObject downsized;
        final JSONObject stillImage;

        // The high-quality, low-quality and still rendition names come from the private config;
        // each must exist with a url, width and height, or JSONException is thrown.
        teltevikTuned = images.getJSONObject(TeltevikPrivateConfig.getInstance().giphyHighQualityImageObjectName);
        downsized = images.getJSONObject(TeltevikPrivateConfig.getInstance().giphyLowQualityImageObjectName);
        stillImage = images.getJSONObject(TeltevikPrivateConfig.getInstance().giphyHighQualityStillImageObjectName);

        final String id = item.getString("id");
        final String staticImageUrl = stillImage.getString("url");
        final String animatedUrl = teltevikTuned.getString("url");
        final String downsizedAnimatedUrl = downsized.getString("url");

        final TeltevikAnimatedAssetInfo assetInfo = TeltevikAssetInfoFactory.createTeltevikAnimatedAssetInfo(id, AssetProvider.Giphy);
        assetInfo.setHighQualityAnimatedGifUrl(animatedUrl);
        assetInfo.setLowQualityAnimatedGifUrl(downsizedAnimatedUrl);

        assetInfo.setHighHeight(teltevikTuned.getInt("height"));
        assetInfo.setLowHeight(downsized.getInt("height"));

        assetInfo.setHighWidth(teltevikTuned.getInt("width"));
        assetInfo.setLowWidth(downsized.getInt("width"));

        assetInfo.setStillUrl(staticImageUrl);
        assetInfo.setStillHeight(stillImage.getInt("height"));
        assetInfo.setStillWidth(stillImage.getInt("width"));

        // The raw item JSON is kept on the asset next to the extracted fields.
        assetInfo.setJson(item);

        return assetInfo;
    }

    @Override
    protected TeltevikAssetInfoBase getAssetForResourceId(String resourceId) {
        // Always null in this builder.
        return null;
    }

}
