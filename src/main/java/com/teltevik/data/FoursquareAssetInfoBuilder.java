/*
 * Builds Foursquare place assets from venue JSON in two ways: a category search near the device's
 * current location, and a lookup of a single venue by id. Free-text term search is not supported
 * here; those hooks log an error and return null. Every venue goes through parseSingleItem, which
 * picks an icon in a fixed fallback order (the page owner's photo, then the best or first venue
 * photo, then the first category icon) and reads the optional address, coordinates and rating
 * fields with sentinel defaults. Venues from a category search start their own detail enrichment,
 * while a venue fetched by id does not, so enrichment never chains.
 */
package com.teltevik.data;

import android.support.annotation.NonNull;

import com.teltevik.AssetType;
import com.teltevik.Log;
import com.teltevik.analytics.info.Location;
import com.teltevik.analytics.models.EasyJSONObject;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoursquareAssetInfoBuilder extends WebAssetInfoBuilderBase implements IAssetInfoBuilder {
    private static final String TAG = "FourSquareAssetInfoBuilder";

    /**
     * The only extra request type this builder knows. getExtraArrayElementNamesInJson advertises
     * it, and both extra-request hooks reject any other name, compared ignoring case.
     */
    private static final String PLACE_CATEGORIES = "place_categories";

    private final String apiClientId;
    private final String apiClientSecret;
    private final String apiSearchByCategoryUrlFormat;
    private final String apiSearchByIdUrlFormat;
    private final int limit;

    /**
     * Reads the credentials and both URL format strings once, at construction, from client config
     * resources; the request size comes from the private config.
     */
    public FoursquareAssetInfoBuilder(final AssetType assetType) {
        super(String.valueOf(AssetProvider.Foursquare), assetType);
        final TeltevikClientConfig clientConfig = TeltevikClientConfig.getInstance();
        apiClientId = clientConfig.getResourceString("teltevik_foursquare_api_client_id");
        apiClientSecret = clientConfig.getResourceString("teltevik_foursquare_api_client_secret");
        apiSearchByCategoryUrlFormat = clientConfig.getResourceString("teltevik_foursquare_api_search_by_category_url_format");
        apiSearchByIdUrlFormat = clientConfig.getResourceString("teltevik_foursquare_api_search_by_venue_url_format");
        // Sent as the result count in category searches.
        limit = TeltevikPrivateConfig.getInstance().placesRequestSize;
    }

    @Override
    protected String[] getExtraArrayElementNamesInJson() {
        return new String[]{PLACE_CATEGORIES};
    }

    @Override
    protected String getUrlForExtraRequestType(String extraArrayElementCategoriesId, String extraRequestTypeName) {
        // Any other request type name is logged and answered with null, so no URL is built.
        if (!PLACE_CATEGORIES.equalsIgnoreCase(extraRequestTypeName)) {
            Log.e(true, TAG,
                    "Received call to getUrlForExtraRequestType with unknown request type: " + extraRequestTypeName);
            return null;
        }

        // The device location is read on every call, so each search uses the latest known
        // position; only the longitude and latitude strings are used.
        final EasyJSONObject location = new Location().getLongLatOnly(TeltevikStatics.getApplicationContext());
        final String longitude = location.getString("longitude");
        final String latitude = location.getString("latitude");

        // Arguments are passed by position as latitude, longitude, limit, category id, client id
        // and secret, so the configured format string must consume them in exactly that order.
        final String url = String.format(apiSearchByCategoryUrlFormat, latitude, longitude, limit, extraArrayElementCategoriesId, apiClientId, apiClientSecret);
        return url;
    }

    @Override
    protected List<TeltevikAssetInfoBase> parseExtraRequestTypeResponse(JSONObject parsedJson, String extraRequestTypeName) {
        if (!PLACE_CATEGORIES.equalsIgnoreCase(extraRequestTypeName)) {
            Log.e(true, TAG,
                    "Received call to parseExtraRequestTypeResponse with unknown request type: " + extraRequestTypeName);
            return null;
        }

        try {
            // Expects a "response" object holding a "venues" array. A missing key, or any venue
            // lacking a required field, throws JSONException, which is caught below, so the whole
            // call returns null rather than a partial list.
            final JSONArray items = parsedJson.getJSONObject("response").getJSONArray("venues");
            List<TeltevikAssetInfoBase> itemsObjects = new LinkedList<TeltevikAssetInfoBase>();
            for (int i = 0; i < items.length(); i++) {
                // true makes each search result start a background enrichment by id.
                itemsObjects.add(parseSingleItem(items.getJSONObject(i), true));
            }

            return itemsObjects;
        } catch (JSONException e) {
            Log.e(true, TAG, "Unable to parse Foursquare api response:" + parsedJson.toString(), e);
        }

        return null;
    }

    @Override
    protected String getUrlForResourceId(String resourceId) {
        // Positional order is venue id, client id, client secret.
        final String url = String.format(apiSearchByIdUrlFormat, resourceId, apiClientId, apiClientSecret);
        return url;
    }

    @Override
    protected TeltevikAssetInfoBase parseResourceIdResponse(@NonNull final JSONObject parsedJson) {
        try {
            final JSONObject item = parsedJson.getJSONObject("response").getJSONObject("venue");
            // false so that a venue fetched by id does not start another enrichment request of its
            // own.
            final TeltevikAssetInfoBase responseObject = parseSingleItem(item, false);

            return responseObject;
        } catch (JSONException e) {
            Log.e(true, TAG, "Unable to parse Foursquare api response:" + parsedJson.toString(), e);
        }

        return null;
    }

    @Override
    protected List<TeltevikAssetInfoBase> parseTermSearchResponse(@NonNull final JSONObject parsedJson) {
        // Term search is unsupported for Foursquare; no list is ever produced.
        Log.e(true, TAG, "Received call to getUrlForSearchTerm");
        return null;
    }

    /**
     * "id" and "name" are required and throw JSONException when absent; every other field is
     * optional and falls back to a sentinel or null.
     */
    private TeltevikAssetInfoBase parseSingleItem(JSONObject item, boolean handleImageDetails) throws JSONException {
        final String id = item.getString("id");
        final String name = item.getString("name");

        // Tries the richest icon first. For example, a venue with no "page" but a "bestPhoto" that
        // has prefix and suffix gets that photo, flagged as not a category icon.
        VenueIconDetails iconDetails = tryGetVenueIconFromVenuePage(item);

        if (iconDetails == null) {
            Log.d(TAG, "Could not find page/user/photo under venue item. Searching for user image instead.");
            iconDetails = tryGetVenueIconFromUserPhotos(item);

            if (iconDetails == null) {
                Log.d(TAG, "Could not find photos/groups/items[0] under venue item. Searching for category icon instead.");
                // This last fallback is unguarded: if "categories" is missing or empty, or the
                // first category has no icon, JSONException propagates to the caller. As a result
                // iconDetails is never null at the factory call below.
                iconDetails = getVenueIconFromCategory(item);
            }
        }

        final String address = tryGetVenueAddress(item);
        final float longitude = tryGetVenueLongitude(item);
        final float latitude = tryGetVenueLatitude(item);
        final float rating = tryGetVenueRating(item);
        final int ratingSignals = tryGetVenueRatingSignals(item);

        final FoursquarePlacesAssetInfo assetInfo = TeltevikAssetInfoFactory.createTeltevikFoursquarePlacesAssetInfo(id, AssetProvider.Foursquare, name,
                address, longitude, latitude, rating, ratingSignals, iconDetails.urlPrefix, iconDetails.urlSuffix, iconDetails.isCategoryIcon);

        // The enrichment request runs after the asset is fully built, so it can compare its own
        // fields against the fetched copy.
        if (handleImageDetails) {
            assetInfo.enrichDetails();
        }

        return assetInfo;
    }

    /**
     * Returns a photo icon only when the full page.user.photo path exists and the photo has both
     * prefix and suffix; otherwise it returns null so the caller falls back.
     */
    private VenueIconDetails tryGetVenueIconFromVenuePage(@NonNull final JSONObject item) throws JSONException {
        if (item.has("page")) {
            final JSONObject page = item.getJSONObject("page");
            if (page.has("user")) {
                final JSONObject user = page.getJSONObject("user");
                if (user.has("photo")) {
                    final JSONObject photo = user.getJSONObject("photo");
                    if (photo.has("prefix") && photo.has("suffix")) {
                        return new VenueIconDetails(this, photo.getString("prefix"), photo.getString("suffix"), false);
                    }
                }
            }
        }
        return null;
    }

    private VenueIconDetails tryGetVenueIconFromUserPhotos(@NonNull final JSONObject item) throws JSONException {
        JSONObject photo;
        // bestPhoto wins over the photos tree whenever it is present, even if it lacks prefix or
        // suffix; in that case this method returns null without trying the photos tree.
        if (item.has("bestPhoto")) {
            photo = item.getJSONObject("bestPhoto");
        } else if (item.has("photos")) {
            JSONArray photos;
            photo = null;
            final JSONObject photosBranch = item.getJSONObject("photos");
            // Walks photos.groups[0].items[0]; an empty groups or items array leaves photo null.
            if (photosBranch.has("groups")) {
                photos = photosBranch.getJSONArray("groups");
                if (photos.length() > 0) {
                    final JSONObject groups = photos.getJSONObject(0);
                    if (groups.has("items")) {
                        photos = groups.getJSONArray("items");
                        if (photos.length() > 0) {
                            photo = photos.getJSONObject(0);
                        }
                    }
                }
            }
        } else {
            photo = null;
        }

        if (photo != null) {
            if (photo.has("prefix") && photo.has("suffix")) {
                return new VenueIconDetails(this, photo.getString("prefix"), photo.getString("suffix"), false);
            }
        }

        return null;
    }

    private VenueIconDetails getVenueIconFromCategory(@NonNull final JSONObject item) throws JSONException {
        final JSONArray categories = item.getJSONArray("categories");
        final JSONObject category = categories.getJSONObject(0);
        final JSONObject icon = category.getJSONObject("icon");
        return new VenueIconDetails(this, icon.getString("prefix"), icon.getString("suffix"), true);
    }

    /**
     * Builds "address, city postalCode" from whatever parts exist. For example, address "1 Main
     * St", city "Springfield" and postalCode "12345" give "1 Main St, Springfield 12345". A postal
     * code is appended only when a city is present, a city alone is used when there is no address,
     * and null is returned when neither exists.
     */
    private String tryGetVenueAddress(final JSONObject item) {
        String address = null;
        try {
            if (item.has("location")) {
                final JSONObject location = item.getJSONObject("location");
                if (location.has("address")) {
                    address = location.getString("address");
                    if (location.has("city")) {
                        address = address + ", " + location.getString("city");
                        if (location.has("postalCode")) {
                            address = address + " " + location.getString("postalCode");
                        }
                    }
                } else if (location.has("city")) {
                    address = location.getString("city");
                }
            }
        } catch (JSONException e) {
            // On failure the method returns whatever was assembled before the exception, which may
            // be just the street part.
            Log.e(false, "FourSquareAssetInfoBuilder", "Failed to safely extract venue location details.");
        }


        return address;
    }

    private float tryGetVenueLongitude(final JSONObject item) {
        // -360 marks an unknown longitude
        float longitude = -360;
        try {
            if (item.has("location")) {
                final JSONObject location = item.getJSONObject("location");
                if (location.has("lng")) {
                    // The double is narrowed to float, the type stored on the asset.
                    longitude = (float) location.getDouble("lng");
                }
            }
        } catch (JSONException e) {
            Log.e(false, "FourSquareAssetInfoBuilder", "Failed to safely extract venue longitude details.");
        }

        return longitude;
    }

    private float tryGetVenueLatitude(final JSONObject item) {
        // -720 marks an unknown latitude
        float latitude = -720;
        try {
            if (item.has("location")) {
                final JSONObject location = item.getJSONObject("location");
                if (location.has("lat")) {
                    latitude = (float) location.getDouble("lat");
                }
            }
        } catch (JSONException e) {
            Log.e(false, "FourSquareAssetInfoBuilder", "Failed to safely extract venue latitude details.");
        }

        return latitude;
    }

    private float tryGetVenueRating(final JSONObject item) {
        // -1 marks a missing rating; enrichDetails checks for this same value before copying a
        // fetched rating.
        float rating = -1;
        try {
            if (item.has("rating")) {
                rating = (float) item.getDouble("rating");
            }
        } catch (JSONException e) {
            Log.e(false, "FourSquareAssetInfoBuilder", "Failed to safely extract venue rating details.");
        }

        return rating;
    }

    private int tryGetVenueRatingSignals(final JSONObject item) {
        // -1 marks missing rating signals, which enrichDetails also checks for.
        int ratingSignals = -1;
        try {
            if (item.has("ratingSignals")) {
                ratingSignals = item.getInt("ratingSignals");
            }
        } catch (JSONException e) {
            Log.e(false, "FourSquareAssetInfoBuilder", "Failed to safely extract venue rating signals details.");
        }

        return ratingSignals;
    }

    @Override
    protected TeltevikAssetInfoBase getAssetForResourceId(String resourceId) {
        // Always null in this builder.
        return null;
    }

    @Override
    protected String getUrlForSearchTerm(String searchTerm) {
        // Term search is unsupported; the error is logged and no URL is produced.
        Log.e(true, "FourSquareAssetInfoBuilder", "Received call to getUrlForSearchTerm");
        return null;
    }
}
