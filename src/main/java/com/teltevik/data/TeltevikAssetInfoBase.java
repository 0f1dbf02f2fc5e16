/*
 * Base for asset info objects that wrap an AssetMetaData record: identity, URL encoding and
 * decoding, and change listeners. Lazy getters (lock and animation flags, unicode code points,
 * external package and website) call populateFromDB, which swaps in the repository's full record.
 * When a value is still missing they write a default such as false or an empty array, so the
 * repository is not queried again for it. encodeToUrl builds a URL from abstract hooks that
 * subclasses supply, and decodeFromUrl turns such a URL back into a Foursquare places asset.
 * notifyChange calls every listener at once unless holdChangeNotifications is in effect. In that
 * case the calls collapse into a single notification sent by releaseChangeNotifications.
 */
package com.teltevik.data;

import android.net.Uri;

import com.teltevik.AssetType;
import com.teltevik.Log;
import com.teltevik.Storage.assets.AssetMetaDataRepository;
import com.teltevik.Storage.phrase.PrimaryPhraseRepository;
import com.teltevik.service.configuration.AssetMetaData;
import com.teltevik.service.configuration.PrimaryPhraseInfo;
import com.teltevik.service.utils.TeltevikAction;

import java.util.HashMap;
import java.util.Map;

public abstract class TeltevikAssetInfoBase
{
    private static final String TAG = "TeltevikAssetInfoBase";

    /**
     * A one-code-point string built from the given code point, returned by getUnicodeToReplaceText
     * for every asset that does not override it.
     */
    protected static final String DEFAULT_UNICODE_REPRESENTATION = new String(new int[]{0x1F6C5}, 0, 1);

    /**
     * Keyed by a caller-chosen object, so registering again with the same key replaces the earlier
     * action; HashMap gives no order in which listeners are called.
     */
    private final Map<Object, TeltevikAction<TeltevikAssetInfoBase>> infoChangedListeners;
    protected AssetMetaData assetMetaData;
    private Phrase primaryPhrase;

    /**
     * While true, notifyChange only sets hasPendingChangeNotifications instead of calling
     * listeners.
     */
    private boolean shouldHoldChangeNotifications = false;
    private boolean hasPendingChangeNotifications = false;
    private static final String ENGLISH = "english";
    public static final String ANIMATED_EXTENSION = ".gif";
    private static final String UNKNOWN = "Unknown";

    /**
     * A null metadata is logged with a stack trace but still stored.
     */
    protected TeltevikAssetInfoBase(AssetMetaData assetMetaData, Phrase primaryPhrase)
    {
        if (assetMetaData == null)
        {
            Log.e(true, TAG, "Null asset metadata", new Exception());
        }
        this.assetMetaData = assetMetaData;
        this.primaryPhrase = primaryPhrase;
        infoChangedListeners = new HashMap<Object, TeltevikAction<TeltevikAssetInfoBase>>();
    }

    /**
     * Copy constructor: shares the same metadata object and primary phrase, but starts with an
     * empty listener map and notifications not held.
     */
    protected TeltevikAssetInfoBase(TeltevikAssetInfoBase teltevikAssetInfoBase)
    {
        this(teltevikAssetInfoBase.assetMetaData, teltevikAssetInfoBase.primaryPhrase);
    }

    public AssetId getId()
    {
        return assetMetaData.assetIdObject;
    }

    public boolean isEmoji()
    {
        return assetMetaData.isEmoji();
    }

    /**
     * Resolves a missing lock flag from the repository once. If the record still has none, false
     * is stored so later calls return at once.
     */
    public boolean isLocked()
    {
        if (assetMetaData.isLocked == null)
        {
            populateFromDB();
            // Read after populateFromDB so that the default is written into whichever metadata
            // object is now current, which may be the record the repository just returned.
            AssetMetaData dbAssetMetaData = assetMetaData;
            if (assetMetaData.isLocked == null)
            {
                // mark the asset as not locked as not to load it every time we are checking if it is locked
                dbAssetMetaData.isLocked = false;
            }
        }
        return assetMetaData.isLocked;
    }

