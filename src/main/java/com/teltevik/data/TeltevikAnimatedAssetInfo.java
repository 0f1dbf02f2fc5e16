/*
 * Describes an animated GIF asset. It holds the still-image, low-quality and high-quality
 * animation URLs, each with its pixel size, plus the raw JSON it came from, set and read through
 * plain accessors. It fills in the base class's URL-encoding hooks with the animated-GIF scheme,
 * authority and path from the private config and adds no extra parameters. getImageUrl picks which
 * of the three URLs to load by asking the shared image loader which one is already cached.
 */
package com.teltevik.data;

import android.net.Uri;

import com.teltevik.Log;
import com.teltevik.service.configuration.AssetMetaData;
import com.teltevik.volley.toolbox.Volley;

import org.json.JSONObject;

public class TeltevikAnimatedAssetInfo extends TeltevikAssetInfoBase
{

    private static final String TAG = "TeltevikAnimatedAssetInfo";

    String highQualityAnimatedGifUrl;
    String lowQualityAnimatedGifUrl;
    String stillUrl;

    /**
     * Pixel sizes of the low- and high-quality animations, stored only through the setters and
     * never used in any computation here.
     */
    int lowWidth;
    int lowHeight;
    int highWidth;
    int highHeight;
    private int stillHeight;
    private int stillWidth;
    private JSONObject json;

    /**
     * Starts with no primary phrase; the base class resolves it lazily from the phrase repository
     * on the first getPrimaryPhrase call.
     */
    public TeltevikAnimatedAssetInfo(AssetMetaData assetMetaData)
    {
        super(assetMetaData, null);
    }

    public int getLowWidth()
    {
        return lowWidth;
    }

    public void setLowWidth(int lowWidth)
    {
        this.lowWidth = lowWidth;
    }

    public int getLowHeight()
    {
        return lowHeight;
    }

    public void setLowHeight(int lowHeight)
    {
        this.lowHeight = lowHeight;
    }

    public int getHighWidth()
    {
        return highWidth;
    }

    public void setHighWidth(int highWidth)
    {
        this.highWidth = highWidth;
    }

    public int getHighHeight()
    {
        return highHeight;
    }

    public void setHighHeight(int highHeight)
    {
        this.highHeight = highHeight;
    }

    public String getLowQualityAnimatedGifUrl()
    {
        return lowQualityAnimatedGifUrl;
    }

    public void setLowQualityAnimatedGifUrl(String lowQualityAnimatedGifUrl)
    {
        this.lowQualityAnimatedGifUrl = lowQualityAnimatedGifUrl;
    }

    public String getHighQualityAnimatedGifUrl()
    {
        return highQualityAnimatedGifUrl;
    }

    public void setHighQualityAnimatedGifUrl(String highQualityAnimatedGifUrl)
    {
        this.highQualityAnimatedGifUrl = highQualityAnimatedGifUrl;
    }

    public void setStillUrl(String url)
    {
        this.stillUrl = url;
    }

    public void setStillHeight(int stillHeight)
    {
        this.stillHeight = stillHeight;
    }

    public void setStillWidth(int stillWidth)
    {
        this.stillWidth = stillWidth;
    }

    public int getStillHeight()
    {
        return stillHeight;
    }

    public int getStillWidth(){
        return stillWidth;
    }

    public void setJson(JSONObject json)
    {
        this.json = json;
    }

    public JSONObject getJson()
    {
        return json;
    }

    @Override
    public String getUrlEncodingScheme(TeltevikPrivateConfig privateConfig)
    {
        return privateConfig.animatedGifsUrlEncodingScheme;
    }

    @Override
    public String getUrlEncodingAuthority(TeltevikPrivateConfig privateConfig)
    {
        return privateConfig.animatedGifsUrlEncodingAuthority;
    }

    @Override
    public Uri.Builder appendUrlEncodingPath(Uri.Builder uriBuilder, TeltevikPrivateConfig privateConfig)
    {
        return uriBuilder.appendPath(privateConfig.animatedGifsUrlEncodingPath);
    }

    /**
     * Adds no asset-specific query parameters, so the encoded URL carries only the type, provider
     * and id that encodeToUrl appends.
     */
    @Override
    public Uri.Builder appendAssetSpecificParams(Uri.Builder uriBuilder, TeltevikPrivateConfig privateConfig)
    {
        return uriBuilder;
    }

    /**
     * Ignores the requested width. It returns the small-emoji text width when the asset is an
     * emoji and the config enables small emoji, and maxIconSize otherwise; for example, a
     * non-emoji animation always gets maxIconSize.
     */
    @Override
    public int getMaxWidthForImageCache(int width)
    {
        TeltevikPrivateConfig config = TeltevikPrivateConfig.getInstance();
        return isEmoji() && config.useSmallEmoji ? config.smallIconTextWidth : config.maxIconSize;
    }

    /**
     * Mirrors getMaxWidthForImageCache for height, also ignoring its argument.
     */
    @Override
    public int getMaxHeightForImageCache(int height)
    {
        TeltevikPrivateConfig config = TeltevikPrivateConfig.getInstance();
        return isEmoji() && config.useSmallEmoji ? config.smallIconTextHeight : config.maxIconSize;
    }

    /**
     * Checks the cache for each URL in turn (still, then low quality, then high quality), using
     * the same size limits and the asset id as the cache key. The first hit wins; with no hit the
     * still URL is returned. assetSizeClass plays no part in the choice.
     */
    @Override
    public String getImageUrl(int width, int height, AssetSizeClass assetSizeClass)
    {
        String url;
        if(Volley.getImageLoader().getCached(stillUrl, getMaxWidthForImageCache(width), getMaxHeightForImageCache(height), getId().toString()) != null){
            Log.d(TAG, "Returning still url since it is cached");
            url = stillUrl;
        } else if ( Volley.getImageLoader().getCached(lowQualityAnimatedGifUrl, getMaxWidthForImageCache(width), getMaxHeightForImageCache(height), getId().toString()) != null ){
            Log.d(TAG, "Returning low quality animation url");
            url = lowQualityAnimatedGifUrl;
        } else if (Volley.getImageLoader().getCached(highQualityAnimatedGifUrl, getMaxWidthForImageCache(width), getMaxHeightForImageCache(height), getId().toString()) != null){
            Log.d(TAG, "Returning high quality animation url");
            url = highQualityAnimatedGifUrl;
        } else {
            Log.d(TAG, "Returning still url since nothing is cached");
            url = stillUrl;
        }
        return url;
    }

    @Override
    public String getLowQualityAnimationUrl() {
        return getLowQualityAnimatedGifUrl();
    }
}
