package com.teltevik;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.teltevik.analytics.AnalyticsReporter;
import com.teltevik.analytics.NonThrowingRunnable;
import com.teltevik.billing.ITeltevikPaymentCallback;
import com.teltevik.data.TeltevikAssetInfoBase;
import com.teltevik.data.TeltevikPrivateConfig;
import com.teltevik.data.TeltevikPrivateConfig.SuggestionMode;
import com.teltevik.data.TeltevikStatics;
import com.teltevik.data.AppData;
import com.teltevik.emoticons.button.TeltevikEmoticonsButtonMaker;
import com.teltevik.service.manager.UpdateManager;
import com.teltevik.ui.TeltevikUiUtil;
import com.teltevik.ui.views.TeltevikPopupWindow;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * A library to embed Teltevik animated icons inside your message and decode animated icons to view on a UI.
 * <p>
 * Initialize it before use, for example:
 * <pre>
 *          Teltevik.init(getActivity());
 * </pre>
 */
public class Teltevik {

    private static final String TAG = "Teltevik";

    /**
     * Keeps the context exactly as passed to init. The converter calls receive sApplicationContext
     * instead.
     */
    private static Context sContext;
    private static Context sApplicationContext;

    private static boolean isInit = false;

    /**
     * Public, so it can also be assigned directly. registerPaymentCallback overwrites any earlier
     * value, and passing null clears it.
     */
    public static ITeltevikPaymentCallback mPaymentCallback;

    private static Configuration sConfiguration;


    /**
     * Initializes Teltevik sdk.
     *
     * @param context A context, for example an instance of Activity
     */
    public static synchronized void init(final Context context) {
        if (isInit()) {
            Log.i(TAG, "Not initializing Teltevik because it is already initialized");

            ///////////////////////////////////////////////////////////////////////////
            // Try to start updates to the service if not already running
            ///////////////////////////////////////////////////////////////////////////
            UpdateManager.startUpdates(context.getApplicationContext());
            return;
        }
        
        boolean shouldNotInit = false;
        String processName = "";

        ///////////////////////////////////////////////////////////////////////////
        // Try to get the process name (AKA the android:process attribute in your manifest)
        // so that Teltevik is not initialized inside the Teltevik service process.
        ///////////////////////////////////////////////////////////////////////////
        try {
            int mypid = android.os.Process.myPid();
            // Use an ActivityManager to get the process name
            final ActivityManager manager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // If several entries share this pid, the last one wins. If the lookup throws,
            // processName stays empty and initialization continues.
            for (final ActivityManager.RunningAppProcessInfo processInfo : manager
                    .getRunningAppProcesses()) {
                if (processInfo.pid == mypid) {
                    processName = processInfo.processName;
                }
            }
        } catch (Throwable e) {
            // Log only locally. This is not something we can fix easily and the 
            // init can still succeed even if this fails
            android.util.Log.e(TAG, "Caught an Exception in closeAllOpenedPopups",
                    e);
            e.printStackTrace();
        }

        // Check if the initializing process is the Teltevik service. This is here so that an Teltevik service that is running
        // Will not try to run Teltevik as well, only the parent process.
        if (processName != null && processName.endsWith(":TeltevikService")) {
            shouldNotInit = true;
        }

        ///////////////////////////////////////////////////////////////////////////
        // If shouldn't initialize teltevik in the current process, return
        ///////////////////////////////////////////////////////////////////////////
        if (shouldNotInit) {
            Log.i(TAG, "Not initializing Teltevik because it is called from"
                    + " the Teltevik Service");
            return;
        } 

        android.util.Log.i(TAG, "Initializing Teltevik version 2.3.17");

        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }

        sContext = context;
        sApplicationContext = context.getApplicationContext();

        TeltevikStatics.init(sApplicationContext, sContext, false);
        
