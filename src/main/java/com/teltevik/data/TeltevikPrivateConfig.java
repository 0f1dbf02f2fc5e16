/*
 * Builds the SDK-wide settings object and keeps the current one in a static field. forceInit and
 * parseConfigIfNecessary both run parse, which fills a brand new instance step by step; the JSON
 * and resource steps change only the values they supply, so anything they leave out keeps its
 * initializer below. The new object is stored in sInstance only after parse returns, so a reader
 * of getInstance sees either the previous object or a finished one, never one still being filled.
 * The getters derive their answers from the parsed fields, and the two memory flags come from the
 * device, not from any configuration source.
 */
package com.teltevik.data;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Pair;

import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.teltevik.Log;
import com.teltevik.Teltevik;
import com.teltevik.Utils;
import com.teltevik.Storage.configuration.GeneralConfigurationRepository;
import com.teltevik.analytics.GoogleAnalyticsReporter;
import com.teltevik.data.TeltevikConfiguration.Verbosity;
import com.teltevik.service.configuration.TeltevikConfigurationFilesNames;
import com.teltevik.ui.TeltevikUiUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Scanner;
import java.util.regex.Pattern;

/**
 * The SDK's settings. Each parse starts from the defaults below, then applies the general
 * configuration (the stored "general_configuration" file, or the bundled raw
 * teltevik_general_config until one is stored; its keys are these field names, sizes in dp),
 * then the host's resources named after a field (AW_Client_&lt;field&gt; first, then &lt;field&gt;),
 * then the user's choices. Sizes are turned into pixels at the end.
 */
public class TeltevikPrivateConfig {

    private static final String TAG = "TeltevikPrivateConfig";

    /**
     * Written only inside the synchronized static methods but read without a lock by getInstance
     * and getLogsVerbosity; volatile makes the newly parsed object visible to those readers.
     */
    private static volatile TeltevikPrivateConfig sInstance;

    public enum SuggestionMode { Manual, AutoDisplaySuggestions, AutoReplacePhrases }

    public enum IconEncodingMethod { Invisible, ViralLink }

    /** Taps on a marker after which the edit text tutorial is no longer shown. */
    public static int smartUseMarkerTapCount = 3;

    // General configuration file
    public String version = "0";
    /**
     * Gson fills this field from either the key versionName or the key name.
     */
    @SerializedName(value = "versionName", alternate = "name")
    public String versionName = "default";
    public String appId;
    public String applicationName;
    public String packageName;
    /**
     * A JSON array replaces this whole array rather than adding to it; the resource step below
     * never touches array fields.
     */
    public String[] languages = {"en"};

    // Message encoding: an icon id is written in decoderRadix with one invisible codepoint per
    // digit, in blocks of decoderChunkSize chars, and delimiterString marks the phrase parts.
    public IconEncodingMethod iconEncodingMethod = IconEncodingMethod.Invisible;
    public boolean useOnlyConfiguredEncodingMethodForDecoding = false;
    /**
     * The default codepoint list below has seven entries, the same count as this default radix of
     * 7.
     */
    public int decoderRadix = 7;
    public int decoderChunkSize = 7;
    /**
     * Besides its own name, the JSON key AWInvisibleUnicodes also fills this list.
     */
    @SerializedName(value = "decoderCodepointStrings", alternate = "AWInvisibleUnicodes")
    public String[] decoderCodepointStrings = {"\u200C", "\u200B", "\u2060", "\u2061", "\u2062", "\u2063", "\u2064"};
    /**
     * When no pattern is configured, parse builds the default decoderCodepointsPattern from this
     * delimiter plus every codepoint string.
     */
    public String delimiterString = "\uFEFF";
    /** Matches every codepoint and the delimiter unless the configuration gives a pattern. */
    @SerializedName(value = "decoderCodepointsPattern", alternate = "decoderCodepointsString")
    public Pattern decoderCodepointsPattern;
    public int viralLinkImageId = -1;
    public String viralMessage = "";
    public String viralUrl = "";
    public boolean encodeEmojisWithEmojiUnicode = true;
    public boolean encodeIconsWithEmojiReplacementWithEmojiUnicode = false;
    public boolean autoReplaceKeyPhrasesOnEncode = false;
    public boolean autoReplaceKeyPhrasesInTextView = false;
    public Pattern autoreplacePattern;
    /**
     * Only the JSON step can set this; the resource step handles only boolean, int, long, String
     * and enum fields.
     */
    public HashSet<String> autoreplaceIgnorePhrases = new HashSet<String>();
    public String autoReplaceEmoticonsInTextViewDefaultIconsFamily = "";
    public boolean makeNonTeltevikIconsSmart = true;
    public boolean makeStandaloneIconsBigger = true;
    public int maxWordsInPhrase = 3;

