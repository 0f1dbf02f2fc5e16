/*
 * An EditText that marks recognized phrases with suggestion spans, shows a contextual popup of
 * icons, GIFs and places for a tapped phrase, and swaps phrase text for icon spans or back again.
 * Touch, key, selection and text-watcher calls go to a shared common-part helper, which reaches
 * plain EditText behaviour through the callSuper methods. Popup picks arrive as events on the
 * global EventAggregator, and the listener registered in the constructor inserts the chosen asset
 * and reports analytics. setText decodes incoming text, starts a new message id, and treats
 * clearing non-empty text as a send, which collects recognized phrases for reporting.
 */
package com.teltevik;

import android.annotation.SuppressLint;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.teltevik.ITeltevikReplacementSpan.IconSelectionOrigin;
import com.teltevik.ITeltevikReplacementSpan.ImageSpanMetadata;
import com.teltevik.Storage.phrase.AssetVersionRepository;
import com.teltevik.analytics.AnalyticsReporter;
import com.teltevik.analytics.AnalyticsReporter.PhrasesEventAction;
import com.teltevik.analytics.GoogleAnalyticsReporter;
import com.teltevik.analytics.utils.ContextualEventData;
import com.teltevik.contextual.ContextualPopup;
import com.teltevik.data.TeltevikAnimatedAssetInfo;
import com.teltevik.data.TeltevikAssetInfoBase;
import com.teltevik.data.TeltevikConfiguration.Verbosity;
import com.teltevik.data.TeltevikPrivateConfig;
import com.teltevik.data.TeltevikSharedPreferenceStorage;
import com.teltevik.data.TeltevikStatics;
import com.teltevik.data.TeltevikStoreManager;
import com.teltevik.data.AssetId;
import com.teltevik.data.AssetProvider;
import com.teltevik.data.InMemoryDbMetaDataHolder;
import com.teltevik.data.Phrase;
import com.teltevik.emoticons.button.TeltevikRecentIconsManager;
import com.teltevik.quick.action.ContextualPopupCreationContext;
import com.teltevik.service.applicationEvents.EventAggregator;
import com.teltevik.service.applicationEvents.IEvent;
import com.teltevik.service.applicationEvents.IEventListener;
import com.teltevik.service.applicationEvents.events.ContextualItemSelectedByUserEvent;
import com.teltevik.service.utils.TeltevikAction;
import com.teltevik.service.utils.TeltevikServiceUtils;
import com.teltevik.ui.dialogs.AppRateDialog;
import com.teltevik.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Implements the gesture-responder, text-editor and suggestion-displayer roles. The callSuper
 * methods of the editor role let the common part reach EditText's own behaviour without
 * re-entering the overrides below.
 */