    public boolean isAnimated()
    {
        if (assetMetaData.isAnimated == null)
        {
            populateFromDB();
            AssetMetaData dbAssetMetaData = assetMetaData;
            if (assetMetaData.isAnimated == null)
            {
                // mark the asset as not animated
                dbAssetMetaData.isAnimated = false;
            }
        }
        return assetMetaData.isAnimated;
    }

    /**
     * Lazily resolves the English primary phrase. It looks up the repository record for this
     * asset, then the in-memory phrase with that text, and otherwise builds a stub phrase with an
     * Unknown display key. When the repository has no record the field stays null, and the lookup
     * runs again on the next call.
     */
    public Phrase getPrimaryPhrase()
    {
        if (primaryPhrase == null)
        {
            PrimaryPhraseInfo phraseInfo = PrimaryPhraseRepository.getInstance().get(assetMetaData.assetIdObject, ENGLISH);
            if (phraseInfo != null)
            {
                primaryPhrase = InMemoryPhrasesHolder.getPhrase(phraseInfo.primaryPhrase);
                if (primaryPhrase == null)
                {
                    primaryPhrase = Phrase.createStubPhrase(phraseInfo.primaryPhrase, phraseInfo.primaryPhrase, new AssetId(phraseInfo.type, phraseInfo.provider, UNKNOWN, phraseInfo.assetId), phraseInfo.language);
                }
            }
        }
        return primaryPhrase;
    }

    /**
     * @return get a string that represents this asset in unicode, or null if this asset cannot be
     * represented in unicode
     */
    public String getUnicodeRepresentation()
    {
        // A null code point array means nothing has been looked up yet, and an empty array means
        // the asset is known to have no unicode form.
        if (assetMetaData.codepointsRepresentation == null)
        {
            if (assetMetaData.fromDb)
            {
                // Since we only get assets from the DB if they can be represented by unicode, if this
                // one was queried from the DB we know it cannot be represented as unicode.
                assetMetaData.codepointsRepresentation = new int[0]; // avoid looking in the DB again
                return null;
            }
            else
            {
                populateFromDB();
                if (assetMetaData.codepointsRepresentation == null)
                {
                    assetMetaData.codepointsRepresentation = new int[0]; // mark no unicode
                }
            }
        }
        // A non-empty array becomes a string of those code points, e.g. an array with one code
        // point gives a one-code-point string; an empty array gives null.
        return (assetMetaData.codepointsRepresentation.length != 0) ? new String(assetMetaData.codepointsRepresentation,
                0, assetMetaData.codepointsRepresentation.length) : null;
    }

    public AssetType getAssetType()
    {
        return assetMetaData.assetIdObject.assetType;
    }

    public AssetProvider getAssetProvider()
    {
        return assetMetaData.assetIdObject.assetProvider;
    }

    /**
     * Order of steps: scheme and authority, then the subclass path, then query parameters for the
     * numeric asset type code, the numeric provider code and the id, then any subclass parameters.
     * The parameter keys come from the private config, so decodeFromUrl must read the same keys.
     */
    public String encodeToUrl()
    {
        TeltevikPrivateConfig privateConfig = TeltevikStatics.getPrivateConfig();

        Uri.Builder uriBuilder = new Uri.Builder()
                .scheme(getUrlEncodingScheme(privateConfig))
                .authority(getUrlEncodingAuthority(privateConfig))
        ;

        uriBuilder = appendUrlEncodingPath(uriBuilder, privateConfig)
                .appendQueryParameter(privateConfig.assetTypeUrlEncodingKey, Integer.toString(getAssetType().getAssetCode()))
                .appendQueryParameter(privateConfig.providerIdUrlEncodingKey, Integer.toString(getAssetProvider().getProviderCode()))
                .appendQueryParameter(privateConfig.assetIdUrlEncodingKey, getId().id);

        uriBuilder = appendAssetSpecificParams(uriBuilder, privateConfig);

        return uriBuilder.build().toString();
    }