    // Sizes, in dp until the parse turns them into pixels
    public int bigIconWidth = 72;
    public int bigIconHeight = 72;
    public int iconInEditTextWidth = 24;
    public int iconInEditTextHeight = 24;
    public int iconInTextViewWidth = 24;
    public int iconInTextViewHeight = 24;
    public int smallIconTextWidth = 18;
    public int smallIconTextHeight = 18;
    public int maxIconSize = 128;
    public int bannerWidth = 320;
    public int bannerHeight = 50;
    public int bannerPaddingLeft = 0;
    public int bannerPaddingTop = 4;
    public int bannerPaddingRight = 0;
    public int bannerPaddingBottom = 4;
    public int contextualCardHeightThreshold = 48;
    public boolean useSmallEmoji = false;
    public float placesWallMessageMaxRelativeWidth = 0.8f;

    // Suggestions and the edit text
    public SuggestionMode suggestionMode = SuggestionMode.Manual;
    public boolean contextualSuggestionsEnabled = true;
    public boolean contextualContentSuggestionsEnabled = true;
    public boolean contextualIconSuggestionsEnabled = true;
    public boolean contextualAnimationsSuggestionsEnabled = true;
    public boolean contextualMusicSuggestionsEnabled = true;
    public boolean contextualLocationBasedSuggestionsEnabled = true;
    public boolean debugPerformance = false;
    public String leaveAutoPopupOpenCharacters = ".,!?";
    public boolean useEditTextTutorial = true;
    public int maxTimesToShowTutorial = 3;
    public int numberOfWordsRequiredToShowTutorialAgain = 5;
    public boolean closeTutorialOnClickAnywhere = true;
    public boolean appIsCallingOnSendingMessage = false;
    public boolean isImeFlagNoExtractUiForced = false;

    // Animation and UI
    public float pulsateAnimationFrom = 1.0f;
    public float pulsateAnimationTo = 1.15f;
    public long pulsateAnimationDuration = 700;
    public int pulsateAnimationRepeatCount = 3;
    public float lockedIconAlpha = 0.4f;
    public int popupDismissDelay = 3000;
    public int noInternetPopupCloseDelay = 2000;
    public int maxIconsInRecentsTab = 24;
    public boolean useSmallerIconsInIconsOnDemendPopup = false;
    public boolean useDefaultEmojiLookInIconsOnDemendPopup = false;
    public int showRateDialogThreshold = 20;

