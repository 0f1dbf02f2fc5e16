/*
 * Animates a GIF image span inside styled text and keeps each text container that shows it
 * repainting. It registers itself as the drawable's callback, so frame invalidations arrive in
 * invalidateDrawable and go to one invalidate listener per container. Frame timing runs on a
 * main-looper Handler. The animation starts when the span is added to a container or on layout. It
 * stops when the last container lets go of it. Calling onDraw on each listener, both before
 * starting and after every draw, clears that listener's once-per-draw-cycle guard so the next
 * frame can request a repaint.
 */
package com.teltevik;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.teltevik.data.TeltevikAssetInfoBase;
import com.teltevik.data.Phrase;

import java.util.HashMap;

import pl.droidsonroids.gif.GifDrawable;

public class TeltevikAnimatedGifSpan extends TeltevikImageSpan implements Drawable.Callback, ITeltevikDynamicReplacementSpan {

    private static final String TAG = "TeltevikAnimatedImageSpan";

    /**
     * One listener per container, keyed by the container, so registering again for the same
     * container replaces the old listener. The number of entries decides whether a detach or
     * removal stops the animation.
     */
    private HashMap<TeltevikDynamicImageSpansContainer, ITeltevikDynamicReplacementSpan.InvalidateListener> mInvalidateListeners
            = new HashMap<TeltevikDynamicImageSpansContainer, ITeltevikDynamicReplacementSpan.InvalidateListener>();

    /**
     * Bound to the main looper, so frame runnables scheduled by the drawable always run on the UI
     * thread, whichever thread scheduled them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public TeltevikAnimatedGifSpan(Drawable d, Phrase phrase, TeltevikAssetInfoBase iconInfo,
                                  ITeltevikReplacementSpan.IconSelectionOrigin selectionOrigin) {
        super(d, phrase, iconInfo, selectionOrigin);
        // Makes this span the drawable's callback, so its invalidate and schedule requests come to
        // the overrides below. With a null drawable there is nothing to animate, and
        // startAnimation or stopAnimation only log a warning.
        if (d != null) {
            d.setCallback(this);
        }
    }

    @SuppressLint("WrongCall")
    private void startAnimation() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            Log.w(true, TAG, "Trying to start Animation, but drawable is null");
        } else if (drawable instanceof GifDrawable) {
            GifDrawable gifDrawable = (GifDrawable) drawable;
            // Starting only when the GIF is not running keeps repeated layout or add events from
            // restarting it. The listeners are reset first, so the first frame's invalidate is not
            // swallowed by a guard left over from an earlier cycle.
            if (!gifDrawable.isRunning()) {
                for (ITeltevikDynamicReplacementSpan.InvalidateListener listener : mInvalidateListeners.values()) {
                    listener.onDraw();
                }
                gifDrawable.start();
            }
        } else {
            Log.w(true, TAG, "Animation drawable is not GifDrawable");
        }
    }

    private void stopAnimation() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            Log.w(true, TAG, "Trying to stop Animation, but drawable is null");
        } else if (drawable instanceof GifDrawable) {
            GifDrawable gifDrawable = (GifDrawable) drawable;
            if (gifDrawable.isRunning()) {
                gifDrawable.stop();
            }
        } else {
            Log.w(true, TAG, "Animation drawable is not GifDrawable");
        }
    }

    public void registerInvalidateListener(TeltevikDynamicImageSpansContainer container, ITeltevikDynamicReplacementSpan.InvalidateListener listener) {
        Log.d(TAG, "Registering invalidate listener");
        mInvalidateListeners.put(container, listener);
    }

    public void unregisterInvalidateListener(TeltevikDynamicImageSpansContainer container) {
        Log.d(TAG, "Un-Registering invalidate listener. Before remove: " + mInvalidateListeners.size());
        ITeltevikDynamicReplacementSpan.InvalidateListener listener = mInvalidateListeners.remove(container);
        Log.d(TAG, "After remove: " + mInvalidateListeners.size() + ". Removed: " + (listener != null));
    }

    @Override
    public void onDetachedFromWindowCalled() {
        // With more than one registered container, another view still shows this span, so the
        // animation keeps running. With one or none, it stops.
        if (mInvalidateListeners.size() <= 1) {
            stopAnimation();
        }
    }

    @Override
    public void onLayoutCalled() {
        startAnimation();
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        for (ITeltevikDynamicReplacementSpan.InvalidateListener listener : mInvalidateListeners.values()) {
            listener.invalidate(this);
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        // The drawable is passed as the token, so unscheduleDrawable can remove exactly this
        // drawable's runnable.
        mHandler.postAtTime(what, who, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        mHandler.removeCallbacks(what, who);
    }

    @Override
    public void onAddedToContainer(TeltevikDynamicImageSpansContainer container) {
        startAnimation();
    }

    @Override
    public void onRemovedFromContainer(TeltevikDynamicImageSpansContainer container) {
        unregisterInvalidateListener(container);
        // The animation stops only after the last container has unregistered. Other containers
        // that still show the span keep it animating.
        if (mInvalidateListeners.size() == 0) {
            onDetachedFromWindowCalled();
        }
    }

    @SuppressLint("WrongCall")
    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, @NonNull Paint paint) {
        super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        // Runs after the frame is painted and re-opens each container's guard, so at most one
        // repaint request gets through per drawn frame.
        for (ITeltevikDynamicReplacementSpan.InvalidateListener listener : mInvalidateListeners.values()) {
            listener.onDraw();
        }
    }
}
