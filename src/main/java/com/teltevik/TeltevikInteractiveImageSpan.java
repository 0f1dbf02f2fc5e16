/*
 * Draws an image span whose drawable sits on the bottom of the line, or on the baseline when
 * aligned that way, and runs a repeating float animator on the "Pulsate" property for it. The
 * animator starts in the constructor, and every update re-attaches the span to the same range of
 * the Spannable it was given, so the hosting text redraws. Detach cancels the animator and each
 * layout call cancels and restarts it, while being added to or removed from a container does
 * nothing.
 */
package com.teltevik;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.Spannable;

import com.teltevik.data.TeltevikAssetInfoBase;
import com.teltevik.data.TeltevikPrivateConfig;
import com.teltevik.data.Phrase;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class TeltevikInteractiveImageSpan extends TeltevikImageSpan implements ITeltevikDynamicReplacementSpan {

    private ObjectAnimator mSpanAnimation;
    private static final String TAG = "TeltevikInteractiveImageSpan";
    /**
     * Text that holds this span; invalidateSelf looks up the span's range in it on every animator
     * update.
     */
    private final Spannable mText;

    public TeltevikInteractiveImageSpan(Drawable drawable, Phrase phrase, TeltevikAssetInfoBase icon, ITeltevikReplacementSpan.IconSelectionOrigin iconSelectionOrigin,
                                       Spannable text) {
        super(drawable, phrase, icon, iconSelectionOrigin);
        mText = text;
        // The animator starts as soon as the span is built, before it is attached to any text;
        // until it is, invalidateSelf finds no range and does nothing.
        animate();
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        canvas.save();
        // Moves the drawable's bottom to the line bottom, e.g. bottom 50 with bounds bottom 40
        // gives 10; baseline alignment then lifts it by the font descent, so a descent of 8 gives
        // 2.
        int transY = bottom - getDrawable().getBounds().bottom;
        if (mVerticalAlignment == ALIGN_BASELINE) {
            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            transY -= fontMetrics.descent;
        }
        canvas.translate(x, transY);
        Rect bounds = getDrawable().getBounds();
        float cX = bounds.left + bounds.width() / 2;
        float cY = bounds.top + bounds.height() / 2;

        canvas.scale(1.0F, 1.0F, cX, cY);
        getDrawable().draw(canvas);
        canvas.restore();
    }

    private void animate () {
        try {
            mSpanAnimation = ObjectAnimator.ofFloat(this, "Pulsate", TeltevikPrivateConfig.getInstance().pulsateAnimationFrom, TeltevikPrivateConfig.getInstance().pulsateAnimationTo);
            mSpanAnimation.setDuration(TeltevikPrivateConfig.getInstance().pulsateAnimationDuration);
            mSpanAnimation.setRepeatCount(TeltevikPrivateConfig.getInstance().pulsateAnimationRepeatCount);
            // REVERSE makes every other repeat run from the end value back to the start, giving a
            // back-and-forth pulse.
            mSpanAnimation.setRepeatMode(ValueAnimator.REVERSE);
            mSpanAnimation.start();
            mSpanAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        invalidateSelf ();
                    } catch (Throwable t) {
                        Log.e(true, TAG, "Exception when invalidating self", t);
                    }
                }
            });
        } catch (Throwable t) {
            Log.e(true, TAG, "Exception when animating span" , t);
        }
    }

    private void stopAnimation (){
        mSpanAnimation.cancel();
    }

    /**
     * A range of -1 means the span is not in mText. Removing and setting the span again over the
     * same range, with exclusive-exclusive flags, reports a span change to the text's watchers so
     * an attached view redraws it.
     */
    final void invalidateSelf() {
        int end = mText.getSpanEnd(this);
        int start = mText.getSpanStart(this);
        if (start != -1 && end != -1) {
            mText.removeSpan(this);
            mText.setSpan(this, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    public void onDetachedFromWindowCalled() {
        Log.d(TAG, "detach called on interactive span. phrase: " + getPhrase() +
                ", iconId: " + getIcon().getId());
        stopAnimation ();
    }

    @Override
    public void onLayoutCalled() {
        Log.d(TAG, "layout called on interactive span. phrase: " + getPhrase() +
                ", iconId: " + getIcon().getId());
        // Each layout call cancels the previous animator, then builds a new one and stores it in
        // mSpanAnimation in its place.
        if (mSpanAnimation != null) {
            stopAnimation ();
        }
        animate ();
    }

    @Override
    public void onAddedToContainer(TeltevikDynamicImageSpansContainer container) {

    }

    @Override
    public void onRemovedFromContainer(TeltevikDynamicImageSpansContainer container) {

    }
}
