/*
 * A LinearLayout that paints a blurred backdrop under its children by handing drawing to a
 * BlurRenderer built in init. Attach and detach are forwarded to the renderer. Each draw lets the
 * renderer paint onto the canvas first and then draws the children over it. A canvas the renderer
 * reports as its own offscreen canvas gets nothing at all. In the layout editor the renderer is
 * never created and normal LinearLayout drawing runs, and every renderer call logs a Throwable
 * instead of passing it on.
 */
package com.teltevik.blur;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.teltevik.Log;
import com.teltevik.R;

/**
 * A linear layout with blur capabilities.
 */
public class BlurLinearLayout extends LinearLayout implements IBlurLayout {

    /** The tag used in all logs prints. */
    private static final String TAG = "TeltevikBlurLinearLayout";

    /** The blur renderer. */
    private BlurRenderer mBlurRenderer;

    /**
     * Only stored and returned through the IBlurLayout popup accessors; nothing else in this class
     * reads it.
     */
    private View mViewBehindLayout;

    /**
     * Instantiates a new blur linear layout.
     *
     * @param context
     *            the context
     */
    public BlurLinearLayout(Context context) {
        super(context);
        // With null attrs, init creates the renderer but skips attribute parsing, so the renderer
        // keeps whatever radius it starts with.
        init(null);
    }

    /**
     * Instantiates a new blur linear layout.
     *
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public BlurLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * Instantiates a new blur linear layout.
     *
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     * @param defStyle
     *            the def style
     */
    @SuppressLint("NewApi")
    public BlurLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Inits the layout.
     *
     * @param attrs
     *            the attrs
     */
    private void init(AttributeSet attrs) {
        // In edit mode mBlurRenderer stays null, which is why the attach, detach and draw paths
        // test isInEditMode again before using it.
        if (!isInEditMode()) {
            try {
                mBlurRenderer = new BlurRenderer(this);
                if (null != attrs) {
                    TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TeltevikBlurView);
                    for (int i = 0; i < a.getIndexCount(); i++) {
                        int attr = a.getIndex(i);
                        if (attr == R.styleable.TeltevikBlurView_teltevik_blur_radius) {
                            float defaultValue = 1f;
                            // The loop only visits indices the attribute set actually defines, so
                            // the 1f default applies only if the entry yields no float.
                            float radius = a.getFloat(attr, defaultValue);
                            mBlurRenderer.setBlurRadius(radius);
                        }
                    }
                    // Recycled after the loop, once every value has been read out of the array.
                    a.recycle();
                }
            } catch (Throwable t) {
                Log.e(true, TAG, "Caught Exception in Ctor", t);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            try {
                mBlurRenderer.onAttachedToWindow();
            } catch (Throwable t) {
                Log.e(true, TAG, "Caught Exception in onAttachToWindow", t);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!isInEditMode()) {
            try {
                mBlurRenderer.onDetachedFromWindow();
            } catch (Throwable t) {
                Log.e(true, TAG, "Caught Exception in onDetachFromWindow", t);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void draw(Canvas canvas) {
        if (isInEditMode()) {
            super.draw(canvas);
        } else {
            try {
                // In normal mode super.draw is never called, so the framework's own background
                // pass is skipped; the renderer output takes its place, then the children are
                // drawn on top.
                if (!mBlurRenderer.isOffscreenCanvas(canvas)) {
                    mBlurRenderer.drawToCanvas(canvas);
                    super.dispatchDraw(canvas);
                }
            } catch (Throwable t) {
                Log.e(true, TAG, "Caught Exception in draw", t);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (isInEditMode()) {
            super.dispatchDraw(canvas);
        } else {
            try {
                if (!mBlurRenderer.isOffscreenCanvas(canvas)) {
                    // Drawing children onto the renderer's offscreen canvas is suppressed here as
                    // well, for any call that reaches dispatchDraw without passing through draw.
                    super.dispatchDraw(canvas);
                }
            } catch (Throwable t) {
                Log.e(true, TAG, "Caught Exception in dispatchDraw", t);
            }
        }
    }

    /**
     * Sets the blur radius.
     *
     * @param blurRadius
     *            the new blur radius
     */
    public void setBlurRadius(float blurRadius) {
        try {
            mBlurRenderer.setBlurRadius(blurRadius);
            // Invalidating forces a redraw so the new radius shows on the next draw pass.
            invalidate();
        } catch (Throwable t) {
            Log.e(true, TAG, "Caught Exception in dispatchDraw", t);
        }
    }

    @Override
    public void setViewBehindPopup(View viewBelow) {
        // Keeps the reference as given; the renderer is not told about it here.
        mViewBehindLayout = viewBelow;
    }

    @Override
    public View getViewBehindPopup() {
        return mViewBehindLayout;
    }

}
