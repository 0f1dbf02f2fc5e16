/*
 * Immutable result of a venue icon lookup in FoursquareAssetInfoBuilder: URL prefix and suffix,
 * the category-icon flag and the creating builder.
 */
package com.teltevik.data;

class VenueIconDetails {
    final FoursquareAssetInfoBuilder builder;
    final String urlPrefix;
    final String urlSuffix;
    final boolean isCategoryIcon;

    public VenueIconDetails(final FoursquareAssetInfoBuilder builder, final String urlPrefix, final String urlSuffix, final boolean isCategoryIcon) {
        this.builder = builder;
        this.urlPrefix = urlPrefix;
        this.urlSuffix = urlSuffix;
        this.isCategoryIcon = isCategoryIcon;
    }
}
