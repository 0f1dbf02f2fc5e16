/*
 * Feeds a ViewPager with one card per contextual tab built by the suggestion popup model, followed
 * by a settings card as the final page, and also listens to that pager for selection and scroll
 * changes. Page changes, sliding-layer opens and closes, and first-card initialization all write
 * into the shared popup state holder in the creation context and report screen events to
 * analytics. Each report describes the screen being left, and only afterwards is the holder
 * rewritten for the screen being entered. The selection and scroll-state callbacks also drive the
 * page-type toasts, the per-card hint or wink animations, and the wink suppression flags kept in
 * shared preferences.
 */
package com.teltevik.contextual;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltevik.AssetType;
import com.teltevik.Log;
import com.teltevik.R;
import com.teltevik.Utils;
import com.teltevik.analytics.AnalyticsReporter;
import com.teltevik.analytics.GoogleAnalyticsReporter;
import com.teltevik.data.TeltevikAssetInfoBase;
import com.teltevik.data.TeltevikConfiguration.Verbosity;
import com.teltevik.data.TeltevikStatics;
import com.teltevik.quick.action.ContextualPopupCreationContext;
import com.teltevik.quick.action.ITeltevikPopupView;
import com.teltevik.quick.action.PhraseContextualContentViewProvider;
import com.teltevik.service.utils.TeltevikAction;
import com.teltevik.ui.views.TeltevikSlidingLayer;
import com.teltevik.ui.views.ContextualAssetView;
import com.teltevik.ui.views.ContextualSettingsView;

import java.util.ArrayList;
import java.util.List;

/**
 * Positions 0 to tabs-1 are asset cards and the position equal to the tab count is the settings
 * card, so the pager always has at least one page.
 */
public class ContextualPopupAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener, TeltevikAction<View> {

    private static final String TAG = "TeltevikContextualPopupAdapter";
    private final LayoutInflater inflater;
    private final ViewPager pager;
    private final ContextualPopupCreationContext creationContext;
    /**
     * Never null after construction, because a null tab list from the model builder is replaced by
     * an empty list.
     */
    List<PhraseContextualContentViewProvider> contextualTabs;
    /**
     * Indexed by page position and filled lazily in instantiateItem. destroyItem sets a slot back
     * to null, so deferred work must null-check a slot before using it.
     */
    final ContextualAssetView[] assetViews;

    /**
     * Position of the selected page, updated by onPageSelected. It equals the tab count while the
     * settings card is shown.
     */
    int currentPageIndex = 0;
    /**
     * Every asset card receives this one handler through initContent, so all cards report open and
     * close the same way.
     */
    TeltevikSlidingLayer.OnInteractListener slidingLayerInteractListener;
    /**
     * Page selected before the latest onPageSelected call; flushPopupScreenEvent reports against
     * it.
     */
    private int oldPos = 0;
    // True if we should report the reveal less event
    boolean shouldReportRevealLess = true;

    private final float cardElevationInPixels;
    private final float cardRevealWidthInPixels;
    private final float cardRightMarginInPixels;
    private final float cardCornerRadius;
    final Toast pagingToast;
    private final ImageView pagingToastImageView;
    private final TextView pagingToastTextView;

    /**
     * Used by setToastOffset to place the toast its own height above a given y.
     */
    private final int toastHeight;


