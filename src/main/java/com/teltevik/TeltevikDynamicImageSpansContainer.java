/*
 * Manages the spans in one text container's text that change after being set. Loading spans get a
 * response listener, which on success swaps in the image span and then releases the loading span.
 * Animated GIF and place spans share one invalidate listener, which re-sets a span in the text and
 * invalidates the view at most once per draw cycle. Layout and window-detach events are passed on
 * to each tracked span. When new text is set, the spans of the old text are released and those of
 * the new text are taken in.
 */
package com.teltevik;

import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import com.teltevik.analytics.NonThrowingRunnable;
import com.teltevik.volley.toolbox.IResponseListener;

import java.util.HashSet;

public class TeltevikDynamicImageSpansContainer {

    private static final String TAG = "TeltevikLoadingImageSpansContainer";

    /**
     * The currently managed spans
     */
    private HashSet<ITeltevikDynamicReplacementSpan> mSpans = new HashSet<ITeltevikDynamicReplacementSpan>();

    /**
     * Supplies the text, the view and the load callbacks. It is assumed to give a usable view
     * whenever an invalidate or load completes.
     */
    ITeltevikTextContainer mTextContainer;
    /**
     * One instance shared by all animated spans in this container, so the once-per-draw guard
     * covers all of them together.
     */
    ITeltevikDynamicReplacementSpan.InvalidateListener mInvalidateListener;

    public TeltevikDynamicImageSpansContainer(ITeltevikTextContainer textContainer) {
        mTextContainer = textContainer;

        mInvalidateListener = new ITeltevikDynamicReplacementSpan.InvalidateListener() {

            // Set after a repaint request and cleared by onDraw. Further invalidates before the
            // next draw are ignored, so several animating spans cause one repaint per frame.
            boolean invalidateCalledInThisDrawCycle = false;

            @Override
            public void invalidate(ITeltevikDynamicReplacementSpan span) {
                // We notify only once per draw cycle
                if (!invalidateCalledInThisDrawCycle) {
                    Spannable txt = mTextContainer.getText();
                    if (txt == null) {
                        Log.w(true, TAG, "received null spannable from text container");
                    } else {
                        int spanStart = txt.getSpanStart(span);
                        int spanEnd = txt.getSpanEnd(span);
                        // getSpanStart returns -1 when the span is no longer in the text. Nothing
                        // is repainted then, and the guard stays open so a later call can still go
                        // through.
                        if (spanStart >= 0 && spanEnd > 0) {
                            txt.removeSpan(span); // Re-set the span to force a repaint
                            txt.setSpan(span, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            invalidateCalledInThisDrawCycle = true;
                            mTextContainer.getView().invalidate();
                        }
                    }
                }
            }

            @Override
            public void onDraw() {
                invalidateCalledInThisDrawCycle = false;
            }

        };
    }


    public void addDynamicImageSpan(final ITeltevikDynamicReplacementSpan span) {
        mSpans.add(span);
        // Adding a span that is already in the set leaves the set unchanged, but the listener
        // registration and onAddedToContainer below still run again.
        if (span instanceof TeltevikLoadingReplacementSpan) {
            final TeltevikLoadingReplacementSpan loadingReplacementSpan = (TeltevikLoadingReplacementSpan) span;

            loadingReplacementSpan.registerResponseListener(this, new IResponseListener() {

                @Override
                public void onSuccess() {
                    // Replace the loading span with the image span in the text container
                    Spannable txt = mTextContainer.getText();
                    // Returns whether the loading span was found and swapped for the image span. A
                    // false result here is only logged.
                    boolean replaced = loadingReplacementSpan.replaceWithImageSpan(txt,
                            mTextContainer.getView().getContext(),
                            mTextContainer.getIconInfoDisplayer(),
                            TeltevikDynamicImageSpansContainer.this);

                    if (!replaced) {
                        if (mTextContainer instanceof TeltevikEditTextAndTextViewCommonPart) {
                            View view = mTextContainer.getView();
                            if (view instanceof TeltevikEditText) {
                                Log.v(TAG, "Span not replaced in EditText, probably because text it covered was deleted");
                            } else {
                                Log.e(true, TAG, "Span not replaced. Text container class is: " + view.getClass().getSimpleName());
                            }
                        } else {
                            Log.e(true, TAG, "Span not replaced. Text container class is: " + mTextContainer.getClass().getSimpleName());
                        }
                    }

                    // Remove the span from this container
                    Log.d(TAG, "detaching from span after replacing with image. Success: " + replaced);
                    // The replaced flag decides whether the removal is reported as success or
                    // error. Passing false for detachFromSpan means the span's removal callback
                    // runs only later, through the posted runnable.
                    removeDynamicImageSpan(span, replaced, !replaced, false);
                    mTextContainer.onLoadedImageSuccessfuly();
                }

                @Override
                public void onError() {
                    // No image was loaded, so the span is released as neither success nor error,
                    // and the container is then told of the failure.
                    removeDynamicImageSpan(span, false, false, false);
                    mTextContainer.onErrorLoadingImage();
                }
            });
        } else if (span instanceof TeltevikAnimatedGifSpan) {
            TeltevikAnimatedGifSpan animatedGifSpan = (TeltevikAnimatedGifSpan) span;
            animatedGifSpan.registerInvalidateListener(this, mInvalidateListener);
        } else if (span instanceof TeltevikFoursquarePlaceSpan) {
            TeltevikFoursquarePlaceSpan foursquarePlaceSpan = (TeltevikFoursquarePlaceSpan) span;
            foursquarePlaceSpan.registerInvalidateListener(this, mInvalidateListener);
        }
        // Registration comes first, so a span that starts animating here already has this
        // container's listener to reset and notify.
        span.onAddedToContainer(this);
    }


    /**
     * Either the span was replaced, or it was deleted from the text, or it encountered an error loading the image.
     */
    final void removeDynamicImageSpan(final ITeltevikDynamicReplacementSpan span, final boolean success, final boolean error, final boolean detachFromSpan) {
        // The span leaves the tracked set at once, so later layout or detach broadcasts skip it,
        // even before its removal callback has run.
        mSpans.remove(span);

        if (detachFromSpan) {
            // With detachFromSpan true, onRemovedFromContainer runs here right away and again in
            // the posted runnable, so span implementations must handle being called twice.
            removeDynamicImageSpanInner(span);
        }

        // The runnable posted to the main looper runs whatever detachFromSpan is, so every removal
        // reaches the span on the UI thread on a later loop turn.
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new NonThrowingRunnable(TAG, "removeLoadingImageSpan. Success: " + success + ". Error: " + error, "") {

            @Override
            public void innerRun() {
                removeDynamicImageSpanInner(span);
            }
        });
    }