    // Asset URLs and the keys of the URL a shared asset travels as
    public String assetsUrl = "";
    public String bigIconsUrl = "";
    public String bannerUrl = "";
    public String emojiUrl = "";
    public String assetTypeUrlEncodingKey = "type";
    public String providerIdUrlEncodingKey = "provider";
    public String assetIdUrlEncodingKey = "id";
    public String nameUrlEncodingKey = "name";
    public String addressUrlEncodingKey = "address";
    public String latitudeUrlEncodingKey = "lat";
    public String longitudeUrlEncodingKey = "lng";
    public String ratingUrlEncodingKey = "rating";
    public String ratingSignalsUrlEncodingKey = "ratingSignals";
    public String isCategoryIconUrlEncodingKey = "categoryIcon";
    public String prefixUrlEncodingKey = "prefix";
    public String suffixUrlEncodingKey = "suffix";
    public String placesUrlEncodingScheme = "https";
    public String placesUrlEncodingAuthority = "";
    public String placesUrlEncodingPath = "places";
    public String emoticonsUrlEncodingScheme = "https";
    public String emoticonsUrlEncodingAuthority = "";
    public String emoticonsUrlEncodingPath = "emoticons";
    public String animatedGifsUrlEncodingScheme = "https";
    public String animatedGifsUrlEncodingAuthority = "";
    public String animatedGifsUrlEncodingPath = "gifs";
    public boolean showPlaceDistanceInMeters = true;
    public int placesRequestSize = 10;
    public int animatedGifsRequestSize = 25;
    public String animatedGifsRating = "g";
    public String giphyHighQualityImageObjectName = "fixed_height";
    public String giphyLowQualityImageObjectName = "fixed_height_downsampled";
    public String giphyHighQualityStillImageObjectName = "fixed_height_still";

    // Logs and analytics
    public Verbosity logsVerbosity = Verbosity.Info;
    public Verbosity analyticsEventsVerbosity = Verbosity.Info;
    public Verbosity timingEventsVerbosity = Verbosity.Warning;
    public Verbosity screenEventsVerbosity = Verbosity.Info;
    public Verbosity googleAnalyticsEventsVerbosity = Verbosity.Info;
    public Verbosity gaTimingEventsVerbosity = Verbosity.Warning;
    public Verbosity gaScreenEventsVerbosity = Verbosity.Info;
    /**
     * The JSON key airbreakVerbosity fills this field too.
     */
    @SerializedName(value = "errorHandlingVerbosity", alternate = "airbreakVerbosity")
    public Verbosity errorHandlingVerbosity = Verbosity.Error;
    public boolean sendHeartbeatEvent = true;
    public boolean sendErrorsToTeltevikServer = true;
    public boolean sendErrorsToGoogleAnalytics = true;
    public boolean doNotSendMessageIdInAnalytics = false;
    public boolean doNotSendMessagesInAnalytics = true;
    public boolean printAnalyticsToLogs = false;
    public boolean gaDebug = false;
    public int gaDispatchPeriod = 120;
    public String googleAnalyticsId = "";
    public String errorHandlingAPIKey = "";
    /**
     * 60 * 60 * 1000 = 3,600,000, one hour in milliseconds; the L suffix keeps the arithmetic in
     * long.
     */
    public long statisticalEventsInterval = 60 * 60 * 1000L;
    /**
     * An int, unlike its neighbours: 60 * 1000 = 60,000, one minute in milliseconds.
     */
    public int analyticsFlushInterval = 60 * 1000;
    /**
     * 6 * 60 * 60 * 1000 = 21,600,000, six hours in milliseconds.
     */
    public long analyticsFlushIntervalRestricted = 6 * 60 * 60 * 1000L;
    public long popupThresholdForReportInMilliSecond = 1000;

    // Sync with the server and storage
    public String baseTeltevikApiUrl = "";
    public String configurationEndPoint = "configuration";
    public long syncAlarmScheduleInterval = 6 * 60 * 60 * 1000L;
    /**
     * 24 hours, 86,400,000 ms, four times the unrestricted interval above.
     */
    public long syncAlarmScheduleIntervalRestricted = 24 * 60 * 60 * 1000L;
    /**
     * 7 * 24 * 60 * 60 * 1000 = 604,800,000, seven days in milliseconds.
     */
    public long timeFromLastMessageBeforeStopSyncing = 7 * 24 * 60 * 60 * 1000L;
    public long backendSyncRequestInterval = 60 * 60 * 1000L;
    public boolean restrictDataUsage = false;
    public boolean forceUpdate = false;
    public boolean forcePreInstallParsing = false;
    public boolean tryUsingExternalStorageForIconCaching = false;
    public boolean usePreInstalledIcons = true;
    public boolean animateInImageView = true;
    /**
     * 10 * 1024 * 1024 = 10,485,760.
     */
    public int diskCacheSize = 10 * 1024 * 1024;
    public int maxInSampleSize = 8;