    public ContextualPopupAdapter(Context context,
                                  LayoutInflater inflater, ViewPager pager,
                                  ContextualPopupCreationContext creationContext) {
        this.inflater = inflater;
        this.pager = pager;
        this.creationContext = creationContext;

        // The tab list from the model builder singleton determines the page count and the size of
        // assetViews.
        this.contextualTabs = SuggestionPopupModelBuilder.getInstance().build(creationContext, context).getTabs();
        if (this.contextualTabs == null) {
            this.contextualTabs = new ArrayList<PhraseContextualContentViewProvider>();
        }

        // Each tab's asset type is recorded both in the popup state and on the suggestion span, so
        // analytics sees every offered type before any page is shown.
        for (PhraseContextualContentViewProvider phraseContent : contextualTabs) {
            creationContext.popupStateHolder.availableAssetTypes.add(phraseContent.getAssetType());
            creationContext.suggestionSpan.availableAssetTypes.add(phraseContent.getAssetType());
        }

        Resources resources = context.getResources();
        this.cardElevationInPixels = resources.getDimension(R.dimen.teltevik_contextual_card_elevation);
        this.cardRevealWidthInPixels = resources.getDimension(R.dimen.teltevik_contextual_card_reveal_width);
        this.cardRightMarginInPixels = resources.getDimension(R.dimen.teltevik_contextual_card_right_margin_width);
        this.cardCornerRadius = resources.getDimension(R.dimen.cardview_default_radius);
        this.toastHeight = (int)resources.getDimension(R.dimen.teltevik_asset_toast_height);

        // The toast view is inflated without a parent and reused for every page; only its icon and
        // text change per selection.
        View toastView = inflater.inflate(R.layout.teltevik_asset_toast, null);
        this.pagingToast = new Toast(context);
        this.pagingToast.setView(toastView);
        pagingToastImageView = (ImageView)toastView.findViewById(R.id.teltevik_asset_toast_icon);
        pagingToastTextView = (TextView)toastView.findViewById(R.id.teltevik_asset_toast_text);

        // Sized to the tab count only, so the settings page has no slot here.
        this.assetViews = new ContextualAssetView[contextualTabs.size()];

        // The listener must exist before any card is instantiated, because instantiateItem hands
        // it to each card.
        initSlidingLayerInteractionHandler(creationContext);

        // Runs last because it reads contextualTabs, and it indexes the first tab, so it expects
        // at least one tab.
        initPopupContentState();
    }

    /**
     * Sets the initial states of the popup, i.e the first pane of the popup.
     */
    private void initPopupContentState() {
        creationContext.popupStateHolder.isInRevealMoreState = false;
        creationContext.popupStateHolder.pageIndex = 0;
        creationContext.popupStateHolder.totalPages = contextualTabs.size();
        // Starts the scenario on the first tab; flushPopupScreenEvent later clears and replaces
        // this list on each swipe.
        creationContext.popupStateHolder.currentAssetTypes.add(contextualTabs.get(0).getAssetType());
        creationContext.popupStateHolder.nextScreen = "";
    }

    /**
     * Initializes the sliding layer upon expand/close interaction handler
     *
     * @param creationContext creation context
     */
    private void initSlidingLayerInteractionHandler(final ContextualPopupCreationContext creationContext) {
        // Opening the sliding layer is treated as reveal more and closing it as reveal less. Each
        // transition reports the screen being left, then rewrites the holder for the screen being
        // entered.
        this.slidingLayerInteractListener = new TeltevikSlidingLayer.OnInteractListener() {
            @Override
            public void onOpen() {

                // The pager is expanding hide this toast now
                pagingToast.cancel();

                final int currentSelection = currentPageIndex;
                AssetType assetType = null;
                // Lets retrieve the type of asset of the current selected index
                if (isSettingsScreenIndex(currentSelection)) {
                    assetType = AssetType.Settings;
                } else {
                    PhraseContextualContentViewProvider contentProvider = contextualTabs.get(currentSelection);
                    assetType = contentProvider.getAssetType();
                    // Only asset cards are told about reveal more, because the settings page has
                    // no entry in assetViews.
                    assetViews[currentSelection].notifyRevealMore();
                }

                // Log the current state
                GoogleAnalyticsReporter.reportEvent(Verbosity.Info, "Popup Reveal More-" + creationContext.selectionOrigin, assetType.toString() + "-" + currentSelection, creationContext.phrase.getPhraseSubPhraseString(), 0);

                // The settings page is logged but never produces a reveal-more screen event.
                if (assetType == AssetType.Settings) {
                    return;
                }

                // Reveal more must have more than 1 line in order to reveal more
                final boolean showRevealMore = hasMoreThanOnLine(assetViews[currentSelection].getContent());
                // A card whose assets fit on one row has nothing more to reveal, so no screen
                // change is reported for it.
                if (showRevealMore) {


                    // Report the reveal more state
                    creationContext.popupStateHolder.isInRevealMoreState = false;
                    creationContext.popupStateHolder.exitMethod = "reveal more";
                    creationContext.popupStateHolder.nextScreen =assetType.toString() + ":" + "reveal more";
                    AnalyticsReporter.reportScreenEvent(creationContext.popupStateHolder, creationContext.suggestionSpan);

                    // Add this scenario
                    creationContext.popupStateHolder.entryMethod = "reveal more";
                    creationContext.popupStateHolder.previousScreen = assetType.toString() + ":" + "regular";
                    creationContext.popupStateHolder.nextScreen =assetType.toString() + ":" + "reveal more";
                    creationContext.popupStateHolder.isInRevealMoreState = true;
                    // Records the assets now visible and their line count as the content of the
                    // new reveal-more scenario.
                    addPopupContentState(assetViews[currentSelection]);

                }
            }

            @Override
            public void onClose() {
                final int currentPageScreenIndex = currentPageIndex;
                // Guards the settings page, whose index equals the tab count and which has no
                // card.
                if (currentPageScreenIndex != contextualTabs.size()) {
                    assetViews[currentPageScreenIndex].notifyRevealLess();
                }

                // If a page is closed as a result of a revel less event lets log it
                if (creationContext.popupStateHolder.entryMethod.equals("reveal more") && shouldReportRevealLess) {
                    // Report the reveal more state
                    creationContext.popupStateHolder.isInRevealMoreState = true;
                    creationContext.popupStateHolder.exitMethod = "reveal less";
                    creationContext.popupStateHolder.nextScreen =getCurrentAssetType().toString() + ":" + "regular";
                    AnalyticsReporter.reportScreenEvent(creationContext.popupStateHolder, creationContext.suggestionSpan);

                    // Add this scenario
                    addPopupContentState(assetViews[currentPageScreenIndex]);
                    creationContext.popupStateHolder.entryMethod = "reveal less";
                    creationContext.popupStateHolder.nextScreen = getCurrentAssetType().toString() + ":" + "regular";
                    creationContext.popupStateHolder.previousScreen =getCurrentAssetType().toString() + ":" + "reveal more";
                    creationContext.popupStateHolder.isInRevealMoreState = false;
                }
                // Re-armed after every close. onPageScrollStateChanged clears it when a drag
                // starts, so a close caused by swiping is not reported as reveal less.
                shouldReportRevealLess = true;
            }

            @Override
            public void onOpened() {

            }

            @Override
            public void onClosed() {

            }
        };

    }