    protected abstract String getUrlEncodingScheme(TeltevikPrivateConfig privateConfig);

    protected abstract String getUrlEncodingAuthority(TeltevikPrivateConfig privateConfig);

    protected abstract Uri.Builder appendUrlEncodingPath(Uri.Builder uriBuilder, TeltevikPrivateConfig privateConfig);

    protected abstract Uri.Builder appendAssetSpecificParams(Uri.Builder uriBuilder, TeltevikPrivateConfig privateConfig);

    /**
     * Stores the action under key, replacing any action already registered with that key.
     */
    public void registerChangeListener(Object key, TeltevikAction<TeltevikAssetInfoBase> action)
    {
        infoChangedListeners.put(key, action);
    }

    public void unregisterChangeListener(Object key)
    {
        infoChangedListeners.remove(key);
    }

    /**
     * Listeners run synchronously on the calling thread and receive this object.
     */
    protected void notifyChange()
    {
        if (shouldHoldChangeNotifications)
        {
            hasPendingChangeNotifications = true;
        }
        else
        {
            for (TeltevikAction<TeltevikAssetInfoBase> action : infoChangedListeners.values())
            {
                action.call(this);
            }
        }
    }

    public void holdChangeNotifications()
    {
        shouldHoldChangeNotifications = true;
    }

    /**
     * The hold flag is cleared before notifyChange is called so the pending notification is
     * delivered rather than recorded again. Any number of held changes produce exactly one
     * callback round.
     */
    public void releaseChangeNotifications()
    {
        shouldHoldChangeNotifications = false;
        if (hasPendingChangeNotifications)
        {
            hasPendingChangeNotifications = false;
            notifyChange();
        }
    }

    /**
     * Decode a url into an asset info. Only Foursquare places are supported.
     *
     * @param url - the url to be decoded
     */
    public static TeltevikAssetInfoBase decodeFromUrl(String url)
    {
        Uri uri = Uri.parse(url);
        TeltevikPrivateConfig config = TeltevikPrivateConfig.getInstance();

        String typeString = uri.getQueryParameter(config.assetTypeUrlEncodingKey);
        String providerString = uri.getQueryParameter(config.providerIdUrlEncodingKey);
        String idString = uri.getQueryParameter(config.assetIdUrlEncodingKey);

        FoursquarePlacesAssetInfo result = null;

        if(typeString != null && providerString != null && idString != null){

            AssetType type;

            try {
                type = AssetType.getAssetType(Integer.parseInt(typeString));
            } catch (NumberFormatException e){
                Log.w(true, TAG, "Could not parse asset type in url: " + url, e);
                return result;
            }

            AssetProvider provider;

            try {
                provider = AssetProvider.getAssetProvider(Integer.parseInt(providerString));
            } catch (NumberFormatException e){
                Log.w(true, TAG, "Could not parse provider id in url: " + url, e);
                return result;
            }

            if (type == AssetType.Places) {
                if (provider == AssetProvider.Foursquare) {
                    result = new FoursquarePlacesAssetInfo(new AssetId(type, provider, UNKNOWN, idString), uri, config);
                    result.enrichDetails();
                }
            } else {
                // Reached only for non-Places types; a Places URL with any other provider returns
                // null without logging.
                Log.e(true, TAG, "Request to decode unsupported asset type: " + type);
            }

        }

        return result;
    }