    // Credits store
    public boolean creditsStoreEnabled = true;
    public boolean disableCreditStoreIcon = false;
    public int creditsStoreInitialCredits = 0;
    public int iconPriceInCredits = 20;
    /** Asset id to price, for icons that do not cost iconPriceInCredits. */
    public HashMap<String, Integer> iconPricesInCredits = new HashMap<String, Integer>();
    /**
     * The six SKU names follow one pattern with the credit amount at the end; the JSON or the
     * host's resources may replace any of them.
     */
    public String creditsSku100 = "teltevik_credits_100";
    public String creditsSku250 = "teltevik_credits_250";
    public String creditsSku500 = "teltevik_credits_500";
    public String creditsSku1000 = "teltevik_credits_1000";
    public String creditsSku2000 = "teltevik_credits_2000";
    public String creditsSku3000 = "teltevik_credits_3000";
    public String appPublicKeyForCreditsStore = "";

    /**
     * Being transient, these are skipped by Gson, and being private they are missing from
     * getFields, so only the memory check at the end of parse sets them.
     */
    private transient boolean mLowMemoryDevice;
    private transient boolean mExtremeLowMemoryDevice;

    /**
     * Returns null until forceInit or parseConfigIfNecessary has run once.
     */
    public static TeltevikPrivateConfig getInstance() {
        return sInstance;
    }

    /**
     * Always parses again, whatever is already stored; parse is given the application context
     * rather than the caller's context.
     */
    public static synchronized void forceInit(Context context) {
        sInstance = parse(context.getApplicationContext());
    }

    /**
     * Parses again when the configuration file or the user's settings changed. A new
     * configuration file also restarts Google Analytics with the new values.
     */
    public static synchronized void parseConfigIfNecessary(boolean configurationChanged, boolean userSettingsChanged) {
        // A null instance forces a first parse even when both flags are false; the class lock
        // keeps two threads from parsing at the same time.
        if (sInstance == null || configurationChanged || userSettingsChanged) {
            Context context = TeltevikStatics.getApplicationContext();
            sInstance = parse(context);
            // A change to the user's settings alone reparses without restarting Google Analytics.
            if (configurationChanged) {
                GoogleAnalyticsReporter.onConfigChange(sInstance, context);
            }
        }
    }

    /** Usable before forceInit, when the defaults apply. */
    public static Verbosity getLogsVerbosity() {
        // Reads the volatile field once, so the null check and the read that follows use the same
        // object.
        TeltevikPrivateConfig config = sInstance;
        return config == null ? Verbosity.Info : config.logsVerbosity;
    }

    public boolean isLowMemoryDevice() {
        return mLowMemoryDevice;
    }

    public boolean isExtremeLowMemoryDevice() {
        return mExtremeLowMemoryDevice;
    }

    public boolean isAnalyticsDisabled() {
        // True only when all three are Off; if, say, timingEventsVerbosity stays Warning, the
        // result is false.
        return analyticsEventsVerbosity == Verbosity.Off && timingEventsVerbosity == Verbosity.Off && screenEventsVerbosity == Verbosity.Off;
    }

    public boolean isGoogleAnalyticsDisabled() {
        return googleAnalyticsEventsVerbosity == Verbosity.Off && gaTimingEventsVerbosity == Verbosity.Off && gaScreenEventsVerbosity == Verbosity.Off;
    }