    /**
     * Return the asset type of the current page
     * @return Asset type of the current selected page
     */
    final AssetType getCurrentAssetType() {
        final int currentSelection = currentPageIndex;
        // Lets retrieve the type of asset of the current selected index
        if (isSettingsScreenIndex(currentSelection)) {
            return AssetType.Settings;
        }

        PhraseContextualContentViewProvider contentProvider = contextualTabs.get(currentSelection);
        return contentProvider.getAssetType();

    }

    /**
     * Return true if there are more content in the inserted view then one line
     *
     * @param view view which we want to retrieve its content
     * @return true if there are more then a single line
     */
    final boolean hasMoreThanOnLine(ITeltevikPopupView view) {
        boolean result = true;
        try {
            int columnCount = view.getColumnCount();
            int assetSize = view.getAvailableAssets().size();
            // More assets than columns means a second row exists; for example, six assets in four
            // columns gives true, and four in four gives false.
            result = assetSize > columnCount;
        } catch (Exception e) {
            Log.e(true, TAG, "Exception was thrown inside hasMoreThanOnLine method", e);
            // Any failure counts as a single line, which suppresses the reveal-more report in
            // onOpen.
            result = false;
        }

        return result;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View pageView = null;
        // If a new page is initialized we must load the UI for this page
        if (position < assetViews.length) {
            // Earlier pages get larger values so they draw above later ones; with three tabs the
            // count is four, and positions 0, 1 and 2 get 3, 2 and 1.
            final int zIndex = getCount() - (position + 1);
            final ContextualAssetView cardLayout = (ContextualAssetView)inflater.inflate(R.layout.teltevik_contextual_card, null);
            container.addView(cardLayout);
            pageView = cardLayout;
            assetViews[position] = cardLayout;
            final CardView cardView = (CardView) cardLayout.findViewById(R.id.teltevik_contextual_card_view);
            // Elevation scales with zIndex, so with three tabs the first card sits at three times
            // the base elevation.
            cardView.setCardElevation(cardElevationInPixels * zIndex);

            // Stays zero on API 21 and later, where no shadow padding needs offsetting.
            int totalOffsetX = 0;

            if (!Utils.isAndroidVersionAtLeast(Build.VERSION_CODES.LOLLIPOP)) {

                float maxCardElevation = cardView.getMaxCardElevation();

                // Compensate for the shadow padding CardView adds before API 21
                final int dx = (int) (maxCardElevation + ((1 - Math.cos(Math.toRadians(45))) * cardCornerRadius));
                final int dy = (int) (maxCardElevation * 1.5 + ((1 - Math.cos(Math.toRadians(45))) * cardCornerRadius));
                totalOffsetX = dx;

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)cardView.getLayoutParams();
                // Negative margins pull the card outward by the computed padding on its left, top
                // and bottom.
                params.setMargins(-dx, -dy, 0, -dy);

            }

            final View rightSpacer = cardLayout.findViewById(R.id.teltevik_contextual_card_right_spacer);
            ViewGroup.LayoutParams spacerLayoutParams = rightSpacer.getLayoutParams();
            // The spacer width is the pre-API-21 offset plus the zIndex-based reveal width, while
            // initContent receives only the reveal part.
            int dynamicRightSpacerWidth = getSpacerWidth(zIndex);
            spacerLayoutParams.width = totalOffsetX + dynamicRightSpacerWidth;
            rightSpacer.setLayoutParams(spacerLayoutParams);

            // Reads the pager's measured height, so the pager must already be measured. This
            // adapter is also passed in as the card's initialization-done action (see call).
            cardLayout.initContent(contextualTabs.get(position), pager.getMeasuredHeight(),position, dynamicRightSpacerWidth, this.slidingLayerInteractListener, this);

            // The initial page gets no onPageSelected callback, so the first card is marked
            // selected when it is created.
            if (position == 0) {
                setFirstPageAsSelected();
            }
        } else {
            // Any position past the cards is the settings page, which has no assetViews slot and
            // gets no elevation or spacer changes.
            ContextualSettingsView settingsLayout = (ContextualSettingsView)inflater.inflate(R.layout.teltevik_contextual_settings_card, null);
            container.addView(settingsLayout);
            settingsLayout.initContent(pager.getMeasuredHeight());
            pageView = settingsLayout;

            if (!Utils.isAndroidVersionAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
                final CardView settingsCardView = (CardView) settingsLayout.findViewById(R.id.teltevik_contextual_settings_card_view);
                float maxCardElevation = settingsCardView.getMaxCardElevation();

                // Compensate for the shadow padding CardView adds before API 21
                final int dx = (int) (maxCardElevation + ((1 - Math.cos(45)) * cardCornerRadius));
                final int dy = (int) (maxCardElevation * 1.5 + ((1 - Math.cos(45)) * cardCornerRadius));

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)settingsCardView.getLayoutParams();
                params.setMargins(-dx, -dy, 0, -dy);
            }
        }
        // The view itself serves as the page key, which is what isViewFromObject compares against.
        return pageView;
    }

    public void setToastOffset(int y) {
        // Places the toast's top edge toastHeight above y; for y = 300 and a 48 px toast, the
        // toast starts at 252.
        pagingToast.setGravity(Gravity.TOP, 0, y - toastHeight);
    }

    private int getSpacerWidth(int index) {
        // Higher zIndex values give wider spacers; with a reveal width of 8 px, a margin of 4 px
        // and zIndex 3, the width is 20 px.
        return (int) (cardRevealWidthInPixels * index - cardRightMarginInPixels);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        if (position < assetViews.length) {
            // Clearing the slot lets posted wink and hint runnables detect a destroyed card.
            assetViews[position] = null;
        }
    }

    @Override
    public int getCount() {
        // The extra page is the settings card.
        return contextualTabs.size() + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object objectInstanceResult) {
        return view.equals(objectInstanceResult);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Ignore this
    }



    @Override
    public void onPageSelected(int position) {

        // oldPos must be captured before currentPageIndex changes, because flushPopupScreenEvent
        // relies on both values.
        oldPos = currentPageIndex;
        currentPageIndex = position;

        AssetType newType;
        AssetType oldScreenType;

        // Lets retrieve the type of asset for the current index
        if (isSettingsScreenIndex(position)) {
            newType = AssetType.Settings;
        } else {
            PhraseContextualContentViewProvider contentProvider = contextualTabs.get(position);
            newType = contentProvider.getAssetType();
            // Selection and deselection are signalled only to asset cards; the settings page has
            // no card object here.
            assetViews[position].notifySelected();

        }
        // Lets get the last asset type
        if (isSettingsScreenIndex(oldPos)) {
            oldScreenType = AssetType.Settings;
        } else {
            oldScreenType = contextualTabs.get(oldPos).getAssetType();
            assetViews[oldPos].notifyNotSelected();

        }

        // Log the current state
        GoogleAnalyticsReporter.reportEvent(Verbosity.Info,
                "Popup Scroll-" + creationContext.selectionOrigin,
                "To:" + newType.toString() + "-" + position + ". From: " + oldScreenType.toString() + "-" + oldPos,
                creationContext.phrase.getPhraseSubPhraseString(), 0);

        // Keep the last screen event and report in
        flushPopupScreenEvent(oldScreenType, newType);

        // Each asset type shows its icon and name in the toast. The settings page hides the toast,
        // and any other type leaves it as it was.
        switch (newType) {
            case Emoticons:
                pagingToastImageView.setImageResource(R.drawable.teltevik_contextual_asset_emoticons_white);
                pagingToastTextView.setText(R.string.teltevik_asset_type_emoticons);
                pagingToast.show();
                break;
            case Animations:
                pagingToastImageView.setImageResource(R.drawable.teltevik_contextual_asset_gifs_white);
                pagingToastTextView.setText(R.string.teltevik_asset_type_gifs);
                pagingToast.show();
                break;
            case Places:
                pagingToastImageView.setImageResource(R.drawable.teltevik_contextual_asset_locations_white);
                pagingToastTextView.setText(R.string.teltevik_asset_type_places);
                pagingToast.show();
                break;
            case Stickers:
                pagingToastImageView.setImageResource(R.drawable.teltevik_contextual_asset_stickers_white);
                pagingToastTextView.setText(R.string.teltevik_asset_type_stickers);
                pagingToast.show();
                break;
            case Settings:
                // Hide this toast here
                pagingToast.cancel();
                break;
        }

        // If we moved to a new page we must shut down the wink for this page
        if (position > 0) {
            // Reaching page n means page n-1 was swiped past, so its wink is switched off for
            // future popups.
            markPageWinkNotRequired(position - 1);
        }
    }

    /**
     * Mark the following page to be without wink, since the user swiped to a next page.
     * (Swiping to a next page means the user already knows what to do on the next page)
     *
     * @param index next page index
     */
    private void markPageWinkNotRequired(int index) {
        // showPageHintOrWink reads the same preference file and key prefix; only the presence of
        // the key matters, not the stored value.
        final SharedPreferences preferences = TeltevikStatics.getApplicationContext().getSharedPreferences("com.teltevik.SHARED_PREFERENCES", Utils.getSharedPreferencesFlags());
        final String shouldShowWinkKey = "com.teltevik.KEY_CONTEXTUAL_POPUP_CARD_SWIPED_" + index;
        final boolean hasBeenSwiped = preferences.contains(shouldShowWinkKey);
        // Written once, so later swipes past the same page find the key and skip the write.
        if (!hasBeenSwiped) {
            preferences.edit().putString(shouldShowWinkKey, "1").commit();
        }
    }

    /**
     * The settings page sits at the index one past the last tab.
     */
    final boolean isSettingsScreenIndex(int index) {
        return index == contextualTabs.size();
    }

    /**
     * Flushes the current state of the popup to the analytics engine.
     *
     * @param oldType The tabs that was swipped to from the new tab selected.
     * @param newType The new tab that is selected.
     */
    private void flushPopupScreenEvent(AssetType oldType, AssetType newType) {
        try {
            // Keep the last screen event and report in
            creationContext.popupStateHolder.nextScreen = newType.toString() + ":" + "regular";
            creationContext.popupStateHolder.exitMethod = "swipe";
            creationContext.popupStateHolder.pageIndex = oldPos;

            // Content is skipped when the old screen was entered by reveal more, since onOpen
            // already recorded it, and for the settings page, which has no card.
            if (!creationContext.popupStateHolder.entryMethod.equals("reveal more") && !isSettingsScreenIndex(oldPos)) {
                addPopupContentState(assetViews[oldPos]);
            }

            AnalyticsReporter.reportScreenEvent(creationContext.popupStateHolder, creationContext.suggestionSpan);

            // Add the current state as a scenario
            creationContext.popupStateHolder.entryMethod = "swipe";
            // From here on, the holder is rewritten to describe the newly selected page as a fresh
            // swipe scenario.
            creationContext.popupStateHolder.currentAssetTypes.clear();
            creationContext.popupStateHolder.currentAssetTypes.add(newType);
            creationContext.popupStateHolder.pageIndex = currentPageIndex;
            // getStateSuffix reads the reveal-more flag before the next line resets it, so a page
            // left while expanded is named with ":reveal more".
            creationContext.popupStateHolder.previousScreen = oldType.toString() + getStateSuffix();
            creationContext.popupStateHolder.isInRevealMoreState = false;
            if (!isSettingsScreenIndex(currentPageIndex)) {
                addPopupContentState(assetViews[currentPageIndex]);
            }

        } catch (Exception e) {
            // Failures are logged and swallowed, so analytics errors do not propagate out of page
            // selection.
            Log.e(true, TAG, "Error was thrown while trying to report on popup event", e);
        }
    }

    /**
     * Return the state suffix to bind to the ":" prefix, for instance the regular state will
     * return ":regular" etc.
     *
     * @return A suffix to bind to the screen extension
     */
    private String getStateSuffix() {
        return creationContext.popupStateHolder.isInRevealMoreState ? ":" + "reveal more" : ":" + "regular";
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Nothing happens while the settings page is current, because it has no card.
        if (currentPageIndex != assetViews.length ) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    // Once scrolling settles, the current card either winks or shows its hint.
                    showPageHintOrWink(currentPageIndex);
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    // Do not report the revealLess event in case the user actually swipped pages
                    shouldReportRevealLess = false;
                    // Any visible hint is hidden as soon as a drag starts.
                    assetViews[currentPageIndex].hideHint();

                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    break;
            }
        }
    }

    private void setFirstPageAsSelected() {
        assetViews[0].notifySelected();
    }

    /**
     * Applies the idle-state hint or wink logic to the first card; the scroll-state callback
     * covers this for pages reached by scrolling.
     */
    public void showFirstPageHintOrWink() {
        showPageHintOrWink(0);
    }

    @Override
    public void call(View view) {
        try {
            // A view that is not a card raises ClassCastException, which is logged below.
            ContextualAssetView curView = (ContextualAssetView) view;
            if (curView != null && curView.index == 0) {
                addPopupContentState(curView);
            }
        } catch (Exception e) {
            Log.e(true, TAG, "Exception was thrown in onInitializationDone method", e);
        }

    }

    /**
     * Add the assets shown to the former scenario
     * @param view card whose presented assets are recorded
     */
    final void addPopupContentState(ContextualAssetView view) {
        List<TeltevikAssetInfoBase> viewedAssets = view.getContent().getCurrentlyPresentedAssets();
        int columnCount = view.getContent().getColumnCount();
        // Ceiling division: seven assets in three columns give 2 full lines plus 1 partial line,
        // so 3.
        int lineCount = viewedAssets.size() / columnCount;
        if (viewedAssets.size() % columnCount != 0) {
            ++lineCount;
        }

        // Replaces the holder's asset list and line count, which the next analytics report reads.
        creationContext.popupStateHolder.popupAssetInfos = viewedAssets;
        creationContext.popupStateHolder.contentLines = lineCount;
    }

    private void showPageHintOrWink(final int index){
        final SharedPreferences preferences = TeltevikStatics.getApplicationContext().getSharedPreferences("com.teltevik.SHARED_PREFERENCES", Utils.getSharedPreferencesFlags());

        // The last page wont have wink
        boolean shouldWink = index < assetViews.length - 1;

        // With three cards, only indexes 0 and 1 may wink; the key check then drops any page
        // already swiped past.
        if (shouldWink) {
            final String shouldShowWinkKey = "com.teltevik.KEY_CONTEXTUAL_POPUP_CARD_SWIPED_" + index;
            // Only wink if the user has not swiped past this page yet
            shouldWink = !preferences.contains(shouldShowWinkKey);
        }

        if (shouldWink){
            // The wink waits 800 ms, while the hint is posted to run on a later pass of the
            // message loop; both runnables null-check because the card may be destroyed before
            // they run.
            pager.postDelayed(new Runnable() {
                public void run() {
                    if (assetViews[index] != null) {
                        assetViews[index].wink();
                    }
                }
            }, 800L);
        } else {
            pager.post(new Runnable() {
                @Override
                public void run() {
                    if (assetViews[index] != null) {
                        assetViews[index].showHint();
                    }
                }
            });
        }
    }
}
