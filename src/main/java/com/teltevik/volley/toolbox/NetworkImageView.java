package com.teltevik.volley.toolbox;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.teltevik.data.TeltevikAssetInfoBase;
import com.teltevik.volley.toolbox.ImageLoader.ImageContainer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Fork of Volley's NetworkImageView. Loads its url through the ImageLoader when laid out (or at
 * once when it already has a size); NetworkImageViewListener sets the result, a Bitmap or an
 * animated GIF drawable, and tells the registered IResponseListeners.
 */
public class NetworkImageView extends ImageView {
    String mUrl;
    int mDefaultImageId;
    int mErrorImageId;
    TeltevikAssetInfoBase mIconData;
    // Copy-on-write: a listener may unregister the listeners while they are being told.
    final List<IResponseListener> mRequestListeners = new CopyOnWriteArrayList<IResponseListener>();

    private ImageLoader mImageLoader;
    private ImageContainer mImageContainer;
    private int mMaxWidth = -1;
    private int mMaxHeight = -1;
    private boolean mUseCircularImage;

    public NetworkImageView(Context context) {
        this(context, null);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A null or empty url cancels any load and shows the default image. The cache limits follow
     * the view's size.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        setImageUrl(url, null, imageLoader, -1, -1, false);
    }

    /**
     * iconData tells whether the image is animated; maxWidth and maxHeight are the cache limits
     * the image is decoded to. Nothing reads the last argument.
     */
    public void setImageUrl(String url, TeltevikAssetInfoBase iconData, ImageLoader imageLoader, int maxWidth, int maxHeight, boolean flag) {
        mUrl = url;
        mIconData = iconData;
        mImageLoader = imageLoader;
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        loadImageIfNecessary(false);
    }

    public void setDefaultImageResId(int defaultImage) {
        mDefaultImageId = defaultImage;
    }

    public void setErrorImageResId(int errorImage) {
        mErrorImageId = errorImage;
    }

    public void setUseCircularImage(boolean useCircularImage) {
        mUseCircularImage = useCircularImage;
    }

    public boolean getUseCircularImage() {
        return mUseCircularImage;
    }

    public void registerResponseListener(IResponseListener listener) {
        mRequestListeners.add(listener);
    }

    public void unregisterPreviousListeners() {
        mRequestListeners.clear();
    }

    public void startAnimation() {
        if (getDrawable() instanceof GifDrawable) {
            ((GifDrawable) getDrawable()).start();
        }
    }

    public void stopAnimation() {
        if (getDrawable() instanceof GifDrawable) {
            ((GifDrawable) getDrawable()).stop();
        }
    }

    /**
     * Cancels the pending load, clears the image and recycles its bitmap, each as asked. The
     * bitmap is shared with the image cache, so recycle it only when nothing else shows it.
     */
    public void recycle(boolean cancelRequest, boolean clearImage, boolean recycleBitmap) {
        stopAnimation();
        if (cancelRequest && mImageContainer != null) {
            mImageContainer.cancelRequest();
            mImageContainer = null;
        }
        final Drawable drawable = getDrawable();
        if (clearImage) {
            setImageDrawable(null);
        }
        if (recycleBitmap && drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            ((BitmapDrawable) drawable).getBitmap().recycle();
        }
    }

    void loadImageIfNecessary(final boolean isInLayoutPass) {
        final int width = getWidth();
        final int height = getHeight();

        boolean wrapWidth = false, wrapHeight = false;
        if (getLayoutParams() != null) {
            wrapWidth = getLayoutParams().width == LayoutParams.WRAP_CONTENT;
            wrapHeight = getLayoutParams().height == LayoutParams.WRAP_CONTENT;
        }

        // Without a size (and not wrapping its content) the view waits for its layout pass.
        if (width == 0 && height == 0 && !(wrapWidth && wrapHeight)) {
            return;
        }

        if (TextUtils.isEmpty(mUrl)) {
            if (mImageContainer != null) {
                mImageContainer.cancelRequest();
                mImageContainer = null;
            }
            setDefaultImageOrNull();
            return;
        }

        if (mImageContainer != null && mImageContainer.getRequestUrl() != null) {
            if (mImageContainer.getRequestUrl().equals(mUrl)) {
                return;
            }
            mImageContainer.cancelRequest();
            setDefaultImageOrNull();
        }

        final int maxWidth = mMaxWidth >= 0 ? mMaxWidth : (wrapWidth ? 0 : width);
        final int maxHeight = mMaxHeight >= 0 ? mMaxHeight : (wrapHeight ? 0 : height);
        mImageContainer = mImageLoader.get(mUrl, new NetworkImageViewListener(this, isInLayoutPass),
                maxWidth, maxHeight, mIconData != null && mIconData.isAnimated());
    }

    private void setDefaultImageOrNull() {
        if (mDefaultImageId != 0) {
            setImageResource(mDefaultImageId);
        } else {
            setImageBitmap(null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        loadImageIfNecessary(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mImageContainer != null) {
            // If the view was bound to an image request, cancel it and clear out the image.
            mImageContainer.cancelRequest();
            setImageBitmap(null);
            mImageContainer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }
}
