/*
 * Holds a place asset: name, address, coordinates, rating and rating count. It is built either
 * from a URI's query parameters, whose keys come from the private config, or from place metadata.
 * For absent numeric parameters it passes the *_UNKNOWN constants to the Utils parse helpers as
 * fallbacks. Each setter calls notifyChange after storing its value. getDistance feeds
 * getFormattedDistance, which picks metric or imperial units from a config flag read at
 * construction. The URL-encoding overrides supply the places scheme, authority and path and add no
 * extra parameters.
 */
package com.teltevik.data;

import android.net.Uri;

import com.teltevik.Utils;
import com.teltevik.analytics.info.Location;
import com.teltevik.service.configuration.AssetMetaData;
import com.teltevik.service.configuration.PlacesAssetMetaData;

public class TeltevikPlaceAssetInfo extends TeltevikAssetInfoBase {

	/**
	 * The sentinels lie outside real coordinate ranges (latitude -90..90, longitude -180..180), so
	 * they cannot match a real place.
	 */
	public static final float LATITUDE_UNKNOWN = -720;

	public static final float LONGITUDE_UNKNOWN = -360;

	public static final float DISTANCE_UNKNOWN = -1;

	public static final float RATING_UNKNOWN = -1;

	public static final int RATING_SIGNALS_UNKNOWN = -1;
	
	private static final int FEET_IN_MILE = 5280;

	private static final float METER_TO_FEET_RATIO = 3.2808f;

	private String name;
	private String address;
	private float longitude;
	private float latitude;
	private float rating;
	private int ratingSignals;
	
	/**
	 * Read once in each constructor from the config singleton, so a later config change does not
	 * alter existing instances.
	 */
	private final boolean showDistanceInMeters;

	protected TeltevikPlaceAssetInfo(AssetId teltevikId, Uri uri,
			TeltevikPrivateConfig privateConfig) {
		// A URI-built place gets metadata holding only its id.
		super(new AssetMetaData(teltevikId), null);
		this.name = uri.getQueryParameter(privateConfig.nameUrlEncodingKey);
		this.address = uri.getQueryParameter(privateConfig.addressUrlEncodingKey);
		this.longitude = Utils.tryParseFloat(uri.getQueryParameter(privateConfig.longitudeUrlEncodingKey), LONGITUDE_UNKNOWN);
		this.latitude = Utils.tryParseFloat(uri.getQueryParameter(privateConfig.latitudeUrlEncodingKey), LATITUDE_UNKNOWN);
		this.rating = Utils.tryParseFloat(uri.getQueryParameter(privateConfig.ratingUrlEncodingKey), RATING_UNKNOWN);
		this.ratingSignals = Utils.tryParseInt(uri.getQueryParameter(privateConfig.ratingSignalsUrlEncodingKey), RATING_SIGNALS_UNKNOWN);
		// The unit flag comes from the config singleton, not from the privateConfig argument.
		TeltevikPrivateConfig pc = TeltevikPrivateConfig.getInstance();
		showDistanceInMeters = pc.showPlaceDistanceInMeters;
	}