public class TeltevikEditText extends EditText implements ITeltevikGestureResponder,
        ITeltevikTextEditor, ISuggestionDisplayer {

    private static final String TAG = "TeltevikEditText";
    /**
     * Asset id that, when picked in the popup, restores the text under the previous icon instead
     * of inserting a new asset (see the Emoticons branch of the selection listener).
     */
    public static final AssetId REVERT_TO_TEXT = new AssetId(AssetType.Emoticons, AssetProvider.Teltevik, "Unknown", 374);
    /**
     * Static, so it is shared by every instance. displaySuggestions sets it when called in
     * landscape, and the next portrait call shows its popup after a 250 ms delay and clears it.
     */
    private static boolean ignoredDueToLandscape = false;

    /**
     * Marker span of the phrase whose popup is open. displaySuggestions unselects the previous one
     * before replacing it, and the popup's dismiss listener and each handled selection set it back
     * to null.
     */
    TeltevikNonSelectedWordMarkerSpan mActiveMarkerSpan;
    /**
     * Most recent popup built by displaySuggestions, null until the first call. The background
     * detector dismisses it, and the selection listener routes emoticon picks through it.
     */
    ContextualPopup popup;
    /**
     * Groups analytics events for one message. setText replaces it with a fresh random UUID
     * whenever it receives a different object than the current text.
     */
    UUID mMessageId = UUID.randomUUID();
    /**
     * A set, so registering the same listener twice still notifies it only once per event;
     * notification order is not defined.
     */
    HashSet<onContentSelectedListener> mContentSelectedListeners = new HashSet<onContentSelectedListener>();
    /**
     * When true, Giphy picks are inserted into the text as icons and listeners hear about them at
     * send time; when false, nothing is inserted and listeners are told at pick time. The last
     * registerContentSelectedListener call sets it for all listeners.
     */
    boolean showIndicationForGifSelectionInEditText = true;
    /**
     * Stays null in layout preview because the constructors skip setup there; the overrides that
     * check it fall back to EditText behaviour in that case.
     */
    private TeltevikEditTextAndTextViewCommonPart mTeltevikEditTextAndTextViewerCommonPart;
    /**
     * Created only on API level 14 and above, otherwise null, so the attach and detach hooks skip
     * it.
     */
    private ComponentCallbacks2 mGoingToBackgroundDetector;

    /**
     * Delegates to the two-argument constructor with no attributes.
     */
    public TeltevikEditText(final Context context) {
        this(context, null);
    }

    public TeltevikEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Layout preview runs without the Teltevik runtime, so the helper, the event listener and
        // the background detector are all skipped there.
        if (!isInEditMode()) {
            mTeltevikEditTextAndTextViewerCommonPart = new TeltevikEditTextAndTextViewCommonPart(this);
            registerToContentSelectedEvents();
            registerGoingToBackgroundDetector();
        }
    }

    /**
     * Same setup as the two-argument constructor, with a default style passed to EditText.
     */
    public TeltevikEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            mTeltevikEditTextAndTextViewerCommonPart = new TeltevikEditTextAndTextViewCommonPart(this);
            registerToContentSelectedEvents();
            registerGoingToBackgroundDetector();
        }
    }

    @SuppressLint("NewApi")
    private void registerGoingToBackgroundDetector() {
        // ComponentCallbacks2 and onTrimMemory exist from API 14; on older versions nothing is
        // registered and an open popup is not closed when the app leaves the screen.
        if (Utils.isAndroidVersionAtLeast(14)) {
            mGoingToBackgroundDetector = new ComponentCallbacks2() {
                @Override
                public void onLowMemory() {
                }

                @Override
                public void onConfigurationChanged(final Configuration newConfig) {
                }

                @Override
                public void onTrimMemory(int level) {
                    // TRIM_MEMORY_UI_HIDDEN means the app's UI is no longer visible. Only that
                    // level closes an open popup; low-memory and configuration callbacks are
                    // ignored.
                    if (level == TRIM_MEMORY_UI_HIDDEN) {
                        if (popup != null && popup.isShowing()) {
                            Log.i(TAG, "Dismissing popup since going to background");
                            // The popup updates its state before dismiss, so what it records
                            // reflects the moment it was closed.
                            popup.updatePopupStateBeforeClosing();
                            popup.dismiss();
                        }
                    }
                }
            };
            // Registered on the view's context. onAttachedToWindow re-registers it and
            // onDetachedFromWindow removes it.
            getContext().registerComponentCallbacks(mGoingToBackgroundDetector);
        }
    }

    private void registerToContentSelectedEvents() {
        // Registered under the class tag. The listener acts only on
        // ContextualItemSelectedByUserEvent; any other event falls through to the finally block.
        EventAggregator.getInstance().register(TAG, new IEventListener() {

            @Override
            public void notify(final IEvent event) {
                // Any exception while handling the pick is logged, and the finally block closes
                // all open popups whether or not the event was a selection.
                try {
                    final ContextualItemSelectedByUserEvent asContextualItemSelectedByUserEvent =
                            event instanceof ContextualItemSelectedByUserEvent ? (ContextualItemSelectedByUserEvent) event :
                                    null;
                    if (asContextualItemSelectedByUserEvent != null) {
                        final TeltevikAssetInfoBase assetInfo = asContextualItemSelectedByUserEvent.assetInfo;
                        final Phrase phrase = asContextualItemSelectedByUserEvent.popupCreationContext.phrase;
                        final TeltevikSuggestionSpan suggestionSpan = asContextualItemSelectedByUserEvent.popupCreationContext.suggestionSpan;
                        final IconSelectionOrigin selectionOrigin = asContextualItemSelectedByUserEvent.popupCreationContext.selectionOrigin;
                        final ITeltevikReplacementSpan previousImageSpan = asContextualItemSelectedByUserEvent.popupCreationContext.previousImageSpan;
                        // Null when the popup was opened over plain phrase text rather than over
                        // an existing icon.
                        final TeltevikAssetInfoBase previousIcon = previousImageSpan == null ? null : previousImageSpan.getIcon();
                        // Grid position, row, column and page values are used only in the
                        // analytics events below.
                        final int selectedIndex = asContextualItemSelectedByUserEvent.selectedGridItemInfo.getPosition();
                        final int selectedRowIndex = asContextualItemSelectedByUserEvent.selectedGridItemInfo.getRow();
                        final int selectedRowSize = asContextualItemSelectedByUserEvent.selectedGridItemInfo.getNumRows();
                        final int selectedColumnIndex = asContextualItemSelectedByUserEvent.selectedGridItemInfo.getColumn();
                        final int selectedColumnSize = asContextualItemSelectedByUserEvent.selectedGridItemInfo.getNumColumns();
                        final int numberOfIcons = asContextualItemSelectedByUserEvent.selectedGridItemInfo.getTotalNumberOfItems();
                        final int pageIndex = asContextualItemSelectedByUserEvent.popupCreationContext.popupStateHolder.pageIndex;
                        final int totalPages = asContextualItemSelectedByUserEvent.popupCreationContext.popupStateHolder.totalPages;
                        final HashSet<AssetType> availableAssetTypes = asContextualItemSelectedByUserEvent.popupCreationContext.popupStateHolder.availableAssetTypes;
                        final HashSet<AssetType> seenAssetTypes = asContextualItemSelectedByUserEvent.popupCreationContext.popupStateHolder.seenAssetTypes;
                        Editable text = getText();
                        // Span start of the suggestion span, or -1 when the text is null;
                        // getSpanStart also gives -1 when the span is not attached to the text.
                        final int replacementMetadataStartIndex = text == null ? -1 : text.getSpanStart(suggestionSpan);
                        // Non-emoticon assets are added to recents and reported here at once;
                        // emoticons are reported inside the locked-icon callback further down.
                        if (assetInfo != null && assetInfo.getAssetType() != AssetType.Emoticons) {
                            TeltevikRecentIconsManager.addRecentIcon(assetInfo.getId());
                            AnalyticsReporter.reportContextualEvent(new ContextualEventData(PhrasesEventAction.selected,
                                    mMessageId, phrase, suggestionSpan.getInstanceGuid(), new TeltevikAssetInfoBase[]{assetInfo}, TeltevikStoreManager.isIconUnlocked(assetInfo.getId()), previousIcon,
                                    false, null, 0, null, 0, pageIndex, totalPages, selectedIndex, numberOfIcons,
                                    selectedRowIndex, selectedColumnIndex, selectedRowSize, selectedColumnSize, 0, null, null, new ImageSpanMetadata(assetInfo, selectionOrigin), replacementMetadataStartIndex, availableAssetTypes, seenAssetTypes));
                        }

                        // Dispatches on asset type: Giphy animations, emoticons and Foursquare
                        // places each have their own path, and other types only get the timing
                        // report.
                        if (assetInfo != null && assetInfo.getAssetType() == AssetType.Animations) {
                            if (assetInfo.getAssetProvider() == AssetProvider.Giphy) {
                                if (showIndicationForGifSelectionInEditText) {
                                    // Inserts a copy of the phrase after the original phrase and
                                    // covers the copy with the GIF, leaving the original phrase in
                                    // place.
                                    insetTextCoveredWithIconAfterPhrase(assetInfo, suggestionSpan, phrase, new ImageSpanMetadata(assetInfo, selectionOrigin));
                                } else {
                                    // Without the in-text indication, listeners receive the GIF's
                                    // JSON and size right away and nothing is inserted.
                                    for (onContentSelectedListener contentSelectedListener : mContentSelectedListeners) {
                                        contentSelectedListener.onGiphySelected(generateGiphySelectedData(assetInfo));
                                    }
                                }
                                GoogleAnalyticsReporter.reportEvent(Verbosity.Info,
                                        "Picked Animated Gif-" + selectionOrigin,
                                        phrase.getPhraseSubPhraseString(),
                                        assetInfo.getId().id,
                                        0);
                            } else {
                                // Animations from any other provider are only logged and nothing
                                // is inserted.
                                Log.w(true, TAG, "User selected animated Gif with provider which is not Giphy: " + assetInfo.getAssetProvider());
                            }
                        } else if (assetInfo != null && assetInfo.getAssetType() == AssetType.Emoticons) {
                            // A one-element array, because the anonymous callback below can only
                            // assign to captured state through an object, not a local variable.
                            final String[] label = new String[]{"X_delete - "};
                            // Picking the revert id turns the previous icon back into its phrase
                            // text without restoring the suggestion span; this path needs a
                            // previous image span.
                            if (assetInfo.getId().equals(REVERT_TO_TEXT)) {
                                replaceImageWithItsText(previousImageSpan, suggestionSpan, false);
                                assert previousImageSpan != null;
                                label[0] += previousImageSpan.getIcon().getId().id;
                            } else if (popup != null) {
                                popup.handleLockedIconSelectedEvent(asContextualItemSelectedByUserEvent, new TeltevikAction<Boolean>() {
                                    @Override
                                    public void call(Boolean param) {
                                        onSuggestionSelected(assetInfo, previousImageSpan, suggestionSpan, selectionOrigin);
                                        label[0] = assetInfo.getId().id;
                                        TeltevikRecentIconsManager.addRecentIcon(assetInfo.getId());
                                        AnalyticsReporter.reportContextualEvent(new ContextualEventData(PhrasesEventAction.selected,
                                                mMessageId, phrase, suggestionSpan.getInstanceGuid(), new TeltevikAssetInfoBase[]{assetInfo}, TeltevikStoreManager.isIconUnlocked(assetInfo.getId()), previousIcon,
                                                false, null, 0, null, 0, pageIndex, totalPages, selectedIndex, numberOfIcons,
                                                selectedRowIndex, selectedColumnIndex, selectedRowSize, selectedColumnSize, 0, null, null, new ImageSpanMetadata(assetInfo, selectionOrigin), replacementMetadataStartIndex, availableAssetTypes, seenAssetTypes));
                                    }
                                });
                            }

                            // Reports the label as it stands at this point, together with the
                            // selection origin.
                            GoogleAnalyticsReporter.reportEvent(Verbosity.Info,
                                    "Picked Icon-" + selectionOrigin,
                                    phrase.getPhraseSubPhraseString(),
                                    label[0],
                                    0);
                            // When the pick replaced an existing icon, an extra event records the
                            // old icon id and the new label.
                            if (previousImageSpan != null) {
                                GoogleAnalyticsReporter.reportEvent(Verbosity.Info,
                                        "Switched Icon",
                                        phrase.getPhraseSubPhraseString(),
                                        previousImageSpan.getIcon().getId() + " - " + label[0],
                                        0);
                            }

                            mActiveMarkerSpan = null;

                        } else if (assetInfo != null && assetInfo.getAssetType() == AssetType.Places) {
                            // Places are inserted like GIFs, as a copy of the phrase after the
                            // original, but only when the provider is Foursquare.
                            if (assetInfo.getAssetProvider() == AssetProvider.Foursquare) {
                                insetTextCoveredWithIconAfterPhrase(assetInfo, suggestionSpan, phrase, new ImageSpanMetadata(assetInfo, selectionOrigin));
                                GoogleAnalyticsReporter.reportEvent(Verbosity.Info,
                                        "Picked Place-" + selectionOrigin,
                                        phrase.getPhraseSubPhraseString(),
                                        assetInfo.getId().id,
                                        0);
                            } else {
                                Log.w(true, TAG, "User selected place with provider which is not Foursquare: " + assetInfo.getAssetProvider());
                            }
                        }
                        // Time from popup creation to this pick, measured from the start time
                        // stored in the creation context.
                        AnalyticsReporter.ReportTiming(Verbosity.Info, asContextualItemSelectedByUserEvent.popupCreationContext.startTimeUserInPopup, "User Action", "Time To Select Icon", phrase.getPhraseSubPhraseString(), TAG, "The phrase");

                        // Cleared for every handled selection, so the next displaySuggestions call
                        // finds no marker to unselect.
                        mActiveMarkerSpan = null;
                    }
                } catch (Exception e) {
                    Log.e(true, TAG, "on selected contextual content by user exception", e);
                } finally {
                    // Runs even after an exception or a non-selection event, so no popup stays
                    // open once an event has passed through here.
                    ContextualPopup.dismissAllOpenPopups();
                }
            }
        });
    }

    /**
     * The asset must be an TeltevikAnimatedAssetInfo, or the cast throws. The size is the byte
     * length of the cached low-quality GIF, or 220000 when nothing byte-array-shaped is cached.
     */
    final onContentSelectedListener.GiphySelectedData generateGiphySelectedData(TeltevikAssetInfoBase assetInfo) {
        final JSONObject giphyJSONData = ((TeltevikAnimatedAssetInfo) assetInfo).getJson();
        // Reads the image loader's cache with the low-quality GIF url, the cache size limits
        // derived from 100, and the asset id as the key.
        final Object giphyByteArrayInObject = Volley.getImageLoader().getCached(
                ((TeltevikAnimatedAssetInfo) assetInfo).getLowQualityAnimatedGifUrl(),
                assetInfo.getMaxWidthForImageCache(100),
                assetInfo.getMaxHeightForImageCache(100),
                assetInfo.getId().id);
        // The instanceof test also rejects null. For example, a cached 150000-byte array gives a
        // size of 150000.
        final int size = giphyByteArrayInObject != null && giphyByteArrayInObject instanceof byte[] ? ((byte[]) giphyByteArrayInObject).length
                : 220000;
        final onContentSelectedListener.GiphySelectedData data = new onContentSelectedListener.GiphySelectedData(giphyJSONData, size);
        return data;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Defaults to true, so if the common part throws, the menu item counts as handled after
        // the error is logged.
        boolean result = true;
        try {
            result = mTeltevikEditTextAndTextViewerCommonPart.onTextContextMenuItem(id);
        } catch (Throwable e) {
            Log.e(true, TAG, "Caught Exception onTextContextMenuItem. id is: " + id, e);
        }
        return result;
    }

    /**
     * The flag applies to the whole view, not just this listener; the last registration decides it
     * for all listeners.
     */
    public void registerContentSelectedListener(onContentSelectedListener replaceListener, boolean showIndicationForGifSelectionInEditText) {
        this.showIndicationForGifSelectionInEditText = showIndicationForGifSelectionInEditText;
        mContentSelectedListeners.add(replaceListener);
    }

    /**
     * Removing a listener that was never registered changes nothing.
     */
    public void unregisterContentSelectedListener(onContentSelectedListener replaceListener) {
        mContentSelectedListeners.remove(replaceListener);
    }

    @Override
    public boolean dispatchKeyEventPreIme(@NonNull KeyEvent event) {
        // Defaults to true, so a key event whose handling throws is treated as consumed.
        boolean result = true;
        try {
            result = mTeltevikEditTextAndTextViewerCommonPart.dispatchKeyEventPreIme(event);
        } catch (Throwable e) {
            Log.e(true, TAG, "Caught Exception in dispatchKeyEventPreIme. Event is: " + event, e);
        }

        return result;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Defaults to true, so a touch whose handling throws is treated as consumed.
        boolean result = true;
        try {
            result = mTeltevikEditTextAndTextViewerCommonPart.onTouchEvent(event);
        } catch (Throwable e) {
            Log.e(true, TAG, "Caught excedption in onTouchEvent. Event is: " + event, e);
        }

        return result;
    }

    @Override
    public void displaySuggestions(final TeltevikSuggestionSpan span, final IconSelectionOrigin origin) {
        // In landscape no popup is built; only the static flag is set, and the next portrait call
        // delays its popup.
        if (TeltevikStatics.getApplicationContext().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            ignoredDueToLandscape = true;
        } else {
            long startTime = System.currentTimeMillis();
            final Phrase phrase = span.phrase;
            Spannable text = getText();
            // Held in an array so Utils.setMaxMinStartEnd can rewrite both values in place before
            // they are read as start and end.
            int[] marginins = new int[]{text.getSpanStart(span), text.getSpanEnd(span)};
            Utils.setMaxMinStartEnd(marginins);

            int start = marginins[0];
            int end = marginins[1];

            ITeltevikReplacementSpan[] replacementMetadataSpans = getText().getSpans(start, end, ITeltevikReplacementSpan.class);
            // The first replacement span in the phrase range is taken as the icon now covering the
            // phrase, or null if there is none.
            ITeltevikReplacementSpan previousImageSpan = replacementMetadataSpans.length > 0 ? replacementMetadataSpans[0] : null;
            // Any open popup is closed before the new one is created, so at most one popup from
            // this path is showing at a time.
            ContextualPopup.dismissAllOpenPopups();
            // The creation context records the current time, and later timing reports measure from
            // it.
            final ContextualPopupCreationContext context = new ContextualPopupCreationContext(phrase, span, previousImageSpan, origin, System.currentTimeMillis(), mMessageId, this);
            popup = new ContextualPopup(getContext(), context);
            //remember when a touch outside the popup dismissed it
            popup.addTouchInterceptor(new OnTouchListener() {
                @Override
				public boolean onTouch(View v, MotionEvent event) {
                    // Returning false leaves the touch to normal popup handling; an outside touch
                    // only stamps its time on the span.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        span.setDismissEventTime(event.getEventTime());
                    }
                    return false;
                }
            });
            TeltevikNonSelectedWordMarkerSpan[] markerSpans = getText().getSpans(start, end, TeltevikNonSelectedWordMarkerSpan.class);
            TeltevikNonSelectedWordMarkerSpan markerSpan = null;
            // Each marker span in the range is marked selected, and markerSpan ends as the last
            // one found, or null if the range has none.
            for (final TeltevikNonSelectedWordMarkerSpan wordMarkerSpan : markerSpans) {
                markerSpan = wordMarkerSpan;
                wordMarkerSpan.setSelected(TeltevikEditText.this, true);
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        // On dismiss, the active marker is cleared, time spent in the popup is
                        // reported, and the selected span, if any, is unselected.
                        mActiveMarkerSpan = null;
                        AnalyticsReporter.ReportTiming(Verbosity.Info, context.startTimeUserInPopup, "User Action", "Time user spent in popup-" + origin, "0", TAG, "");
                        TeltevikSelectedWordMarkerSpan selectedSpan = wordMarkerSpan.getSelectedSpan();
                        if (selectedSpan != null) {
                            selectedSpan.setSelected(TeltevikEditText.this, false);
                        }
                    }
                });
            }
            // The marker from the previous popup is unselected before the new one becomes active.
            if (mActiveMarkerSpan != null) {
                mActiveMarkerSpan.setSelected(TeltevikEditText.this, false);
            }
            mActiveMarkerSpan = markerSpan;
            // For example, a call in landscape sets the flag; after rotating, the next call shows
            // its popup 250 ms later and clears the flag, while later calls show at once.
            if (ignoredDueToLandscape) {
                ignoredDueToLandscape = false;

                //a previous request was skipped in landscape, so show the popup after a short delay
                final ContextualPopup popup2 = popup;
                this.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        popup2.show(TeltevikEditText.this);
                    }
                }, 250);


            } else {
                popup.show(TeltevikEditText.this);
            }
            // Only manual taps count as a tapped event; other origins open the popup without this
            // report.
            if (origin == IconSelectionOrigin.ContextualManual) {
                GoogleAnalyticsReporter.reportEvent(Verbosity.Info,
                        "Display Suggestions-" + origin,
                        phrase.getPhraseSubPhraseString(),
                        "",
                        0);
                AnalyticsReporter.reportContextualEvent(new ContextualEventData(PhrasesEventAction.tapped,
                        mMessageId, phrase, span.getInstanceGuid(), new TeltevikAssetInfoBase[]{}, false, previousImageSpan == null ? null : previousImageSpan.getIcon(),
                        false, null, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, null, null, null, start, context.popupStateHolder.availableAssetTypes, context.popupStateHolder.seenAssetTypes));
            }
            // Verbose performance timing of building and showing the popup, measured from the
            // start of this branch.
            AnalyticsReporter.ReportTiming(Verbosity.Verbose, startTime, "Performance", "Display Suggestions Popup", "", TAG, "");
        }
    }

    /**
     * Uses the first emoticon in the phrase's list, with no previous image span; if the list is
     * null or empty it logs the current emoticon keyword version and changes nothing.
     */
    void replaceSuggestionWithIcon(final TeltevikSuggestionSpan span, IconSelectionOrigin origin) {
        final Phrase phrase = span.phrase;
        final List<TeltevikAssetInfoBase> assetsByType = phrase.getAssetInfoByType(AssetType.Emoticons);
        if (assetsByType == null || assetsByType.isEmpty()) {
            Log.w(true, TAG, "No icons for phrase: " + phrase + " . Keywords version is: " +
                    AssetVersionRepository.getInstance().getVersion(AssetType.Emoticons, InMemoryDbMetaDataHolder.concatinatedAssetsVersions));
        } else {
            onSuggestionSelected(assetsByType.get(0), null, span, origin);
        }
    }

    /**
     * Removes the Teltevik text watcher so these edits are not seen as user typing. It is added
     * back whether or not the span was found in the text.
     */
    private void replaceWithIcon(TeltevikAssetInfoBase assetInfo, ITeltevikReplacementSpan previousImageSpan, TeltevikSuggestionSpan suggestionSpan, ImageSpanMetadata imageSpanMetadata, boolean removeSuggestionSpan) {
        // A null span is logged and the method returns before touching the text watcher.
        if (suggestionSpan == null) {
            Log.e(true, TAG, "SuggestionSpan is null");
        } else {
            mTeltevikEditTextAndTextViewerCommonPart.removeTheTeltevikTextWatcher();

            // The previous icon goes back to text with its suggestion span restored, so the span
            // positions read next cover the phrase text.
            if (previousImageSpan != null) {
                replaceImageWithItsText(previousImageSpan, suggestionSpan, true);
            }
            final int spanStart = getText().getSpanStart(suggestionSpan);
            final int spanEnd = getText().getSpanEnd(suggestionSpan);
            final int originalSpanLength;
            // A negative start means the span is not attached to the text; the watcher is put back
            // and the text is left as it is.
            if (spanStart < 0) {
                Log.w(true, TAG, "Suggestion span is not in text. Text is: " + getText().toString());
                mTeltevikEditTextAndTextViewerCommonPart.addTheTeltevikTextWatcher();
            } else {
                // The selection is saved before the edit so it can be mapped onto the shorter text
                // afterwards.
                int selectionStart = getSelectionStart();
                int selectionEnd = getSelectionEnd();


                // When true, the span is removed and the icon inserted at the old start (the
                // insert methods pass newly made spans); when false, the converter replaces using
                // the span and keeps it.
                if (removeSuggestionSpan) {
                    getText().removeSpan(suggestionSpan);
                    TeltevikIconConverter.insertTeltevikIconToText(
                            getContext(), getText(), assetInfo, spanStart, suggestionSpan.phrase, this, null, imageSpanMetadata, false, false, false);
                } else {
                    TeltevikIconConverter.insertTeltevikIconToText(getContext(), getText(), suggestionSpan, assetInfo, imageSpanMetadata, false);
                }
                // Length of the replaced phrase text, compared below with the length of the icon's
                // replacement unicode.
                originalSpanLength = spanEnd - spanStart;
                //this method call will trigger the text changed event
                setText(getText());

                //the selection overlapped the replaced text, so put the cursor after it
                if (selectionStart < spanEnd && selectionEnd > spanStart) {
                    // For example, a span at 10 to 15 with a two-character replacement puts the
                    // cursor at 15 - (5 - 2) = 12.
                    setSelection(spanEnd - (originalSpanLength - assetInfo.getUnicodeToReplaceText().length()));
                } else {
                    // Positions at or after the span end shift back by the length difference; for
                    // example, with the same span a cursor at 20 moves to 17.
                    if (selectionEnd >= spanEnd) {
                        selectionEnd -= (originalSpanLength - assetInfo.getUnicodeToReplaceText().length()); //need to move back
                    }

                    if (selectionStart >= spanEnd) {
                        selectionStart -= (originalSpanLength - assetInfo.getUnicodeToReplaceText().length()); //need to move back
                    }
                    setSelection(selectionStart, selectionEnd);
                }

                // When the cursor sits at the end of the text right after the icon, a space is
                // appended and the cursor placed after it.
                if (getText().length() == selectionStart && selectionStart == spanEnd - (originalSpanLength - assetInfo.getUnicodeToReplaceText().length())) {
                    getText().append(" ");
                    setSelection(selectionStart + 1);
                }

                // The watcher is put back only after the icon, the selection and any appended
                // space are in place.
                mTeltevikEditTextAndTextViewerCommonPart.addTheTeltevikTextWatcher();
            }
        }
    }

    @Override
    public InputConnection onCreateInputConnection(@NonNull EditorInfo outAttrs) {
        // When the private config forces it, extract-UI is turned off for the IME, and
        // setImeOptions keeps the flag for later connections too.
        if (TeltevikPrivateConfig.getInstance().isImeFlagNoExtractUiForced) {
            outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
            setImeOptions(outAttrs.imeOptions);
        }
        return super.onCreateInputConnection(outAttrs);
    }

    final void onSuggestionSelected(final TeltevikAssetInfoBase assetInfo, ITeltevikReplacementSpan previousImageSpan, final TeltevikSuggestionSpan suggestionSpan, final IconSelectionOrigin selectionOrigin) {
        // Always keeps the suggestion span over the inserted icon, so the phrase can be tapped
        // again later.
        replaceWithIcon(assetInfo, previousImageSpan, suggestionSpan, new ImageSpanMetadata(assetInfo, selectionOrigin), false);
    }

    final void replaceImageWithItsText(ITeltevikReplacementSpan replacedSpan, TeltevikSuggestionSpan suggestionSpan, boolean restoreSuggestionSpan) {
        Editable editableText = getText();
        // Bounds are read before the spans are removed, since a detached span no longer reports
        // positions.
        int start = editableText.getSpanStart(replacedSpan);
        int end = editableText.getSpanEnd(replacedSpan);
        editableText.removeSpan(replacedSpan);
        editableText.removeSpan(suggestionSpan);
        // Dynamic replacement spans also tell the common part they are removed.
        if (replacedSpan instanceof ITeltevikDynamicReplacementSpan) {
            mTeltevikEditTextAndTextViewerCommonPart.onRemoveDynamicImageSpan((ITeltevikDynamicReplacementSpan) replacedSpan);
        }
        final Phrase phrase = replacedSpan.getPhrase();

        // A case-insensitive match keeps the user's own casing; for example, an original "Pizza"
        // against a part "pizza" restores "Pizza".
        if (suggestionSpan.originalText.equalsIgnoreCase(phrase.getPartToReplace())) {
            editableText.replace(start, end, suggestionSpan.originalText);
        } else {
            editableText.replace(start, end, phrase.getPartToReplace());
        }
        // Reattaches the same suggestion span over the restored text, its length taken from the
        // phrase's part to replace.
        if (restoreSuggestionSpan) {
            editableText.setSpan(suggestionSpan, start, start + replacedSpan.getPhrase().getLengthOfPartToReplace(), Editable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    public void onSingleTap(MotionEvent event) {
        try {
            // -1 means the touch did not land on a text position, so nothing is clicked.
            int position = mTeltevikEditTextAndTextViewerCommonPart.getPositionOfTouchEventInText(event);
            Log.d(TAG, "pos of touch event in text: " + position);
            if (position != -1) {
                // Only the first suggestion span at the touched position receives the click.
                TeltevikSuggestionSpan[] spans = getText().getSpans(position,
                        position, TeltevikSuggestionSpan.class);
                if (spans.length != 0) {
                    // The event time is passed only for ACTION_DOWN; other actions pass -1.
                    long eventTime = -1;
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        eventTime = event.getEventTime();
                    }
                    spans[0].onClick(eventTime, getText());
                }
            }
        } catch (Throwable e) {
            Log.e(true, TAG, "Caught excedption in onSingleTap. Event is: " + event, e);
        }
    }

    /**
     * These callSuper methods run EditText's own behaviour, so the common part can reach it
     * without looping back into the overrides of this class.
     */
    @Override
    public boolean callSuperOnTextContextMenuItem(int arg0) {
        return super.onTextContextMenuItem(arg0);
    }

    @Override
    public boolean callSuperOnTouchEvent(MotionEvent arg0) {
        return super.onTouchEvent(arg0);
    }

    @Override
    public boolean callSuperDispatchKeyEventPreIme(KeyEvent arg0) {
        return super.dispatchKeyEventPreIme(arg0);
    }

    @Override
    public Editable getText() {
        // Every text read first makes sure Teltevik is initialized, except in layout preview.
        if (!isInEditMode()) {
            TeltevikStatics.makeSureTeltevikIsInitialized(false);
        }
        return super.getText();
    }

    /**
     * Sets the text straight through the superclass when teltevikSetText is true,
     * otherwise through this class's own setText processing.
     */
    @Override
    public void setText(CharSequence text, boolean teltevikSetText) {
        if (teltevikSetText) {
            // The super path skips decoding, the message id change and send detection done by the
            // other setText overload.
            super.setText(text, BufferType.EDITABLE);
        } else {
            setText(text, BufferType.EDITABLE);
        }
    }

    public String getOriginalText() {
        Editable editableText;
        try {
            editableText = getText();
        } catch (ClassCastException e) {
            editableText = Editable.Factory.getInstance()
                    .newEditable("");
            Log.v(TAG, "set text cast exception caught");
        }

        return Teltevik.getOriginalString(getContext(), editableText);
    }

    /**
     * Order of work: empty check, last-activity time, message counter, GIF indications, then
     * analytics for the message and each recognized phrase.
     */
    public void onSendingMessage() {
        Log.d(TAG, "On message sent called");
        Editable oldText;
        try {
            oldText = getText();
        } catch (ClassCastException e) {
            oldText = Editable.Factory.getInstance()
                    .newEditable("");
            Log.v(TAG, "cast exception caught in on send message");
        }
        // An empty message returns early, so nothing is counted or reported.
        if (TextUtils.isEmpty(oldText)) {
            Log.w(true, TAG, "onSendingMessage called when old text is null or empty");
            return;
        }

        TeltevikServiceUtils.setLastUserActivityTime(getContext(), System.currentTimeMillis());

        persistMessageCounter();

        // Listeners hear about GIFs here only in the in-text indication mode; in the other mode
        // they were told at pick time.
        if (showIndicationForGifSelectionInEditText) {
            sendIndicationOfSelectedAnimatedGifs();
        }

        // Custom dimension 4 carries the emoticon asset version looked up for "English".
        GoogleAnalyticsReporter.reportCustomDimention(4, AssetVersionRepository.getInstance().getVersion(AssetType.Emoticons, "English"));
        String originalString = getOriginalText();

        //report each sent message:
        GoogleAnalyticsReporter.reportEvent(Verbosity.Info, "Statistics", "Message Sent", originalString, originalString.length());
        AnalyticsReporter.reportMessageSentEvent(mMessageId, originalString);
        //report how often do we try to replace stuff with icons
        ArrayList<RecognizedPhrase> phrases = getRecognizedPhrases(true);
        // One-based position of each phrase in the list, passed into the events below.
        int i = 0;
        if (phrases != null && phrases.size() > 0) {
            for (RecognizedPhrase phrase : phrases) {
                i++;
                final Phrase originalPhrase = phrase.phrase;
                String iconId = "Not Replaced";
                // The label is "Not Replaced" for plain text, the icon id for an icon, prefixed
                // "From button: " or "From app: " by source, for example "From button: " plus the
                // id.
                if (phrase.isCoveredByImage()) {
                    iconId = phrase.icon.getId().id;
                    if (phrase.imageSpanMetadata.isFromTeltevikKeyboard()) {
                        iconId = "From button: " + iconId;
                    } else if (phrase.imageSpanMetadata.isFromUnknownKeyboard()) {
                        iconId = "From app: " + iconId;
                    }
                }
                if (originalPhrase == null) {
                    Log.e(true, TAG, "phrase is null");
                } else {
                    GoogleAnalyticsReporter.reportEvent(Verbosity.Info, "Sent Phrase Statistics", originalPhrase.getPhraseSubPhraseString(), iconId, 0);
                    // Phrases left as text and icons from contextual replacement are reported as
                    // suggested.
                    if (!phrase.isCoveredByImage() || phrase.imageSpanMetadata.isFromContextualReplacement()) {
                        AnalyticsReporter.reportContextualEvent(new ContextualEventData(PhrasesEventAction.suggested, mMessageId, originalPhrase, phrase.suggestionSpanInstanceId, null, false, null,
                                false, null, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, i, null, null, phrase.imageSpanMetadata, phrase.getStartIndex(), phrase.availableAssetTypes, phrase.seenAssetTypes));
                    }
                    if (phrase.isCoveredByImage()) {
                        // Icons picked through Teltevik are reported as sent, keyboard picks
                        // through the on-demand event with the icon family; other icons through a
                        // separate report with start index plus one.
                        if (phrase.imageSpanMetadata.wasSelectedThroughTeltevik()) {
                            if (phrase.imageSpanMetadata.isFromTeltevikKeyboard()) {
                                AnalyticsReporter.reportOnDemandIconSentEvent(
                                        new ContextualEventData(PhrasesEventAction.sent, mMessageId, originalPhrase, phrase.suggestionSpanInstanceId, new TeltevikAssetInfoBase[]{phrase.icon},
                                                TeltevikStoreManager.isIconUnlocked(phrase.icon.getId()), null, false, null, 0, phrase.icon.getFamily(), 0, 0, 0, 0, 0, 0, 0, 0, 0, i, null, null, phrase.imageSpanMetadata, phrase.getStartIndex(), phrase.availableAssetTypes, phrase.seenAssetTypes));
                            } else {
                                AnalyticsReporter.reportContextualEvent(new ContextualEventData(PhrasesEventAction.sent, mMessageId, originalPhrase, phrase.suggestionSpanInstanceId, new TeltevikAssetInfoBase[]{phrase.icon},
                                        TeltevikStoreManager.isIconUnlocked(phrase.icon.getId()), null, false, null, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, i, null, null, phrase.imageSpanMetadata, phrase.getStartIndex(), phrase.availableAssetTypes, phrase.seenAssetTypes));
                            }
                        } else {
                            Log.d(TAG, "Reporting icon from non Teltevik keyboard/paste/unknown source");
                            AnalyticsReporter.reportIconNotSelectedThroughTeltevikSent(phrase.icon, phrase.getStartIndex() + 1, mMessageId, phrase.imageSpanMetadata);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads, increments and saves the counter kept under the AppRateDialog key; with no stored
     * value the first send saves 1.
     */
    private void persistMessageCounter() {
        TeltevikSharedPreferenceStorage storage = TeltevikSharedPreferenceStorage.getInstance();
        int currentSentMessagesCounter = storage.getInt(AppRateDialog.SENT_MESSAGES_COUNTER_KEY, 0);
        int newSentMessagesCounter = ++currentSentMessagesCounter;
        storage.save(AppRateDialog.SENT_MESSAGES_COUNTER_KEY, newSentMessagesCounter);
    }

    /**
     * Scans every replacement span in the text; each Giphy icon is sent to every listener, so two
     * GIFs and two listeners give four calls.
     */
    private void sendIndicationOfSelectedAnimatedGifs() {
        final Editable text = getText();
        if (text != null) {
            final ITeltevikReplacementSpan[] spans = text.getSpans(0, text.length(), ITeltevikReplacementSpan.class);
            if (spans != null && spans.length != 0) {
                for (ITeltevikReplacementSpan span : spans) {
                    final TeltevikAssetInfoBase icon = span.getIcon();
                    if (icon != null) {
                        if (icon.getAssetProvider() == AssetProvider.Giphy) {
                            for (onContentSelectedListener listener : mContentSelectedListeners) {
                                listener.onGiphySelected(generateGiphySelectedData(icon));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Routes every text change through Teltevik processing. A null text becomes an empty string.
     * Every Throwable is caught and logged, so this method never throws to the caller. If a
     * failure happens before super.setText is reached, the shown text stays as it was.
     */
    @Override
    public void setText(final CharSequence text, final BufferType type) {
        Log.d(TAG, "setText Start");
        // Layout preview sets the text directly, without initialization or decoding.
        if (isInEditMode()) {
            super.setText(text, type);
        } else {
            TeltevikStatics.makeSureTeltevikIsInitialized(false);
            CharSequence textToSet = text;
            try {
                if (textToSet == null) {
                    textToSet = "";
                }

                Editable oldText;
                try {
                    oldText = getText();
                } catch (ClassCastException e) {
                    oldText = Editable.Factory.getInstance().newEditable("");
                    Log.v(TAG, "set text cast exception caught");
                }

                // Clearing is taken as a send: an empty new text, a different object, a non-empty
                // old text and an app not calling onSendingMessage itself. It runs before the text
                // is replaced, so it reads the old message.
                if (textToSet.length() == 0 && oldText != textToSet && oldText.length() > 0 && !TeltevikPrivateConfig.getInstance().appIsCallingOnSendingMessage) {
                    onSendingMessage();
                }

                // The comparison is by identity: passing the current Editable keeps the message
                // id, while equal text in a new object gets a new one.
                if (oldText != textToSet) {
                    Log.i(TAG, "Setting a new text");
                    mMessageId = UUID.randomUUID();
                } else {
                    Log.i(TAG, "Setting the same text");
                }

                try {
                    // The decoder works on a new Editable built from the input, and that copy is
                    // what gets set.
                    if (mTeltevikEditTextAndTextViewerCommonPart != null && textToSet != oldText) {
                        Editable editableText = Editable.Factory.getInstance().newEditable(textToSet);
                        // Empty text skips decoding.
                        if (editableText.length() > 0) {
                            Log.d(TAG, "Start decode");
                            TeltevikIconConverter.decodeMessage(getContext(), editableText, TeltevikEditText.this, null,
                                    mTeltevikEditTextAndTextViewerCommonPart, null, false, false, false, false);
                            Log.d(TAG, "End decode");
                        }
                        textToSet = editableText;
                    }
                    Log.d(TAG, "superSetText Start");
                    super.setText(textToSet, type);
                    Log.d(TAG, "superSetText End");
                    if (mTeltevikEditTextAndTextViewerCommonPart != null) {
                        // The common part is told about the new and old text only after EditText
                        // holds the new text.
                        mTeltevikEditTextAndTextViewerCommonPart.onSetText(textToSet, oldText);
                    }
                } catch (IndexOutOfBoundsException e) {
                    Log.e(true, TAG, "Caught IndexOutOfBoundsException in setText. Text is: "
                            + textToSet + " . Type is: " + type.toString(), e);
                }
                Log.d(TAG, "setText End");
            } catch (Throwable e) {
                Log.e(true, TAG, "Caught excedption in setText. Text is: " + textToSet, e);
            }
        }
    }

    /**
     * Two passes: each suggestion span becomes a phrase, then icons with no suggestion span of the
     * same bounds are added. Empty or null text gives an empty list, not null.
     */
    public ArrayList<RecognizedPhrase> getRecognizedPhrases(boolean includeCoveredByImage) {
        Editable text = getText();
        ArrayList<RecognizedPhrase> phrases = new ArrayList<RecognizedPhrase>();
        if (text != null && text.length() > 0) {
            TeltevikSuggestionSpan[] suggestionSpans = text.getSpans(0, text.length(), TeltevikSuggestionSpan.class);
            if (suggestionSpans != null && suggestionSpans.length > 0) {
                for (TeltevikSuggestionSpan span : suggestionSpans) {
                    int start = text.getSpanStart(span);
                    int end = text.getSpanEnd(span);
                    // First-pass phrases take their bounds, asset types and instance id from the
                    // suggestion span.
                    RecognizedPhrase phrase = new RecognizedPhrase(span.phrase);
                    phrase.setStartIndex(start);
                    phrase.setEndIndex(end);
                    phrase.availableAssetTypes.addAll(span.availableAssetTypes);
                    phrase.seenAssetTypes.addAll(span.seenAssetTypes);
                    phrase.setSuggestionSpanInstanceId(span.getInstanceGuid());
                    ITeltevikReplacementSpan[] replacementMetadataSpans = text.getSpans(start, end, ITeltevikReplacementSpan.class);
                    if (replacementMetadataSpans != null && replacementMetadataSpans.length > 0) {
                        for (ITeltevikReplacementSpan replacementSpan : replacementMetadataSpans) {
                            int replacementSpanStart = text.getSpanStart(replacementSpan);
                            int replacementSpanEnd = text.getSpanEnd(replacementSpan);
                            // An icon is attached only from a replacement span with exactly the
                            // same bounds as the suggestion span.
                            if (replacementSpanStart == start && replacementSpanEnd == end) {
                                phrase.icon = replacementSpan.getIcon();
                                phrase.imageSpanMetadata = replacementSpan.getImageSpanMetadata();
                            }
                        }
                    }
                    // Icon-covered phrases are kept only when the caller asks for them.
                    if (!phrase.isCoveredByImage() || includeCoveredByImage) {
                        phrases.add(phrase);
                    }
                }
            }
            //now find icons which aren't wrapped with a matching suggestion span:

            ITeltevikReplacementSpan[] replacementMetadataSpans = text.getSpans(0, text.length(), ITeltevikReplacementSpan.class);
            if (replacementMetadataSpans != null && replacementMetadataSpans.length > 0) {
                for (ITeltevikReplacementSpan replacementSpan : replacementMetadataSpans) {
                    int replacementSpanStart = text.getSpanStart(replacementSpan);
                    int replacementSpanEnd = text.getSpanEnd(replacementSpan);

                    RecognizedPhrase phrase = new RecognizedPhrase(replacementSpan.getPhrase());
                    phrase.setStartIndex(replacementSpanStart);
                    phrase.setEndIndex(replacementSpanEnd);

                    TeltevikSuggestionSpan[] replacementSuggestionSpans = text.getSpans(replacementSpanStart, replacementSpanEnd, TeltevikSuggestionSpan.class);

                    boolean foundMatchingSuggestionSpan = false;
                    if (replacementSuggestionSpans != null && replacementSuggestionSpans.length > 0) {
                        for (TeltevikSuggestionSpan suggestionSpan : replacementSuggestionSpans) {
                            int suggestionSpanStart = text.getSpanStart(suggestionSpan);
                            int suggestionSpanEnd = text.getSpanEnd(suggestionSpan);

                            // A suggestion span with the same bounds means the icon was already
                            // counted in the first pass, so its phrase is not added again.
                            if (suggestionSpanStart == replacementSpanStart && suggestionSpanEnd == replacementSpanEnd) {
                                foundMatchingSuggestionSpan = true;
                                phrase.setSuggestionSpanInstanceId(suggestionSpan.getInstanceGuid());
                                break;
                            }
                        }
                    }
                    // Second-pass phrases take their indices from the replacement span. This
                    // branch reads imageSpanMetadata without a null check.
                    if (!foundMatchingSuggestionSpan) {
                        phrase.icon = replacementSpan.getIcon();
                        phrase.imageSpanMetadata = replacementSpan.getImageSpanMetadata();
                        if (includeCoveredByImage) {
                            phrases.add(phrase);
                        }
                        Log.d(TAG, "Found icon from app");
                        if (!phrase.imageSpanMetadata.isFromUnknownKeyboard() && !phrase.imageSpanMetadata.isIconSentSeperatelyFromText()) {
                            Log.w(false, TAG, "Found icon whitout suggestion span which is not from the app");
                        }
                    }
                }
            }
        }
        return phrases;
    }

    @Override
    public void setSelection(final int start, final int end) {
        try {
            // Delegated; the common part can reach EditText's own selection through
            // callSuperSetSelection. A failure is logged and the selection stays as it was.
            mTeltevikEditTextAndTextViewerCommonPart.setSelection(start, end);
        } catch (Throwable e) {
            Log.e(true, TAG, "Caught excedption in setSelection. Start is: " + start + ". stop is: " + end, e);
        }
    }

    @Override
    public void setSelection(int index) {
        try {
            // This overload checks for a null common part, so in layout preview it does nothing.
            if (mTeltevikEditTextAndTextViewerCommonPart != null) {
                mTeltevikEditTextAndTextViewerCommonPart.setSelection(index);
            }
        } catch (Throwable e) {
            Log.e(true, TAG, "Caught excedption in setSelection. index is: " + index, e);
        }
    }

    @Override
    public void extendSelection(int index) {
        try {
            mTeltevikEditTextAndTextViewerCommonPart.extendSelection(index);
        } catch (Throwable e) {
            Log.e(true, TAG, "Caught excedption in extendSelection. index is: " + index, e);
        }
    }

    @Override
    public void selectAll() {
        try {
            mTeltevikEditTextAndTextViewerCommonPart.selectAll();
        } catch (Throwable e) {
            Log.e(true, TAG, "Caught excedption in selectAll", e);
        }
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        // Without the common part, listeners go straight to EditText; otherwise the common part
        // manages them.
        if (isInEditMode() || mTeltevikEditTextAndTextViewerCommonPart == null) {
            Log.w(false, TAG, "not removing text change listeners through teltevik since mTeltevikEditTextAndTextViewerCommonPart is null");
            super.removeTextChangedListener(watcher);
        } else {
            mTeltevikEditTextAndTextViewerCommonPart.removeTextChangedListener(watcher);
        }
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // Without the common part, listeners go straight to EditText; otherwise the common part
        // manages them.
        if (isInEditMode() || mTeltevikEditTextAndTextViewerCommonPart == null) {
            Log.w(false, TAG, "not adding text change listeners through teltevik since mTeltevikEditTextAndTextViewerCommonPart is null");
            super.addTextChangedListener(watcher);
        } else {
            mTeltevikEditTextAndTextViewerCommonPart.addTextChangedListener(watcher);
        }
    }

    @Override
    public void callSuperSetSelection(int start, int stop) {
        super.setSelection(start, stop);
    }

    @Override
    public void callSuperSetSelection(int index) {
        super.setSelection(index);
    }

    @Override
    public void callSuperExtendSelection(int index) {
        super.extendSelection(index);
    }

    @Override
    public void callSuperSelectAll() {
        super.selectAll();
    }

    @Override
    public void callSuperRemoveTextChangedListener(TextWatcher watcher) {
        super.removeTextChangedListener(watcher);
    }

    @Override
    public void callSuperAddTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Unregistering first keeps repeated attaches from leaving the same callback registered
        // twice.
        if (mGoingToBackgroundDetector != null) {
            getContext().unregisterComponentCallbacks(mGoingToBackgroundDetector);
            getContext().registerComponentCallbacks(mGoingToBackgroundDetector);
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDetachedFromWindow() {
        // The background callback is removed and the common part notified before EditText's own
        // detach work.
        if (mGoingToBackgroundDetector != null) {
            getContext().unregisterComponentCallbacks(mGoingToBackgroundDetector);
        }
        if (mTeltevikEditTextAndTextViewerCommonPart != null) {
            mTeltevikEditTextAndTextViewerCommonPart.onDetachFromWindow();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The common part is told after EditText has laid out, so layout positions are already
        // current.
        if (mTeltevikEditTextAndTextViewerCommonPart != null) {
            mTeltevikEditTextAndTextViewerCommonPart.onLayoutCalled();
        }
    }


    /**
     * Delegates to the common part for the screen point of a text position.
     */
    Point getPointOfPositionInText(int currentPosition, boolean previous) {
        return mTeltevikEditTextAndTextViewerCommonPart.getPointOfPositionInText(currentPosition, previous);
    }

    /**
     * Inserts a copy of the phrase name after the phrase, puts a suggestion span on its part to
     * replace and covers that span with the icon, keeping the original phrase as text.
     */
    public void insetTextCoveredWithIconAfterPhrase(final TeltevikAssetInfoBase assetInfo, final TeltevikSuggestionSpan spawninSpan, final Phrase phrase, final ImageSpanMetadata imageSpanMetadata) {
        Editable editableMessage = getText();
        if (editableMessage != null) {
            int selectionStart = getSelectionStart();
            int selectionEnd = getSelectionEnd();
            int end = editableMessage.getSpanEnd(spawninSpan);
            if (end < 0) {
                Log.e(true, TAG, "SuggestionSpan not in Text, so not adding icon. Is Null: " + (spawninSpan == null) + ". Text: " + editableMessage.toString());
            } else {

                // Moves the insertion point from the end of the replaced part to the end of the
                // whole phrase.
                end += phrase.getMarginBetweenEndOfPartToReplaceToPhraseEnd();

                mTeltevikEditTextAndTextViewerCommonPart.removeTheTeltevikTextWatcher();
                // Two spaces by default; one when a space already follows. With end at the text's
                // end, "  " goes in and the name lands between the two spaces.
                String extraSpaceOrSpaces = "  ";
                try {
                    String nextChar = end == editableMessage.length() ? null : editableMessage.subSequence(end, end + 1).toString();
                    if (nextChar != null && nextChar.equals(" ")) {
                        extraSpaceOrSpaces = " ";
                    }
                } catch (Throwable e) {
                    Log.e(true, TAG, "Could not add spaces to make room for icon.", e);
                }
                editableMessage.insert(end, extraSpaceOrSpaces);
                String suggestionSpacePart = phrase.getName();
                getText().insert(end + 1, suggestionSpacePart);

                //move selection accordingly
                int diff = extraSpaceOrSpaces.length() + suggestionSpacePart.length();
                // A selection wholly after the point shifts by diff; one that straddles it only
                // extends its end; one before it stays put.
                if (selectionStart >= end) {
                    setSelection(selectionStart + diff, selectionEnd + diff);
                } else if (selectionEnd >= end) {
                    setSelection(selectionStart, selectionEnd + diff);
                }

                // The new span starts one past the point, after the first inserted space, plus the
                // offset of the part inside the phrase.
                int suggestionSpanStart = end + 1 + phrase.getIndexOfPartToReplaceInPhrase();
                TeltevikSuggestionSpan suggestionSpan = new TeltevikSuggestionSpan(phrase, TeltevikEditText.this, phrase.getPartToReplace());
                // Links the new span back to the suggestion span of the phrase that produced it.
                suggestionSpan.spawninSpan = spawninSpan;
                getText().setSpan(suggestionSpan, suggestionSpanStart, suggestionSpanStart + phrase.getPartToReplace().length(), Editable.SPAN_EXCLUSIVE_EXCLUSIVE);
                replaceWithIcon(assetInfo, null, suggestionSpan, imageSpanMetadata, true);
                Log.d(TAG, "in insetTextCoveredWithIcon - adding back text changed listener..");
                mTeltevikEditTextAndTextViewerCommonPart.addTheTeltevikTextWatcher();
            }
        }
    }

    /**
     * Replaces the range with the phrase name, moves the cursor after it, adds a suggestion span
     * on its part to replace and covers that with the icon.
     */
    public void insetTextCoveredWithIcon(final TeltevikAssetInfoBase assetInfo, int selectionStart, int selectionEnd, final Phrase phrase, final ImageSpanMetadata imageSpanMetadata, boolean handleSuggestionSpan) {
        Log.d(TAG, "in insetTextCoveredWithIcon");
        mTeltevikEditTextAndTextViewerCommonPart.removeTheTeltevikTextWatcher();
        String suggestionSpacePart = phrase.getName();
        getText().replace(selectionStart, selectionEnd, suggestionSpacePart, 0, suggestionSpacePart.length());
        setSelection(selectionStart + suggestionSpacePart.length());

        int suggestionSpanStart = selectionStart + phrase.getIndexOfPartToReplaceInPhrase();
        TeltevikSuggestionSpan suggestionSpan = new TeltevikSuggestionSpan(phrase, TeltevikEditText.this, phrase.getPartToReplace());
        getText().setSpan(suggestionSpan, suggestionSpanStart, suggestionSpanStart + phrase.getPartToReplace().length(), Editable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // handleSuggestionSpan true keeps the new span and lets the converter replace through it;
        // false removes the span and inserts the icon at its start.
        replaceWithIcon(assetInfo, null, suggestionSpan, imageSpanMetadata, !handleSuggestionSpan);
        Log.d(TAG, "in insetTextCoveredWithIcon - adding back text changed listener..");
        mTeltevikEditTextAndTextViewerCommonPart.addTheTeltevikTextWatcher();
    }

    @Override
    public ITeltevikTextWatcher addTheTeltevikTextWatcher() {
        return mTeltevikEditTextAndTextViewerCommonPart.addTheTeltevikTextWatcher();
    }

    @Override
    public ITeltevikTextWatcher removeTheTeltevikTextWatcher() {
        return mTeltevikEditTextAndTextViewerCommonPart.removeTheTeltevikTextWatcher();
    }

    public UUID getMessageId() {
        return mMessageId;
    }

    /**
     * Returns the common part itself as the text container.
     */
    public ITeltevikTextContainer getTextContainer() {
        return mTeltevikEditTextAndTextViewerCommonPart;
    }

    /**
     * Inner class, so each instance is tied to a TeltevikEditText. Bounds come from the suggestion
     * span or, for icons without one, from the replacement span.
     */
    public class RecognizedPhrase {
        public Phrase phrase;
        public HashSet<AssetType> availableAssetTypes;
        public HashSet<AssetType> seenAssetTypes;
        /**
         * Null means the phrase is still plain text; isCoveredByImage tests only this field.
         */
        TeltevikAssetInfoBase icon;
        ImageSpanMetadata imageSpanMetadata;
        public UUID suggestionSpanInstanceId;
        private int startIndex;
        private int endIndex;

        RecognizedPhrase(Phrase phrase) {
            this.phrase = phrase;
            this.icon = null;
            this.imageSpanMetadata = null;
            availableAssetTypes = new HashSet<AssetType>();
            seenAssetTypes = new HashSet<AssetType>();
        }

        boolean isCoveredByImage() {
            return icon != null;
        }

        public void setStartIndex(int startIndex) {
            this.startIndex = startIndex;
        }

        public void setEndIndex(int endIndex) {
            this.endIndex = endIndex;
        }

        public int getEndIndex() {
            return endIndex;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public void setSuggestionSpanInstanceId(UUID id) {
            suggestionSpanInstanceId = id;
        }
    }

    /**
     * Giphy listeners get either per pick or at send time, depending on the indication flag set at
     * registration.
     */
    public interface onContentSelectedListener {
        public static class GiphySelectedData {
            public JSONObject jsonEntry;
            /**
             * Byte length of the cached low-quality GIF, or the fixed fallback from
             * generateGiphySelectedData.
             */
            public int size;

            public GiphySelectedData(JSONObject jsonEntry, int size) {
                this.jsonEntry = jsonEntry;
                this.size = size;
            }
        }

        /**
         * Called once per Giphy icon, at pick time without in-text indication, or for each GIF in
         * the text when a message is sent.
         */
        void onGiphySelected(GiphySelectedData data);

        void onGiphyRemoved(GiphySelectedData data);
    }
}
