/*
 * Shows a horizontally paged stack of contextual asset cards, ending in a settings card, inside a
 * popup window anchored to a view. The constructor inflates the layout, wires the ViewPager to one
 * adapter that is also its page-change listener, and installs a page transformer that holds cards
 * in place so they stack instead of sliding. calculateTargetBounds sizes the popup to fill the
 * space between the action bar and the anchor, and passes a toast offset to the adapter.
 * handleLockedIconSelectedEvent sends selections of locked items through the locked-icon helper
 * and reports the outcome through a boolean callback.
 */
package com.teltevik.contextual;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltevik.Log;
import com.teltevik.R;
import com.teltevik.data.TeltevikLockedIconHelper;
import com.nineoldandroids.view.ViewHelper;
import com.teltevik.quick.action.ContextualPopupCreationContext;
import com.teltevik.service.applicationEvents.events.ContextualItemSelectedByUserEvent;
import com.teltevik.service.utils.TeltevikAction;
import com.teltevik.ui.views.TeltevikPopupWindow;
import com.teltevik.ui.views.TeltevikPopupWindow.PopupTimingOptions;
import com.teltevik.ui.views.ContextualAssetView;
import com.teltevik.ui.views.ContextualSettingsView;

public class ContextualPopup extends TeltevikPopupWindow implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * A simple Log tag
     */
    private static final String TAG = "ContextualPopup";

    /**
     * Read in calculateTargetBounds to get the screen width from the default display.
     */
    protected final WindowManager windowManager;

    /**
     * Stays null if initLockedIconHelper fails. A later handleLockedIconSelectedEvent call then
     * throws inside its try, and its catch reports false.
     */
    private TeltevikLockedIconHelper mLockedIconHelper;

    private final ContextualPopupAdapter assetsAdapter;

    public ContextualPopup(Context context, ContextualPopupCreationContext creationContext) {
        super(context, creationContext, true, new PopupTimingOptions());

        View contentView;
        contentView = layoutInflater.inflate(R.layout.teltevik_contextual_popup, null);
        setContentView(contentView);
        ViewPager assetList = (ViewPager) contentView.findViewById(R.id.teltevik_contextual_popup);

        assetsAdapter = new ContextualPopupAdapter(context,layoutInflater, assetList, creationContext);
        assetList.setAdapter(assetsAdapter);
        // Keeps up to 10 pages on each side of the current page attached, so the stacked cards
        // stay laid out and keep receiving transform calls instead of being destroyed.
        assetList.setOffscreenPageLimit(MaxPagesToLoad);
        assetList.addOnPageChangeListener(assetsAdapter);
        // Passing true draws pages in reverse order, so earlier cards are drawn over later ones.
        // The transformer captures the page count here, so it does not follow later changes to the
        // adapter's count.
        assetList.setPageTransformer(true,
                new StackedPagesPageTransformer(assetsAdapter.getCount(), context));

        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Resources resources = context.getResources();

        float minHeight = resources.getDimension(R.dimen.teltevik_contextual_card_min_height);
        float minHeightWithHint = resources.getDimension(R.dimen.teltevik_contextual_card_hint_height);

        // Full card height while its hint shows, for example 120 + 40 = 160 px.
        // calculateTargetBounds subtracts it when placing the toast.
        cardAtHintHeight = (int)(minHeight + minHeightWithHint);

        initLockedIconHelper();
    }

    private static final int MaxPagesToLoad = 10;

    public void show(View anchor) {
        super.show(anchor);
        // Runs after the base class has shown the window, so the adapter's first-page hint plays
        // on a visible popup.
        assetsAdapter.showFirstPageHintOrWink();
    }

    /**
     * Creates the helper that handles clicks on locked assets in the contextual popup.
     */
    private void initLockedIconHelper() {
        try {
            // This listener does nothing. Each click gets its own listener in
            // handleLockedIconSelectedEvent.
            mLockedIconHelper = new TeltevikLockedIconHelper(new TeltevikLockedIconHelper.OnItemContainingLockedIconClickListener() {
                @Override
                public void onItemClick(Object itemDataLockedFor) {
                    // Nothing to do here
                }
            }, null, new TextView(context), this ,creationContext.anchor, true, context , "SP"  );

        } catch (Exception e) {
            Log.e(true, TAG, "Exception thrown while trying to init TeltevikLockedIconHelper in Contextual popup", e);
        }
    }

    public void handleLockedIconSelectedEvent(final ContextualItemSelectedByUserEvent event, final TeltevikAction<Boolean> action) {
        try {
            View itemView = event.selectedGridItemInfo.getGridItem();
            ImageView itemImageView = (ImageView)itemView.findViewById(R.id.teltevik_action_item_icon);
            ImageView lockedIconImageView = (ImageView)itemView.findViewById(R.id.teltevik_ebp_emoticons_item_locked_icon);


            // An item layout without the locked-icon view is treated as not locked, so the
            // callback gets false right away.
            if (lockedIconImageView == null ) {
                action.call(false);
            } else {
                mLockedIconHelper.onIconClicked(itemImageView, lockedIconImageView, event.assetInfo, event, new TeltevikLockedIconHelper.OnItemContainingLockedIconClickListener() {
                    @Override
                    public void onItemClick(Object itemDataLockedFor) {
                        // Reports true only when the helper calls back for this click.
                        action.call(true);
                    }
                });
            }
        } catch (Exception e) {
            Log.e(true, TAG, "Exception thrown while trying to call " +
                            "handleLockedIconSelectedEvent.onIconSelected in Contextual popup",
                    e);
            // Any failure, including a null helper, reports false so the caller is never left
            // waiting.
            action.call(false);
        }
    }

    private class StackedPagesPageTransformer implements ViewPager.PageTransformer {
        private final int pages;
        private final float settingsCardWidth;
        private final float settingsCardHookWidth;
        private final float cardIconWidth;
        private final float revealWidth;

        public StackedPagesPageTransformer(int pages, Context context) {
            this.pages = pages;
            settingsCardWidth = context.getResources().getDimension(R.dimen.teltevik_contextual_card_setting_peek_width);
            settingsCardHookWidth = context.getResources().getDimension(R.dimen.teltevik_contextual_card_setting_visible_width);
            cardIconWidth = context.getResources().getDimension(R.dimen.teltevik_contextual_card_icon_holder_width);
            revealWidth = context.getResources().getDimension(R.dimen.teltevik_contextual_card_reveal_width);
        }

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            if (view instanceof ContextualAssetView) {
                ContextualAssetView cardView = (ContextualAssetView) view;
                cardView.updateByPosition(position);
                updateAssetPagePosition(cardView, position, pageWidth);
            } else if (view instanceof ContextualSettingsView) {
                ContextualSettingsView settingsView = (ContextualSettingsView) view;
                settingsView.updateByPosition(position, pageWidth);
                updateSettingsPagePosition(settingsView, position, pageWidth);
            }
        }

        /**
         * Asset cards to the left, other than the one just before settings, get no translation
         * here and scroll away normally.
         */
        private void updateAssetPagePosition(ContextualAssetView cardView, float position, int pageWidth) {
            // Cards at or to the right of the current position stay stacked in place
            if (position >= 0) {
                // This cancels the pager's own scroll offset, so the card stays where it is on
                // screen. For example, position 0.5 on a 1000 px page gives a translation of -500.
                ViewHelper.setTranslationX(cardView, -pageWidth * position);
                return;
            }

            // Now we are to the left of the current asset card and specifically on the last page
            // before the settings card
            if (cardView.index == pages - 2) {
                // With a 120 px hook, a 40 px reveal and a 1000 px page, maxPosition is 0.08. Past
                // -0.08 the translation cancels any further movement. At -0.5 the translation is
                // +420 against the natural -500, so the card stops 80 px left of center.
                float maxPosition =  (float) (settingsCardHookWidth-revealWidth) / (float)pageWidth;
                // if position is smaller than -maxPosition than we should translate the card since it should not be in the center
                if (position <= -maxPosition) {
                    ViewHelper.setTranslationX(cardView, (position + maxPosition) * -pageWidth);
                }
            }
        }



        private void updateSettingsPagePosition(ContextualSettingsView settingsView, float position, int pageWidth) {
            float iconFraction = cardIconWidth / (float) pageWidth;
            // One or more pages away, the card's net left edge is (1 - iconFraction) * width. With
            // a 100 px icon on a 1000 px page that is 900, so only the icon area peeks in from the
            // right.
            if (position >= 1.0) {
                float positionWithConstant = 1.0f - position - iconFraction;
                ViewHelper.setTranslationX(settingsView, positionWithConstant * pageWidth);
            } else {
                // This is the position where the peek animation starts. With a 300 px settings
                // card and a 40 px reveal it is 0.74.
                float position1 = 1.0f - (settingsCardWidth - revealWidth) / (float) pageWidth;
                if (position >= position1) {
                    // This fraction goes linearly from 1 at position1 down to 0 at position 1.
                    float peekOpenNetFraction = 1.0f - (position - position1) / (1.0f - position1);
                    // The visible share moves from revealWidth/width toward iconFraction. At 0.74
                    // the net left edge is 740 - 40 = 700, and at 1.0 it is 900, which meets the
                    // other branches without a jump.
                    float revealNetWidth =  iconFraction - (iconFraction - (revealWidth / (float) pageWidth)) * peekOpenNetFraction;
                    ViewHelper.setTranslationX(settingsView, (-revealNetWidth) * pageWidth);
                } else {
                    // Below position1 the net left edge stays fixed at width - settingsCardWidth,
                    // for example 700, so the settings card stays pinned at the right edge.
                    float collapsedNetWidth = (settingsCardWidth / (float) pageWidth);
                    float positionWithConstants = 1.0f - collapsedNetWidth - position;
                    ViewHelper.setTranslationX(settingsView, positionWithConstants * pageWidth);
                }
            }
        }
    }

    /**
     * Height of a card when it shows its hint.
     */
    private final int cardAtHintHeight;

    /**
     * Returns a full-width rectangle from below the status and action bars down to the anchor's
     * top on screen.
     */
    @Override
    protected Rect calculateTargetBounds(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        Rect bounds;
        Rect visibleDisplayFrame = new Rect();
        anchor.getWindowVisibleDisplayFrame(visibleDisplayFrame);
        // The top of the window's visible frame is used as the status bar height.
        int statusBarHeight = visibleDisplayFrame.top;

        // Calculate popup size
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        // If the theme does not resolve actionBarSize, the action bar height stays 0.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }

        int outlierWindowHeight = actionBarHeight + statusBarHeight;

        bounds = new Rect(0, outlierWindowHeight,
                screenWidth, location[1]);

        // With the anchor at y = 1500, a 160 px hint height and a 60 px status bar, the toast
        // offset is 1280.
        assetsAdapter.setToastOffset(bounds.bottom -cardAtHintHeight- statusBarHeight);
        return bounds;
    }
}