    /**
     * Follows the same lazy lookup as getUnicodeRepresentation and writes the same empty-array
     * marker, so either method spares the other a repository query.
     */
    public boolean hasEmojiFallback()
    {
        if (assetMetaData.codepointsRepresentation == null)
        {
            if (assetMetaData.fromDb)
            {
                // Since we only get assets from the DB if they can be represented by unicode, if this
                // one was queried from the DB we know it cannot be represented as unicode.
                assetMetaData.codepointsRepresentation = new int[0]; // avoid looking in the DB again
                return false;
            }
            else
            {
                populateFromDB();
                if (assetMetaData.codepointsRepresentation == null)
                {
                    assetMetaData.codepointsRepresentation = new int[0]; // mark no unicode
                }
            }
        }
        return assetMetaData.codepointsRepresentation.length > 0;
    }

    @Override
    public String toString()
    {
        // Building the string can query the repository through hasEmojiFallback.
        return "ID: " + assetMetaData.assetIdObject + ". "
                + "has emoji fallback: " + hasEmojiFallback() + ". "
                + "Primary Phrase: " + primaryPhrase + ". "
                + "IsLocked: " + assetMetaData.isLocked + ". "
                + "Unicode to replace text: " + getUnicodeToReplaceText();
    }

    @Override
    public boolean equals(Object o)
    {
        // Equality and hashCode both delegate to the metadata, so two infos of different
        // subclasses with equal metadata compare equal.
        return !(o instanceof TeltevikAssetInfoBase) ? false : equals((TeltevikAssetInfoBase) o);
    }

    public boolean equals(TeltevikAssetInfoBase o)
    {
        return o == null ? false : assetMetaData.equals(o.assetMetaData);
    }

    @Override
    public int hashCode()
    {
        return assetMetaData.hashCode();
    }

    public String getUnicodeToReplaceText()
    {
        return DEFAULT_UNICODE_REPRESENTATION;
    }

    public boolean hasExternalData()
    {
        return getExternalActivityPackage() != null || getExternalWebsite() != null;
    }

    public boolean isViralLink()
    {
        return assetMetaData.isViralLink();
    }


    /**
     * When the metadata already came from the repository, a null field means there is no package
     * and no query is made; otherwise one populate is tried before reading the field.
     */
    public String getExternalActivityPackage()
    {
        if (assetMetaData.mExternalActivityPackage == null)
        {
            if (assetMetaData.fromDb)
            {
                return null;
            }
            else
            {
                populateFromDB();
            }
        }
        return assetMetaData.mExternalActivityPackage;
    }

    public String getExternalWebsite()
    {
        if (assetMetaData.mExternalWebsite == null)
        {
            if (assetMetaData.fromDb)
            {
                return null;
            }
            else
            {
                populateFromDB();
            }
        }
        return assetMetaData.mExternalWebsite;
    }

    /**
     * Get fullAssetMetadata from DB
     */
    public synchronized void populateFromDB()
    {
        if (assetMetaData == null || !assetMetaData.fromDb)
        {
            AssetId assetId = getId();

            AssetMetaData newMetaData = AssetMetaDataRepository.getInstance().getByPrimaryKey(assetId.assetType, assetId.id, assetId.assetProvider);
            if (newMetaData != null)
            {
                assetMetaData = newMetaData;
            }
        }
    }

    public abstract String getImageUrl(int maxWidth, int maxHeight, AssetSizeClass assetSizeClass);

    public abstract int getMaxWidthForImageCache(int height);

    public abstract int getMaxHeightForImageCache(int height);

    /**
     * Small icons apply only to emoji assets and only when the config enables small emoji;
     * canBeDisplayedBig is the inverse.
     */
    public boolean useSmallIcon()
    {
        TeltevikPrivateConfig config = TeltevikPrivateConfig.getInstance();
        return isEmoji() && config.useSmallEmoji;
    }

    public boolean canBeDisplayedBig()
    {
        return !useSmallIcon();
    }

    public String getFamily()
    {
        return assetMetaData.assetIdObject.family;
    }

    /**
     * Default for assets that have no animation; the animated subclass returns its low-quality GIF
     * URL.
     */
    public String getLowQualityAnimationUrl()
    {
        return null;
    }

    public void setPrimaryPhrase(Phrase phrase)
    {
        primaryPhrase = phrase;
    }
}
