/*
 * Shows the place assets found for a popup's phrase as a one-column vertical list whose rows
 * publish a selection event when tapped. The base class runs the load: it asks provideModelBuilder
 * for a places-only extractor and stores the result in backingModel. Only when that list is
 * non-empty does it install the adapter from provideAdapter and call notifyContentLoaded, which
 * passes AssetType.Places to the registered callback. The reveal flag decides whether callers see
 * all loaded places or just the first, and the height override sizes the view from the row count.
 */
package com.teltevik.contextual;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltevik.AssetType;
import com.teltevik.R;
import com.teltevik.data.TeltevikAssetInfoBase;
import com.teltevik.data.TeltevikPlaceAssetInfo;
import com.teltevik.data.TeltevikStatics;
import com.teltevik.data.PhraseAssetInfoExtractor;
import com.teltevik.quick.action.ContextualPopupCreationContext;
import com.teltevik.quick.action.ITeltevikPopupView;
import com.teltevik.quick.action.SelectedGridItemInfo;
import com.teltevik.service.applicationEvents.EventAggregator;
import com.teltevik.service.applicationEvents.events.ContextualItemSelectedByUserEvent;
import com.teltevik.service.utils.TeltevikAction;

import java.util.List;

public class TeltevikContextualPopupPlacesView extends TeltevikContextualPopupViewBase implements ITeltevikPopupView {

    /**
     * Set by notifyRevealMore and cleared by notifyRevealLess; only getCurrentlyPresentedAssets
     * reads it.
     */
    protected boolean moreRevealed = false;
    private TeltevikAction<AssetType> onContentLoadedCallback;

    public TeltevikContextualPopupPlacesView(Context context) {
        super(context);
    }

    public TeltevikContextualPopupPlacesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TeltevikContextualPopupPlacesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initialize() {
        initialize(0);
    }

    @Override
    public void initialize(int selectedCategoryIndex) {
        // The category index plays no part here; the base load reads popupCreationContext, so that
        // must be set first.
        super.initialize();
    }

    @Override
    public PhraseAssetInfoExtractor provideModelBuilder() {
        // The adapter casts every item to TeltevikPlaceAssetInfo, so this extractor must only yield
        // place assets.
        return new PhraseAssetInfoExtractor(AssetType.Places);
    }

    @Override
    public RecyclerView.LayoutManager provideLayoutManager() {
        // This runs from the base constructor before this class's field initializers, so it may
        // rely only on the Context already passed to super.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return layoutManager;
    }

    @Override
    public TeltevikContextualPopupViewAdapterBase provideAdapter() {
        return new ContextualPlacesAdapter(popupCreationContext);
    }

    @Override
    public void notifyContentLoaded() {
        // The base calls this only after a non-empty model has been installed; with no callback
        // set, the load goes unreported.
        if (onContentLoadedCallback != null) {
            onContentLoadedCallback.call(AssetType.Places);
        }
    }

    @Override
    public void notifyNotSelected() {
    }

    @Override
    public void notifySelected() {
    }

    @Override
    public void notifyRevealMore() {
        moreRevealed = true;
    }

    @Override
    public void notifyRevealLess() {
        moreRevealed = false;
    }

    @Override
    public List<TeltevikAssetInfoBase> getCurrentlyPresentedAssets() {
        // When collapsed, at most the first place is exposed: with 5 loaded items this returns
        // subList(0, 1), and with none it returns subList(0, 0), an empty view backed by
        // backingModel.
        return moreRevealed ? backingModel : backingModel.subList(0, Math.min(backingModel.size(), 1));
    }

    @Override
    public List<TeltevikAssetInfoBase> getAvailableAssets() {
        return backingModel;
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public void setOnContentLoadedListener(TeltevikAction<AssetType> callback) {
        this.onContentLoadedCallback = callback;
    }

    @Override
    public int getHeightMeasurementOverride() {
        // Example: a 100 px minimum row height and a placesRequestSize of 3 give 300 px before any
        // places arrive; once 5 places are loaded the height becomes 500 px, whatever the reveal
        // state.
        final int minRowHeight = (int) TeltevikStatics.getApplicationContext().getResources().getDimension(R.dimen.teltevik_contextual_card_min_height);
        final int defaultHeight = TeltevikStatics.getPrivateConfig().placesRequestSize * minRowHeight;
        return (backingModel == null || backingModel.size() <= 0) ? defaultHeight : backingModel.size() * minRowHeight;
    }

    /**
     * Binds each model item as a place row, keeping its own reference to the creation context
     * handed over when provideAdapter runs.
     */
    class ContextualPlacesAdapter extends TeltevikContextualPopupViewAdapterBase<PlacesViewHolder> {

        final ContextualPopupCreationContext popupCreationContext;

        public ContextualPlacesAdapter(ContextualPopupCreationContext popupCreationContext) {
            this.popupCreationContext = popupCreationContext;
        }

        @Override
        public PlacesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.teltevik_contextual_popup_place_row_item, parent, false);
            return new PlacesViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(PlacesViewHolder holder, final int position) {
            final TeltevikPlaceAssetInfo modelForPosition = (TeltevikPlaceAssetInfo) model.get(position);
            holder.bind(modelForPosition);
            // position is captured at bind time, while model.size() is read when the click
            // happens; the event carries both along with the tapped place.
            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventAggregator.getInstance().notify(
                            new ContextualItemSelectedByUserEvent(popupCreationContext,
                                    new SelectedGridItemInfo(1, 0, position,
                                            model.size(), null, position, model.size()),
                                    modelForPosition));
                }
            });
        }
    }
}
