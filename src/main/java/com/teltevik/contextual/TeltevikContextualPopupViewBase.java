/*
 * Base for popup lists that fetch their assets asynchronously for the popup's phrase and show them
 * in a RecyclerView. Subclasses supply the layout manager, the extractor, the adapter and the
 * loaded-content hook. initialize ties these together: it runs the extractor, and its callback
 * stores the result, installs a fresh adapter and fires the hooks. A scroll listener keeps running
 * totals so canScroll can tell the sliding layer whether the content has moved from its start.
 * setPopupCreationContext must be called before initialize, which reads the phrase from it.
 */
package com.teltevik.contextual;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.teltevik.Log;
import com.teltevik.data.TeltevikAssetInfoBase;
import com.teltevik.data.PhraseAssetInfoExtractor;
import com.teltevik.quick.action.ContextualPopupCreationContext;
import com.teltevik.service.utils.TeltevikAction;
import com.teltevik.ui.views.TeltevikSlidingLayer;

import java.util.LinkedList;
import java.util.List;

public abstract class TeltevikContextualPopupViewBase extends RecyclerView implements ITeltevikDelayedContentLoadingPopupView,
        TeltevikSlidingLayer.IScrollableContent {
    protected List<TeltevikAssetInfoBase> backingModel = new LinkedList<TeltevikAssetInfoBase>();
    protected ContextualPopupCreationContext popupCreationContext;

    Runnable contentLoadedListener;

    /**
     * Running sums of every dx and dy the scroll listener reports; scrolling down 120 and back up
     * 120 returns the vertical total to 0.
     */
    int totalHorizontalScroll = 0, totalVerticalScroll = 0;

    public TeltevikContextualPopupViewBase(Context context) {
        super(context);
        setLayoutManager(provideLayoutManager());
        trackScrollTotals();
    }

    public TeltevikContextualPopupViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(provideLayoutManager());
        trackScrollTotals();
    }

    public TeltevikContextualPopupViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutManager(provideLayoutManager());
        trackScrollTotals();
    }

    private void trackScrollTotals() {
        setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalHorizontalScroll += dx;
                totalVerticalScroll += dy;
            }
        });
    }

    public void initialize() {
        provideModelBuilder().extract(popupCreationContext.phrase,
                new TeltevikAction<List<TeltevikAssetInfoBase>>() {
                    @Override
                    public void call(List<TeltevikAssetInfoBase> modelProvided) {
                        // A null result becomes an empty list, so a load never leaves backingModel
                        // null; the adapter receives the same list instance.
                        backingModel = (modelProvided == null) ? new LinkedList<TeltevikAssetInfoBase>() : modelProvided;
                        Log.i(getTagName(), "Received model. Is null: " + (modelProvided == null));
                        if (modelProvided != null && !modelProvided.isEmpty()) {
                            TeltevikContextualPopupViewAdapterBase adapter = provideAdapter();
                            adapter.setModel(modelProvided);
                            setAdapter(adapter);
                            notifyContentLoaded();
                        } else {
                            // With nothing to show, no adapter is installed and
                            // notifyContentLoaded is skipped, but the generic listener below still
                            // runs.
                            removeAllViews();
                        }
                        if (contentLoadedListener != null) contentLoadedListener.run();
                    }
                }
        );
    }

    public abstract PhraseAssetInfoExtractor provideModelBuilder();

    public abstract LayoutManager provideLayoutManager();

    public abstract TeltevikContextualPopupViewAdapterBase provideAdapter();

    public abstract void notifyContentLoaded();

    public void setPopupCreationContext(ContextualPopupCreationContext contextualPopupCreationContext) {
        this.popupCreationContext = contextualPopupCreationContext;
    }

    public boolean getDelayedLoading() {
        return true;
    }


    public void setContentLoadedListener(Runnable contentLoadedListener) {
        this.contentLoadedListener = contentLoadedListener;
    }

    /**
     * Uses the runtime class, so log lines name the concrete subclass.
     */
    final String getTagName() {
        return this.getClass().getName();
    }

    @Override
    public boolean canScroll(int i) {
        // Only net movement away from the start counts: canScroll(1) stays false until the content
        // has been scrolled down by a positive total, and any other direction code returns false.
        boolean canScroll = true;
        switch (i) {
            case 1: // vertical
                canScroll = totalVerticalScroll > 0;
                break;
            case 2: // horizontal
                canScroll = totalHorizontalScroll > 0;
                break;
            default:
                canScroll = false;
        }
        return canScroll;
    }
}