        // Set only after TeltevikStatics.init returns. If that call throws, the SDK stays
        // uninitialized and the next init call retries.
        isInit = true;


    }
    
    /**
     * Checks if Teltevik is initialized
     *
     * @return true if Teltevik is initialized, false otherwise
     */
    public static boolean isInit() {
        return isInit;
    }

    /**
     * This method closes all opened Teltevik popups.
     *
     * @return True if any popup was open and was stopped, false otherwise.
     */
    public static boolean closeAllOpenedPopups() {
        TeltevikStatics.makeSureTeltevikIsInitialized(false);
        boolean isADisplayedWindowDismissed = false;

        try {
            boolean isPopupDismissed = TeltevikPopupWindow.dismissAllOpenPopups();
            // The button maker is always called, because it is the left operand. The result is
            // true if either kind of popup was dismissed. If the first dismissal throws, button
            // popups stay open and false is returned.
            isADisplayedWindowDismissed = TeltevikEmoticonsButtonMaker.dismissAllOpenedButtonPopups() | isPopupDismissed;
        } catch (Throwable e) {
            Log.e(true, TAG, "Caught an Exception in closeAllOpenedPopups", e);
        }
        return isADisplayedWindowDismissed;
    }

    /**
     * Decoding the emoji fallbacks (unicode characters that replace animated icons) to the original
     * message that was written by the user
     *
     * @param context  - Not used
     * @param message  - The message to be decoded
     * @return The original message, or the message's text if it could not be decoded
     */
    public static String getOriginalString(final Context context,
            final Spannable message) {
        TeltevikStatics.makeSureTeltevikIsInitialized(false);
        Spannable actualMessage = message;
        // Null is treated as empty text, so null input yields "".
        if (actualMessage == null) {
            actualMessage = Editable.Factory.getInstance()
                    .newEditable("");
        }

        String decodedString = null;
        try {
            decodedString = TeltevikIconConverter.getOriginalString(
                    actualMessage, false, true);
        } catch (Throwable e) {
            Log.e(true, TAG, "Caught an Exception in getOriginalString", e);
            // On failure the plain text of the message is returned, with all spans dropped.
            decodedString = actualMessage.toString();
        }

        return decodedString;
    }
    
    /**
     * A method to remove all Teltevik unicode characters from strings in case you want to display strings without Teltevik unicode characters
     */
    public static String removeTeltevikUnicodes(String text) {
        TeltevikStatics.makeSureTeltevikIsInitialized(false);

        String result = text;
        try {
            Log.i(TAG, "removeTeltevikUnicodes called on text: " + text + ". Length: " + (TextUtils.isEmpty(text) ? 0 : text.length()));
            // Null or empty input yields "", not null.
            if (TextUtils.isEmpty(text)) {
                result = "";
            } else {
                String replaced = TeltevikPrivateConfig.getInstance().decoderCodepointsPattern.matcher(text).replaceAll("");
                Log.i(TAG, "removeTeltevikUnicodes returns result: " + replaced + ". Length: " + (TextUtils.isEmpty(replaced) ? 0 : replaced.length()));
                result = replaced;
            }
        } catch (Throwable e) {
            // result still holds the input text here, so a failure returns it unchanged.
            Log.e(true, TAG, "Caught an Exception in removeTeltevikUnicodes, returning original text", e);
        }

        return result;
    }

    /**
     * Collects the URL encoding of every Places icon span in the order getSpans returns them. A
     * null message gives an empty list, never null.
     */
    private static List<String> getPlacesStrings(Spannable message) {
        ArrayList<String> placesStrings = new ArrayList<String>();

        if (message != null) {
            ITeltevikReplacementSpan[] replacementSpans = message.getSpans(0,
                    message.length(), ITeltevikReplacementSpan.class);
            if (replacementSpans != null && replacementSpans.length != 0) {
                for (ITeltevikReplacementSpan replacementSpan : replacementSpans) {
                    TeltevikAssetInfoBase icon = replacementSpan.getIcon();
                    if (icon.getAssetType() == AssetType.Places) {
                        placesStrings.add(icon
                                .encodeToUrl());
                    }
                }
            }

        }

        return placesStrings;
    }

    /**
     * Packing a message containing animated Teltevik icons into one string so that the original string could be later restored.
     *
     * @param message - message as Spannable in which each Teltevik icon is represented as an emoji character and a replacement span
     * @return - List of Strings, or null if the message is null.
     * The first String [0] contains the actual encoded message (if it is not empty)
     * The following Strings contain encoded Place Icons for the message.
     */
    public static List<String> encodeMessage(Spannable message) {
        List<String> msgToBeSent = null;

        // The initialization check is skipped for null input, which returns null.
        if (message == null) {
            Log.w(false, TAG, "Trying to encode a null message. Returning null");
        } else {
            TeltevikStatics.makeSureTeltevikIsInitialized(false);

            try {
                String newMessage = TeltevikIconConverter.encodeMessage(
                        message, sApplicationContext, true, null, false);

                msgToBeSent = getPlacesStrings(message);

                // The encoded text goes in at index 0 only when it is non-empty. Otherwise the
                // list holds just the place strings and may be empty.
                if (!TextUtils.isEmpty(newMessage)) {
                    msgToBeSent.add(0, newMessage);
                }
            } catch (Throwable e) {
                Log.e(true, TAG,
                        "Caught exception while encoding message. Returning original message", e);
                // On failure the result is a one-element list holding the raw text, with no place
                // strings.
                msgToBeSent = new ArrayList<String>();
                msgToBeSent.add(message.toString());
            }
        }

        return msgToBeSent;
    }

    /**
     * Decoding the encoded message and replacing the encoded part with the fallback Emoji for all Teltevik icons (No popup is displayed).
     *
     * @param message Message to decode (the encoded message).
     * @return The decoded message with emoji fallbacks
     */
    public static CharSequence getDecodedMessageWithEmojiFallbacksForIcons(CharSequence message) {
        TeltevikStatics.makeSureTeltevikIsInitialized(false);

        if (message == null) {
            message = "";
        }

        // Decoding happens on a fresh Editable, which is then flattened back to text with emoji
        // fallbacks. If either step throws, the Editable is returned as it stood at that point.
        Editable newSpannableMessage = Editable.Factory.getInstance().newEditable(
                message);
        CharSequence fallbackText = newSpannableMessage;

        try {
            TeltevikIconConverter.decodeMessage(sApplicationContext,
                    newSpannableMessage, null,
                    null, null, null, true, false, true, false);

            fallbackText = TeltevikIconConverter.getOriginalString(newSpannableMessage, true, false);

        } catch (Throwable e) {
            Log.e(true, TAG, "Caught an Exception in decodeMessage", e);
        }

        return fallbackText;
    }

    /**
     * Decoding the encoded message into an Editable containing Teltevik icons.
     *
     * @param message                    - Message to decode
     * @param iconClickListener          - The instance of IIconInfoDisplayer that displays icon info
     * @param textContainer              - The instance of ITeltevikTextContainer that contains the text
     * @param addLineBreaks              - Passed on to the decoder
     * @param iconsInTextContainerArray  - Optional boolean array. Its first element receives the decoder's result
     * @return - The decoded message as an Editable instance
     */
    public static Editable decodeMessage(final CharSequence message,
            final IIconInfoDisplayer iconClickListener,
            final ITeltevikTextContainer textContainer,
            final boolean addLineBreaks,
            boolean[] iconsInTextContainerArray) {
        TeltevikStatics.makeSureTeltevikIsInitialized(false);

        // The result is written to element 0. A null or empty array is swapped for a local one so
        // the write cannot fail, and in that case the caller never sees the result.
        if (iconsInTextContainerArray == null
                || iconsInTextContainerArray.length < 1) {
            iconsInTextContainerArray = new boolean[1];
        }
        CharSequence actualMessage = message;

        if (actualMessage == null) {
            actualMessage = "";
        }

        // Converting to String drops any spans already on the incoming text, so decoding always
        // starts from plain text.
        Editable newSpannableMessage = Editable.Factory.getInstance().newEditable(
                actualMessage.toString());

        try {

            boolean areLargeEmojisInTextContainer = TeltevikIconConverter.decodeMessage(
                    sApplicationContext, newSpannableMessage, null,
                    iconClickListener, textContainer, null, addLineBreaks, false, false, false);


            iconsInTextContainerArray[0] = areLargeEmojisInTextContainer;


        } catch (Throwable e) {
            Log.e(true, TAG, "Caught an Exception in decodeMessage", e);
        }

        // On failure this is the working Editable as it was when the decoder threw, and element 0
        // keeps its previous value.
        return newSpannableMessage;
    }

    /**
     * If text contains only an Teltevik sticker - returns its URL
     *
     * @param text - the message text
     * @return URL of the sticker, or null if the text is not a sticker or an error occurred
     */
    public static String getTeltevikStickerUrl(CharSequence text) {
        TeltevikStatics.makeSureTeltevikIsInitialized(false);

        String url = null;

        try {
            url = TeltevikIconConverter.getTeltevikStickerUrl(text);
        } catch (Throwable e) {
            Log.e(true, TAG, "Caught an Exception in getTeltevikStickerUrl", e);
        }

        return url;
    }

    /**
     * Check if a message is an Teltevik sticker
     *
     * @param message the message text
     * @return true if it is a sticker. false otherwise.
     */
    public static boolean isMessageTeltevikSticker(CharSequence message) {
        boolean isStick = false;
        TeltevikStatics.makeSureTeltevikIsInitialized(false);

        try {
            // Same test as getTeltevikStickerUrl returning a non-null URL.
            isStick = TeltevikIconConverter.getTeltevikStickerUrl(message) != null;
        } catch (Throwable e) {
            Log.e(true, TAG, "Caught an Exception in isMessageTeltevikSticker", e);
        }

        return isStick;
    }

    /**
     * Make a button in your application into a button that would trigger display of Teltevik Popup containing (animated) Teltevik icons.
     *
     * @param emoticonsButton  - The button in your application UI
     * @param button1          - An optional LinearLayout passed to the button maker
     * @param button2          - A ViewGroup passed to the button maker
     * @param emoticonsText    - The edit text the icons are written into
     * @param keyboardListener - An optional instance of OnTeltevikEmoticonsKeyboardListener to run your preferred code when the view is shown or hidden
     * @param isFullScreen     - Passed to the button maker
     *
     * @return - True if the button was made an Teltevik emoticons button, false otherwise
     */
    public static boolean makeButtonTeltevikEmoticonsButton(
            final View emoticonsButton,
            final LinearLayout button1,
            final ViewGroup button2,
            final TeltevikEditText emoticonsText,
            final OnTeltevikEmoticonsKeyboardListener keyboardListener,
            final boolean isFullScreen) {

        TeltevikStatics.makeSureTeltevikIsInitialized(false);
        boolean isEmoticonsButtonAdded = false;

        try {
            TeltevikEmoticonsButtonMaker emoticonsButtonMaker = new TeltevikEmoticonsButtonMaker();
            isEmoticonsButtonAdded = emoticonsButtonMaker.makeButtonTeltevikEmoticonsButton(emoticonsButton,
                    button1, button2, emoticonsText, keyboardListener, isFullScreen);
        } catch (Throwable e) {
            Log.e(true, TAG, "Caught an Exception in makeButtonTeltevikEmoticonsButton", e);
        }

        return isEmoticonsButtonAdded;
    }

    /**
     * Make a button in your application into a button that would trigger display of Teltevik Popup containing (animated) Teltevik icons.
     *
     * @param emoticonsButton         - The button in your application UI
     * @param buttonToBelowMostParent - A ViewGroup passed to the button maker
     * @param emoticonsText           - The edit text the icons are written into
     * @param keyboardListener        - An optional listener for when the view is shown or hidden
     * @param isFullScreen            - Passed to the button maker
     *
     * @return - True if the button was made an Teltevik emoticons button, false otherwise
     */
    public static boolean makeButtonTeltevikEmoticonsButton(
            final View emoticonsButton,
            final ViewGroup buttonToBelowMostParent,
            final TeltevikEditText emoticonsText,
            final OnTeltevikEmoticonsKeyboardListener keyboardListener,
            final boolean isFullScreen) {

        TeltevikStatics.makeSureTeltevikIsInitialized(false);
        // Same as the full overload, with no LinearLayout.
        boolean isEmoticonsButtonAdded = makeButtonTeltevikEmoticonsButton(
                emoticonsButton, null, buttonToBelowMostParent, emoticonsText, keyboardListener, isFullScreen);

        return isEmoticonsButtonAdded;
    }

    /**
     * Registers the payment callback of the host app.
     *
     * @param paymentCallback A callback that will be called for payment purposes
     */
    public static void registerPaymentCallback(final ITeltevikPaymentCallback paymentCallback) {
        mPaymentCallback = paymentCallback;
    }

    /**
     * @return Returns the payment callback passed by the host app, or null if no such callback was passed
     */
    public static ITeltevikPaymentCallback getPaymentCallback() {
        return mPaymentCallback;
    }

    /**
     * Returns an object used for the SDK's configuration
     *
     * @param ctx Your application's context
     *
     * @return The Configuration object
     */
    public static Configuration getConfiguration(Context ctx) {
        // Only the first call creates the instance. Later calls ignore ctx apart from this null
        // check.
        if (ctx == null) {
            throw new InvalidParameterException("ctx must not be null");
        }

        if (sConfiguration == null) {
            sConfiguration = new Configuration(ctx);
        }

        return sConfiguration;
    }
    
    /**
     * Unlike encodeMessage, this returns a single string with no separate place strings and uses
     * different encoder flags. Null input returns null, and a failure returns the raw text.
     */
    public static String serializeMessage(Editable decodedMessage) {
        String result = null;
        
        if (decodedMessage == null) {
            Log.w(false, TAG, "Trying to serialize a null message. Returning null");
        } else {
            TeltevikStatics.makeSureTeltevikIsInitialized(false);

            try {
                String newMessage = TeltevikIconConverter.encodeMessage(
                        decodedMessage, sApplicationContext, false, null, true);

                result = newMessage;
            } catch (Throwable e) {
                Log.e(true, TAG,
                        "Caught exception while serializing message. Returning original message", e);
                result = decodedMessage.toString();
            }
        }

        return result;
    }

    /**
     * Listener notified when the Teltevik emoticons keyboard is shown or hidden.
     */
    public interface OnTeltevikEmoticonsKeyboardListener {

        void onShow();
        void onHide();
    }

    /**
     * Holds the application context. Setters persist values to the shared preferences file and,
     * after a change, schedule a reparse of the private config.
     */
    public static class Configuration {

        private Context mContext;
        private boolean mPerformUpdate = true;
        private boolean mValueUpdated = false;

        public Configuration(Context ctx) {
            mContext = ctx.getApplicationContext();

            // Creating the configuration initializes the statics with the third argument true,
            // separately from Teltevik.init.
            TeltevikStatics.init(mContext, ctx, true);
        }

        /**
         * Enables or disables contextual icon suggestions
         *
         * @param val the new value
         */
        final void enableContextualIconSuggestions(boolean val) {
            Log.i(TAG, "enableContextualIconSuggestions called with param: " + val);

            // Only this setter catches errors itself. The other setters rely on the catch inside
            // setConfigProperty.
            try {
                setConfigProperty("teltevik icon suggestions",
                        "com.teltevik.CONTEXTUAL_ICON_SUGGESTIONS", val,
                        TeltevikPrivateConfig.getInstance().contextualIconSuggestionsEnabled, null);
            } catch (Throwable e) {
                Log.e(true, TAG, "Caught exception in enableContextualIconSuggestions. Value: " + val, e);
            }
        }

        /**
         * Enables or disables contextual animations suggestions
         *
         * @param val the new value
         */
        public void enableContextualAnimationsSuggestions(boolean val) {
            Log.i(TAG, "enableContextualAnimationsSuggestions called with param: " + val);

            setConfigProperty("teltevik animations suggestions",
                    "com.teltevik.CONTEXTUAL_ANIMATIONS_SUGGESTIONS", val,
                    TeltevikPrivateConfig.getInstance().contextualAnimationsSuggestionsEnabled, null);
        }

        /**
         * Enables or disables contextual music suggestions
         *
         * @param val the new value
         */
        final void enableContextualMusicSuggestions(boolean val) {
            Log.i(TAG, "enableContextualMusicSuggestions called with param: " + val);

            setConfigProperty("teltevik music suggestions",
                    "com.teltevik.CONTEXTUAL_MUSIC_SUGGESTIONS", val,
                    TeltevikPrivateConfig.getInstance().contextualMusicSuggestionsEnabled, null);
        }

        /**
         * Enables or disables contextual location based suggestions
         *
         * @param val the new value
         */
        final void enableContextualLocationBasedSuggestions(boolean val) {
            Log.i(TAG, "enableContextualLocationBasedSuggestions called with param: " + val);

            setConfigProperty("teltevik location based suggestions",
                    "com.teltevik.CONTEXTUAL_LOCATION_BASED_SUGGESTIONS",
                    val, TeltevikPrivateConfig.getInstance().contextualLocationBasedSuggestionsEnabled, null);
        }

        /**
         * Enables or disables contextual content suggestions, and when changed, also
         * icon, animations and music suggestions
         *
         * @param val the new value
         */
        public void enableContextualContentSuggestions(final boolean val) {
            Log.i(TAG, "enableContextualContentSuggestions called with param: " + val);

            setConfigProperty("teltevik content suggestions",
                    "com.teltevik.CONTEXTUAL_CONTENT_SUGGESTIONS", val,
                    TeltevikPrivateConfig.getInstance().contextualContentSuggestionsEnabled,
                    new Runnable(){

                        @Override
                        public void run() {
                            // These run only when the content key actually changed, because the
                            // runnable is called inside the changed-value branch of
                            // setConfigProperty. Setting the same value again does not re-apply it
                            // to the child settings.
                            enableContextualIconSuggestions(val);
                            enableContextualAnimationsSuggestions(val);
                            enableContextualMusicSuggestions(val);
                        }
                    });
        }

        /**
         * Enables or disables contextual suggestions, and when changed, also
         * content and location based suggestions
         *
         * @param val the new value
         */
        public void enableContextualSuggestions(final boolean val) {
            Log.i(TAG, "enableContextualSuggestions called with param: " + val);

            setConfigProperty("teltevik suggestions",
                    "com.teltevik.CONTEXTUAL_SUGGESTIONS", val,
                    TeltevikPrivateConfig.getInstance().contextualSuggestionsEnabled,
                    new Runnable() {

                        @Override
                        public void run() {
                            // Worked example: with all six keys stored as true,
                            // enableContextualSuggestions(false) writes this key, then content
                            // (which in turn writes icon, animations and music), then location
                            // based. That is six preference writes, six analytics reports and a
                            // single updatePrivateConfig post.
                            enableContextualContentSuggestions(val);
                            enableContextualLocationBasedSuggestions(val);
                        }
                    });

        }

        /**
         * Sets the size of icons inside of a TextView
         *
         * @param val
         *            The configured size
         */
        public void setIconsInTextViewSize(int val) {
            Log.i(TAG, "setIconsInTextViewSize called with param: " + val);

            // The old value used for the analytics report is the current width converted from
            // pixels to dips and truncated to int. The comparison itself uses the stored
            // preference value.
            setConfigProperty("teltevik icons in text view size",
                    "com.teltevik.KEY_ICON_IN_TEXT_VIEW_SIZE", val, (int)TeltevikUiUtil.convertPixelsToDips(TeltevikPrivateConfig.getInstance().iconInTextViewWidth),
                    null);
        }

        /**
         * Sets whether or not to display suggestions automatically
         *
         * @param val
         *         The config value
         */
        public void enableAutoPopup(boolean val) {
            Log.i(TAG, "enableAutoPopup called with param: " + val);

            // Stored as a boolean. setPrivateConfigProperties maps true to AutoDisplaySuggestions
            // and false to Manual (a configured AutoReplacePhrases stays).
            setConfigProperty("auto popup",
                    "com.teltevik.KEY_AUTOMATIC_POPUP", val,
                    TeltevikPrivateConfig.getInstance().suggestionMode == SuggestionMode.AutoDisplaySuggestions, null);
        }

        /**
         * Determines if contextual icon suggestions are enabled
         */
        public boolean isContextualIconSuggestionsEnabled() {
            // Each of these getters reports true when the config cannot be read.
            boolean res = true;

            try {
                res = TeltevikPrivateConfig.getInstance().contextualIconSuggestionsEnabled;
                Log.i(TAG, "isContextualIconSuggestionsEnabled called. Returning:  " + res);
            } catch (Throwable e) {
                Log.e(true, TAG, "Caught exception in isContextualIconSuggestionsEnabled", e);
                res = true;
            }

            return res;
        }

        /**
         * Determines if contextual animation suggestions are enabled
         */
        public boolean isContextualAnimationSuggestionsEnabled() {
            boolean res = true;

            try {
                res = TeltevikPrivateConfig.getInstance().contextualAnimationsSuggestionsEnabled;
                Log.i(TAG, "isContextualAnimationSuggestionsEnabled called. Returning:  " + res);
            } catch (Throwable e) {
                Log.e(true, TAG, "Caught exception in isContextualAnimationSuggestionsEnabled", e);
                res = true;
            }

            return res;
        }

        /**
         * Determines if contextual music suggestions are enabled
         */
        public boolean isContextualMusicSuggestionsEnabled() {
            boolean res = true;

            try {
                res = TeltevikPrivateConfig.getInstance().contextualMusicSuggestionsEnabled;
                Log.i(TAG, "isContextualMusicSuggestionsEnabled called. Returning:  " + res);
            } catch (Throwable e) {
                Log.e(true, TAG, "Caught exception in isContextualMusicSuggestionsEnabled", e);
                res = true;
            }

            return res;
        }

        /**
         * Determines if contextual location based suggestions are enabled
         */
        public boolean isContextualLocationBasedSuggestionsEnabled() {
            boolean res = true;

            try {
                res = TeltevikPrivateConfig.getInstance().contextualLocationBasedSuggestionsEnabled;
                Log.i(TAG, "isContextualLocationBasedSuggestionsEnabled called. Returning:  " + res);
            } catch (Throwable e) {
                Log.e(true, TAG, "Caught exception in isContextualLocationBasedSuggestionsEnabled", e);
                res = true;
            }

            return res;
        }

        /**
         * Determines if contextual content suggestions are enabled
         */
        public boolean isContextualContentSuggestionsEnabled() {
            boolean res = true;

            try {
                res = TeltevikPrivateConfig.getInstance().contextualContentSuggestionsEnabled;
                Log.i(TAG, "isContextualContentSuggestionsEnabled called. Returning:  " + res);
            } catch (Throwable e) {
                Log.e(true, TAG, "Caught exception in isContextualContentSuggestionsEnabled", e);
                res = true;
            }

            return res;
        }

        /**
         * Determines if contextual suggestions are enabled
         */
        public boolean isContextualSuggestionsEnabled() {
            boolean res = true;

            try {
                res = TeltevikPrivateConfig.getInstance().contextualSuggestionsEnabled;
                Log.i(TAG, "isContextualSuggestionsEnabled called. Returning:  " + res);
            } catch (Throwable e) {
                Log.e(true, TAG, "Caught exception in isContextualSuggestionsEnabled", e);
                res = true;
            }

            return res;
        }

        /**
         * Returns the size of icons inside of a TextView, in dips
         */
        public float getIconsInTextViewSize() {
            // Reports 0 when the config cannot be read.
            float res = 0;

            try {
                res = TeltevikUiUtil.convertPixelsToDips(TeltevikPrivateConfig.getInstance().iconInTextViewWidth);
                Log.i(TAG, "getIconsInTextViewSize called. Returning:  " + res);
            } catch (Throwable e) {
                Log.e(true, TAG, "Caught exception in getIconsInTextViewSize", e);
                res = 0;
            }

            return res;		
        }

        /**
         * Determines if auto popup is enabled
         */
        public boolean isAutoPopupEnabled() {
            boolean res = true;

            try {
                res = TeltevikPrivateConfig.getInstance().suggestionMode == SuggestionMode.AutoDisplaySuggestions;
                Log.i(TAG, "isAutoPopupEnabled called. Returning:  " + res);
            } catch (Throwable e) {
                Log.e(true, TAG, "Caught exception in isContextualContentSuggestionsEnabled", e);
                res = true;
            }

            return res;
        }

        /**
         * The parse is posted to the main looper, so it runs after the current setter has
         * returned, on the UI thread, never inside the synchronized block. NonThrowingRunnable
         * wraps the body.
         */
        private void updatePrivateConfig() {
            Log.i(TAG, "Updating private config");
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new NonThrowingRunnable(TAG, "Teltevik config parsing", "") {
                @Override
                @SuppressLint("NewApi")
                public void innerRun() {
                    TeltevikPrivateConfig.parseConfigIfNecessary(false, true);
                }
            });
        }

        /**
         * Rule for all setters: mPerformUpdate is cleared on entry so that setter calls nested
         * inside the post-set runnable never schedule a config refresh themselves; they only raise
         * mValueUpdated. The outermost call restores the flag and posts one refresh for the whole
         * cascade. Because the method is synchronized and the runnable runs on the same thread,
         * the nested calls re-enter the lock instead of blocking.
         */
        private synchronized void setConfigProperty(String name, String key, boolean val, boolean oldVal, final Runnable runnable) {
            try {
                Log.i(TAG, "Setting config property with key: " + key + ". To: " + val + ". Runnable: " + runnable + ". Should update: " + mPerformUpdate);
                // Saving original value
                boolean originalUpdate = mPerformUpdate;
                mPerformUpdate = false;

                // Getting old value
                Boolean oldConfigVal = getConfigProperty(key);
                Log.i(TAG, "Old value is: " + oldConfigVal);

                // A key that is absent from the preferences counts as changed, so the first
                // explicit set is always written and reported, even when it equals the current
                // config value. The oldVal argument is used only for the analytics report; the
                // comparison uses the stored value.
                if (oldConfigVal == null || val != oldConfigVal) {
                    Log.i(TAG, "Old value != new value");

                    SharedPreferences.Editor editor = mContext.getSharedPreferences("com.teltevik.SHARED_PREFERENCES", Utils.getSharedPreferencesFlags()).edit();
                    editor.putBoolean(key, val);
                    // commit() writes synchronously, so the new value is persisted before the
                    // cascade runs and before the refresh is posted.
                    editor.commit();

                    mValueUpdated = true;

                    // Reporting the user's change
                    AnalyticsReporter.reportUserConfigChanged(name, key, oldVal, val);

                    // Calling the post set method
                    if (runnable != null) {
                        Log.i(TAG, "Calling post set");
                        runnable.run();
                    }
                }

                Log.i(TAG, "Should update: " + originalUpdate + ". Value updated: " + mValueUpdated);
                // Getting back to original value
                mPerformUpdate = originalUpdate;
                if (mPerformUpdate) {
                    if (mValueUpdated) {
                        mValueUpdated = false;
                        updatePrivateConfig();
                    }
                }

            } catch (Throwable e) {
                Log.e(true, TAG, "Caught exception in setConfigProperty. Key: " + key + ". Value: " + val, e);
                // On failure the flag is forced back to true and mValueUpdated is left as it was,
                // so a later successful top-level call still posts the pending refresh.
                mPerformUpdate = true;
            }
        }

        private synchronized void setConfigProperty(String name, String key, int val, int oldVal, final Runnable runnable) {
            try {
                Log.i(TAG, "Setting config property with key: " + key + ". To: " + val + ". Runnable: " + runnable + ". Should update: " + mPerformUpdate);
                // Saving original value
                boolean originalUpdate = mPerformUpdate;
                mPerformUpdate = false;

                // Getting old value
                Integer oldConfigVal = getIntConfigProperty(key);
                Log.i(TAG, "Old value is: " + oldConfigVal);

                if (oldConfigVal == null || val != oldConfigVal) {
                    Log.i(TAG, "Old value != new value");

                    SharedPreferences.Editor editor = mContext.getSharedPreferences("com.teltevik.SHARED_PREFERENCES", Utils.getSharedPreferencesFlags()).edit();
                    editor.putInt(key, val);
                    editor.commit();

                    mValueUpdated = true;

                    // Reporting the user's change
                    AnalyticsReporter.reportUserConfigChanged(name, key, oldVal, val);

                    // Calling the post set method
                    if (runnable != null) {
                        Log.i(TAG, "Calling post set");
                        runnable.run();
                    }
                }

                Log.i(TAG, "Should update: " + originalUpdate + ". Value updated: " + mValueUpdated);
                // Getting back to original value
                mPerformUpdate = originalUpdate;
                if (mPerformUpdate) {
                    if (mValueUpdated) {
                        mValueUpdated = false;
                        updatePrivateConfig();
                    }
                }

            } catch (Throwable e) {
                Log.e(true, TAG, "Caught exception in setConfigProperty. Key: " + key + ". Value: " + val, e);
                mPerformUpdate = true;
            }
        }

        private synchronized Boolean getConfigProperty(String key) {
            Boolean res = null;
            SharedPreferences sp = mContext.getSharedPreferences("com.teltevik.SHARED_PREFERENCES", Utils.getSharedPreferencesFlags());
            if (sp.contains(key)) {
                // The default is never used because contains() was checked first. Null is returned
                // only when the key is absent.
                res = sp.getBoolean(key, true);
            } 

            return res;
        }

        private synchronized Integer getIntConfigProperty(String key) {
            Integer res = null;
            SharedPreferences sp = mContext.getSharedPreferences("com.teltevik.SHARED_PREFERENCES", Utils.getSharedPreferencesFlags());
            if (sp.contains(key)) {
                int tmpRes = sp.getInt(key, -1);

                // A stored -1 is read as "not set", so setting -1 always counts as a change.
                if (tmpRes != -1) {
                    res = tmpRes;
                }
            } 

            return res;
        }

        /**
         * ctx is unused. The value comes from AppData, and defaultVal is returned when the key is
         * absent there.
         */
        private static synchronized boolean getConfigProperty(Context ctx, String key, boolean defaultVal) {
            return AppData.getBoolean(key, defaultVal);
        } 

        /**
         * Overlays the user's stored choices on the given config, with each field's current value
         * acting as the default. If a read throws, the fields before it are already overwritten
         * and the rest keep their incoming values.
         */
        public static void setPrivateConfigProperties(Context ctx, TeltevikPrivateConfig preConfig) {

            try {

                // Setting user local updated config
                preConfig.suggestionMode =
                        getConfigProperty(ctx, "com.teltevik.KEY_AUTOMATIC_POPUP", preConfig.suggestionMode == SuggestionMode.AutoDisplaySuggestions) ?
                                SuggestionMode.AutoDisplaySuggestions : preConfig.suggestionMode == SuggestionMode.AutoReplacePhrases ? preConfig.suggestionMode : SuggestionMode.Manual;

                preConfig.contextualIconSuggestionsEnabled = 
                        getConfigProperty(ctx, "com.teltevik.CONTEXTUAL_ICON_SUGGESTIONS", preConfig.contextualIconSuggestionsEnabled);

                preConfig.contextualAnimationsSuggestionsEnabled = 
                        getConfigProperty(ctx, "com.teltevik.CONTEXTUAL_ANIMATIONS_SUGGESTIONS", preConfig.contextualAnimationsSuggestionsEnabled);

                preConfig.contextualMusicSuggestionsEnabled = 
                        getConfigProperty(ctx, "com.teltevik.CONTEXTUAL_MUSIC_SUGGESTIONS", preConfig.contextualMusicSuggestionsEnabled);

                preConfig.contextualLocationBasedSuggestionsEnabled = 
                        getConfigProperty(ctx, "com.teltevik.CONTEXTUAL_LOCATION_BASED_SUGGESTIONS", preConfig.contextualLocationBasedSuggestionsEnabled);

                preConfig.contextualContentSuggestionsEnabled = 
                        getConfigProperty(ctx, "com.teltevik.CONTEXTUAL_CONTENT_SUGGESTIONS", preConfig.contextualContentSuggestionsEnabled);

                preConfig.contextualSuggestionsEnabled = 
                        getConfigProperty(ctx, "com.teltevik.CONTEXTUAL_SUGGESTIONS", preConfig.contextualSuggestionsEnabled);

                // The same key feeds both height and width, so icons in a TextView stay square.
                preConfig.iconInTextViewHeight = AppData.getInt("com.teltevik.KEY_ICON_IN_TEXT_VIEW_SIZE", preConfig.iconInTextViewHeight);	
                preConfig.iconInTextViewWidth = AppData.getInt("com.teltevik.KEY_ICON_IN_TEXT_VIEW_SIZE", preConfig.iconInTextViewWidth);
            } catch (Throwable e) {
                Log.e(true, TAG, "Caught exception while parsing user config", e);
            }
        }

        /**
         * Currently has no effect
         */
        public static void suspendNetworkUse() {
        }

        /**
         * Currently has no effect
         */
        public static void resumeNetworkUse() {
        }

        /**
         * True only for exactly one replacement span that covers the whole text. For example, with
         * a message of length 2, a single span over 0..2 gives true, a span over 0..1 gives false,
         * and two spans give false.
         */
        public static boolean shouldDisplayDecodedMessageAsSticker(Spannable message) {
            boolean shouldDisplayAsSticker = false;

            if (message == null) {
                Log.e(true, TAG, "Message is null");
            } else {
                ITeltevikReplacementSpan[] replacementSpans = message.getSpans(0, message.length(),
                        ITeltevikReplacementSpan.class);

                if (replacementSpans == null) {
                    shouldDisplayAsSticker = false;
                } else if (replacementSpans.length != 1) {
                    shouldDisplayAsSticker = false;
                } else {
                    ITeltevikReplacementSpan singleSpan = replacementSpans[0];

                    shouldDisplayAsSticker =
                            (message.getSpanStart(singleSpan) == 0) && (message.getSpanEnd(singleSpan) == message.length());
                }
            }

            return shouldDisplayAsSticker;
        }

    }
}
