package com.teltevik.blur;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;

import com.teltevik.Log;

/**
 * Paints a blurred copy of what lies behind a layout. Before each draw of the layout's window it
 * draws the root of the view behind (or of the layout itself) into a downscaled offscreen bitmap,
 * shifted so the bitmap covers the layout's area, and box-blurs it. The layout then paints that
 * bitmap and its own background in place of the usual background pass.
 */
public class BlurRenderer implements ViewTreeObserver.OnPreDrawListener {

    private static final String TAG = "TeltevikBlurRenderer";

    /** The snapshot is taken at 1/DOWNSAMPLE of the layout's size. */
    private static final int DOWNSAMPLE = 4;
    private static final float DEFAULT_BLUR_RADIUS = 12f;

    private final View mView;
    private final IBlurLayout mBlurLayout;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect mDestRect = new Rect();
    private final int[] mViewLocation = new int[2];
    private final int[] mRootLocation = new int[2];

    /** In pixels of the layout's full size. */
    private float mBlurRadius = DEFAULT_BLUR_RADIUS;
    private Bitmap mBitmap;
    private Canvas mOffscreenCanvas;
    private int[] mPixels;
    private int[] mPassPixels;

    public <T extends View & IBlurLayout> BlurRenderer(T view) {
        mView = view;
        mBlurLayout = view;
        // The layout paints in draw(), which a view without a background would otherwise skip.
        view.setWillNotDraw(false);
    }

    public void setBlurRadius(float blurRadius) {
        mBlurRadius = blurRadius;
    }

    public void onAttachedToWindow() {
        mView.getViewTreeObserver().addOnPreDrawListener(this);
    }

    public void onDetachedFromWindow() {
        mView.getViewTreeObserver().removeOnPreDrawListener(this);
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
            mOffscreenCanvas = null;
        }
    }

    /**
     * True for the canvas the snapshot is drawn into, so the layout does not draw itself into it.
     */
    public boolean isOffscreenCanvas(Canvas canvas) {
        return canvas == mOffscreenCanvas;
    }

    @Override
    public boolean onPreDraw() {
        try {
            final int width = mView.getWidth() / DOWNSAMPLE;
            final int height = mView.getHeight() / DOWNSAMPLE;
            if (width <= 0 || height <= 0 || !mView.isShown()) {
                return true;
            }
            View behind = mBlurLayout.getViewBehindPopup();
            View root = (behind != null ? behind : mView).getRootView();

            if (mBitmap == null || mBitmap.getWidth() != width || mBitmap.getHeight() != height) {
                if (mBitmap != null) {
                    mBitmap.recycle();
                }
                mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                mOffscreenCanvas = new Canvas(mBitmap);
                mPixels = new int[width * height];
                mPassPixels = new int[width * height];
            }

            mView.getLocationOnScreen(mViewLocation);
            root.getLocationOnScreen(mRootLocation);
            mBitmap.eraseColor(Color.TRANSPARENT);
            int saveCount = mOffscreenCanvas.save();
            mOffscreenCanvas.scale(1f / DOWNSAMPLE, 1f / DOWNSAMPLE);
            mOffscreenCanvas.translate(mRootLocation[0] - mViewLocation[0], mRootLocation[1] - mViewLocation[1]);
            root.draw(mOffscreenCanvas);
            mOffscreenCanvas.restoreToCount(saveCount);

            int radius = Math.max(1, Math.round(mBlurRadius / DOWNSAMPLE));
            mBitmap.getPixels(mPixels, 0, width, 0, 0, width, height);
            blurPass(mPixels, mPassPixels, width, height, radius, true);
            blurPass(mPassPixels, mPixels, width, height, radius, false);
            mBitmap.setPixels(mPixels, 0, width, 0, 0, width, height);
        } catch (Throwable t) {
            Log.e(true, TAG, "Caught Exception in onPreDraw", t);
        }
        return true;
    }

    /**
     * Paints the blurred snapshot over the layout's area, then the layout's background.
     */
    public void drawToCanvas(Canvas canvas) {
        mDestRect.set(0, 0, mView.getWidth(), mView.getHeight());
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, null, mDestRect, mPaint);
        }
        Drawable background = mView.getBackground();
        if (background != null) {
            background.setBounds(mDestRect);
            background.draw(canvas);
        }
    }

    /**
     * One box blur pass along rows (horizontal) or columns, with the edge pixels extended.
     */
    private static void blurPass(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        final int lines = horizontal ? h : w;
        final int len = horizontal ? w : h;
        final int step = horizontal ? 1 : w;
        final int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            final int start = horizontal ? line * w : line;
            int a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[start + Math.min(Math.max(i, 0), len - 1) * step];
                a += p >>> 24;
                red += (p >> 16) & 0xFF;
                green += (p >> 8) & 0xFF;
                blue += p & 0xFF;
            }
            for (int i = 0; i < len; i++) {
                out[start + i * step] = ((a / div) << 24) | ((red / div) << 16) | ((green / div) << 8) | (blue / div);
                int add = in[start + Math.min(i + r + 1, len - 1) * step];
                int remove = in[start + Math.max(i - r, 0) * step];
                a += (add >>> 24) - (remove >>> 24);
                red += ((add >> 16) & 0xFF) - ((remove >> 16) & 0xFF);
                green += ((add >> 8) & 0xFF) - ((remove >> 8) & 0xFF);
                blue += (add & 0xFF) - (remove & 0xFF);
            }
        }
    }
}