    final void removeDynamicImageSpanInner(ITeltevikDynamicReplacementSpan span) {
        // Detach from span
        span.onRemovedFromContainer(this);
    }


    /**
     * Each span decides for itself whether to stop. An animated GIF still shown by another
     * container keeps running.
     */
    public void onDetachFromWindowCalled() {
        // Notify every managed span that the window was detached
        for (ITeltevikDynamicReplacementSpan span : mSpans) {
            span.onDetachedFromWindowCalled();
        }
    }

    public void onLayoutCalled() {
        for (ITeltevikDynamicReplacementSpan span : mSpans) {
            span.onLayoutCalled();
        }
    }

    /**
     * A new spannable was set in the text container. Detect all spans that need to be managed by
     * this container.
     *
     * @param newText
     */
    public void onSetText(Spannable newText, Spannable oldText) {
        // Release the spans of the old text only if the text has changed
        if (!TextUtils.isEmpty(oldText) && !oldText.equals(newText)) {
            // Asking for the interface type returns every kind of dynamic span at once, whether
            // loading, animated GIF or place.
            ITeltevikDynamicReplacementSpan[] loadingSpans = oldText.getSpans(0, oldText.length(), ITeltevikDynamicReplacementSpan.class);
            if (loadingSpans != null) {
                for (ITeltevikDynamicReplacementSpan span : loadingSpans) {
                    removeDynamicImageSpan(span, false, false, true);
                }
            }
        }
        // Spans of the new text are added even when it equals the old text. The set ignores
        // duplicates, but listeners are registered again.
        if (!TextUtils.isEmpty(newText)) {
            ITeltevikDynamicReplacementSpan[] loadingSpans = newText.getSpans(0, newText.length(), ITeltevikDynamicReplacementSpan.class);
            if (loadingSpans != null) {
                for (ITeltevikDynamicReplacementSpan span : loadingSpans) {
                    addDynamicImageSpan(span);
                }
            }
        }
    }

    public void onRemoveSpan(ITeltevikDynamicReplacementSpan span) {
        // Detaches immediately and again later, because a span removed from the text should stop
        // getting container events at once.
        removeDynamicImageSpan(span, false, false, true);
    }

    public void invalidateSpan(ITeltevikDynamicReplacementSpan span) {
        // Goes through the shared guard, so if another span already asked for a repaint in this
        // draw cycle, the call has no effect.
        mInvalidateListener.invalidate(span);
    }

}