	protected TeltevikPlaceAssetInfo(PlacesAssetMetaData placeInfo) {
		super(placeInfo, null);
		this.name = placeInfo.name;
		this.address = placeInfo.address;
		this.longitude = placeInfo.longitude;
		this.latitude = placeInfo.latitude;
		this.rating = placeInfo.rating;
		this.ratingSignals = placeInfo.ratingSignals;
		TeltevikPrivateConfig pc = TeltevikPrivateConfig.getInstance();
		showDistanceInMeters = pc.showPlaceDistanceInMeters;

	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public float getLongitude() {
		return longitude;
	}

	public float getLatitude() {
		return latitude;
	}

	public float getDistance() {
		// Both coordinates must be known; if either is a sentinel, no Location is created and
		// DISTANCE_UNKNOWN is returned.
		if (longitude != LONGITUDE_UNKNOWN && latitude != LATITUDE_UNKNOWN) {
			Location location = new Location();
			// getFormattedDistance treats this result as meters.
			return location.getDistanceFrom(longitude, latitude);
		} else
			return DISTANCE_UNKNOWN;
	}

	public float getRating() {
		return rating;
	}

	public int getRatingSignals() {
		return ratingSignals;
	}

	public void setName(String name) {
		this.name = name;
		notifyChange();
	}

	public void setAddress(String address) {
		this.address = address;
		notifyChange();
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
		notifyChange();
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
		notifyChange();
	}

	public void setRating(float rating) {
		this.rating = rating;
		notifyChange();
	}

	public void setRatingSignals(int ratingSignals) {
		this.ratingSignals = ratingSignals;
		notifyChange();
	}

	public String getCategory() {
		return "Unknown";
	}

	@Override
	public String getUrlEncodingScheme(TeltevikPrivateConfig privateConfig) {
		return privateConfig.placesUrlEncodingScheme;
	}

	@Override
	public String getUrlEncodingAuthority(TeltevikPrivateConfig privateConfig) {
		return privateConfig.placesUrlEncodingAuthority;
	}

	@Override
	public Uri.Builder appendUrlEncodingPath(Uri.Builder builder, TeltevikPrivateConfig privateConfig) {
		return builder.appendPath(privateConfig.placesUrlEncodingPath);
	}

	@Override
	public Uri.Builder appendAssetSpecificParams(Uri.Builder builder, TeltevikPrivateConfig privateConfig) {
		return builder;
	}

	@Override
	public int getMaxWidthForImageCache(int def) {
		TeltevikPrivateConfig privateConfig = TeltevikPrivateConfig.getInstance();
		// The small text dimensions apply only when the asset is an emoji and useSmallEmoji is
		// set; otherwise both limits are maxIconSize, and def is not used.
		if (isEmoji() && privateConfig.useSmallEmoji) {
			return privateConfig.smallIconTextWidth;
		}
		return privateConfig.maxIconSize;
	}
	
	@Override
	public int getMaxHeightForImageCache(int def) {
		TeltevikPrivateConfig privateConfig = TeltevikPrivateConfig.getInstance();
		if (isEmoji() && privateConfig.useSmallEmoji) {
			return privateConfig.smallIconTextHeight;
		}
		return privateConfig.maxIconSize;
	}
	
	public String getFormattedDistance() {
		float distance = getDistance();
		String str = null;
		// Returns null when the distance is unknown.
		if (distance != DISTANCE_UNKNOWN) {
			if (showDistanceInMeters) {
				if (distance >= 1000) {
					// Rounds kilometers to two decimals: 1234.5 m becomes 123.45, rounds to 123,
					// and shows as 1.23.
					str = String.format(TeltevikClientConfig.getInstance()
							.getResourceString("teltevik_place_distance_in_kilometers_format"),
							Math.round(((distance/10)))/100f);
				} else {
					// Meters are passed as a float, so the resource format string decides the
					// precision.
					str = String.format(TeltevikClientConfig.getInstance()
							.getResourceString("teltevik_place_distance_in_meters_format"), distance);					
				}
			} else {
				// Truncates to whole feet: 100 m gives 328.08, stored as 328.
				int distanceInFeet = ((int)(distance * METER_TO_FEET_RATIO));
				// The switch to miles is at 528 feet, a tenth of a mile. For example, 200 m gives
				// 656 ft, and 65600/5280 = 12.42 rounds to 12, shown as 0.12 miles.
				if (distanceInFeet >= FEET_IN_MILE / 10) {
					str = String.format(TeltevikClientConfig.getInstance()
							.getResourceString("teltevik_place_distance_in_miles_format"),
							Math.round((distanceInFeet * 100f)/FEET_IN_MILE)/100f);
					
				} else {
					str = String.format(TeltevikClientConfig.getInstance()
							.getResourceString("teltevik_place_distance_in_feet_format"), distanceInFeet);					
				}
			}	
		}
		return str;	
	}

	@Override
	public String getImageUrl(int requestedWidth, int requestedHeight,
			AssetSizeClass scale) {
		// places have no image URL
		return null;
	}

}