    public int getIconPriceInCredits(AssetId assetId) {
        // Looks up by the asset's id string: with iconPricesInCredits holding {"a1": 50}, asset a1
        // costs 50 and any other asset costs iconPriceInCredits, 20 by default.
        Integer price = iconPricesInCredits.get(assetId.id);
        return price == null ? iconPriceInCredits : price;
    }

    /**
     * Order: defaults, package identity, general configuration JSON, host resources, user
     * settings, derived pattern, dp to pixels, memory flags. Each later step overrides the earlier
     * ones, and each source step sits in its own try so a failure leaves the values set so far in
     * place.
     */
    private static TeltevikPrivateConfig parse(Context context) {
        final TeltevikPrivateConfig config = new TeltevikPrivateConfig();
        // Set before the JSON step, so a configuration that carries appId, applicationName or
        // packageName overrides these.
        config.appId = config.packageName = context.getPackageName();
        config.applicationName = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));

        try {
            String json = null;
            // A failure reading the stored file is only logged; json stays null and the bundled
            // raw resource is tried next.
            try {
                json = GeneralConfigurationRepository.getInstance().get(TeltevikConfigurationFilesNames.generalConfiguration);
            } catch (Throwable e) {
                Log.w(false, TAG, "Could not read the stored general configuration", e);
            }
            // getIdentifier gives 0 when no such raw resource exists, and a stored file forces 0
            // on purpose, so the raw file is read only when nothing is stored. It uses the first
            // local file name listed for the general configuration.
            int rawId = json != null ? 0 : context.getResources().getIdentifier(TeltevikConfigurationFilesNames.configTypeToLocalFileName
                    .get(TeltevikConfigurationFilesNames.generalConfiguration)[0], "raw", context.getPackageName());
            if (rawId != 0) {
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // resource as one token; an empty resource has no token and leaves json null.
                Scanner scanner = new Scanner(context.getResources().openRawResource(rawId), "UTF-8").useDelimiter("\\A");
                json = scanner.hasNext() ? scanner.next() : null;
                scanner.close();
            }
            // With no JSON at all, every field keeps its default here.
            if (json != null) {
                // Returning the already created config makes Gson fill that object instead of a
                // new one, so keys missing from the JSON leave the defaults and the package values
                // set above unchanged.
                new GsonBuilder().registerTypeAdapter(TeltevikPrivateConfig.class, new InstanceCreator<TeltevikPrivateConfig>() {
                    @Override
                    public TeltevikPrivateConfig createInstance(Type type) {
                        return config;
                    }
                }).registerTypeAdapter(Pattern.class, new JsonDeserializer<Pattern>() {
                    @Override
                    public Pattern deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
                        // A string that is not a valid regex throws here; the outer catch logs it,
                        // and fields Gson had already written into config stay applied.
                        return Pattern.compile(json.getAsString());
                    }
                }).create().fromJson(json, TeltevikPrivateConfig.class);
            }
        } catch (Throwable e) {
            Log.e(true, TAG, "Could not parse the general configuration", e);
        }

        try {
            TeltevikClientConfig clientConfig = TeltevikClientConfig.getInstance();
            // getFields lists only public fields, so the private transient memory flags are never
            // touched; static public fields are listed but skipped below.
            for (Field field : TeltevikPrivateConfig.class.getFields()) {
                try {
                    Class<?> type = field.getType();
                    String name = field.getName();
                    if (Modifier.isStatic(field.getModifiers())) {
                        continue;
                    } else if (type == boolean.class) {
                        // first says whether the resource exists and second is its value, so a
                        // resource that is present and false still overrides a true default.
                        Pair<Boolean, Boolean> value = clientConfig.getResourceBoolean(name);
                        if (value.first) {
                            field.setBoolean(config, value.second);
                        }
                    } else if (type == int.class || type == long.class) {
                        // -1 means no such resource, so a resource cannot set the value -1. Long
                        // fields get the int widened, so they can only take values in int range
                        // from resources.
                        int value = clientConfig.getResourceInt(name);
                        if (value != -1) {
                            field.set(config, type == int.class ? (Object) value : (Object) (long) value);
                        }
                    } else if (type == String.class || type.isEnum()) {
                        // An empty string means no resource. An enum value must be the exact
                        // constant name, such as AutoReplacePhrases; any other name makes
                        // Enum.valueOf throw.
                        String value = clientConfig.getResourceString(name);
                        if (value.length() > 0) {
                            field.set(config, type.isEnum() ? Enum.valueOf(type.asSubclass(Enum.class), value) : value);
                    }
                }
                } catch (Throwable e) {
                    // Caught per field, so one bad resource value skips only that field and the
                    // loop moves on.
                    Log.e(true, TAG, "Could not apply the client configuration for " + field.getName(), e);
                }
            }
        } catch (Throwable e) {
            Log.e(true, TAG, "Could not apply the client configuration", e);
        }

        // Runs after the resource step, so the user's settings win over it; size fields are still
        // in dp at this point and are converted below along with everything else.
        Teltevik.Configuration.setPrivateConfigProperties(context, config);

        // Built after the user settings so the default pattern uses the final delimiter and
        // codepoints; a pattern given by the JSON is kept as it is.
        if (config.decoderCodepointsPattern == null) {
            StringBuilder codepoints = new StringBuilder(config.delimiterString);
            for (String codepoint : config.decoderCodepointStrings) {
                codepoints.append(codepoint);
            }
            // Pattern.quote makes every character literal inside the class, so the pattern matches
            // any single one of the delimiter or codepoint characters.
            config.decoderCodepointsPattern = Pattern.compile("[" + Pattern.quote(codepoints.toString()) + "]");
        }
        // Every parse starts from a new instance holding dp values, so each size is converted
        // exactly once and never scaled twice across reparses.
        config.bigIconWidth = px(config.bigIconWidth);
        config.bigIconHeight = px(config.bigIconHeight);
        config.iconInEditTextWidth = px(config.iconInEditTextWidth);
        config.iconInEditTextHeight = px(config.iconInEditTextHeight);
        config.iconInTextViewWidth = px(config.iconInTextViewWidth);
        config.iconInTextViewHeight = px(config.iconInTextViewHeight);
        config.smallIconTextWidth = px(config.smallIconTextWidth);
        config.smallIconTextHeight = px(config.smallIconTextHeight);
        config.maxIconSize = px(config.maxIconSize);
        config.bannerWidth = px(config.bannerWidth);
        config.bannerHeight = px(config.bannerHeight);
        config.bannerPaddingLeft = px(config.bannerPaddingLeft);
        config.bannerPaddingTop = px(config.bannerPaddingTop);
        config.bannerPaddingRight = px(config.bannerPaddingRight);
        config.bannerPaddingBottom = px(config.bannerPaddingBottom);
        config.contextualCardHeightThreshold = px(config.contextualCardHeightThreshold);

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass is the per-app heap limit in megabytes.
        int memoryClass = activityManager.getMemoryClass();
        // On API 19 and later the system's low-RAM flag decides; earlier devices count as low
        // memory when the heap limit is 32 MB or less.
        config.mLowMemoryDevice = Utils.isAndroidVersionAtLeast(19) ? activityManager.isLowRamDevice() : memoryClass <= 32;
        // Needs both: a pre-19 device with a 24 MB heap is extreme, but on API 19+ a device the
        // system does not flag as low-RAM never is, whatever its heap limit.
        config.mExtremeLowMemoryDevice = config.mLowMemoryDevice && memoryClass <= 24;
        return config;
    }

    /**
     * Resolves only size fields; it is called after every source step so each size is converted
     * once.
     */
    private static int px(int dp) {
        return TeltevikUiUtil.convertDipsToPixels(dp);
    }
}
