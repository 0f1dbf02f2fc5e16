/*
 * Stands in for an icon while its image loads: it renders the phrase text through an off-screen
 * TextView and asks the image loader for the icon's URL. A response is turned into raw bytes or a
 * bitmap in mData, then every listener registered per container is told of success or error; with
 * none registered, the pending request is dropped. setImageUrl supplies the URL and loader,
 * loading is triggered by onAddedToContainer and onLayoutCalled, and replaceWithImageSpan later
 * swaps this span in the Spannable for the span built for the icon.
 */
package com.teltevik;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.teltevik.analytics.NonThrowingRunnable;
import com.teltevik.data.TeltevikAssetInfoBase;
import com.teltevik.data.TeltevikAssetViewBuilder;
import com.teltevik.data.TeltevikNetworkStateChecker;
import com.teltevik.data.Phrase;
import com.teltevik.data.ViewTarget;
import com.android.volley.VolleyError;
import com.teltevik.volley.toolbox.IResponseListener;
import com.teltevik.volley.toolbox.ImageLoader;

import java.util.HashMap;

public class TeltevikLoadingReplacementSpan extends ReplacementSpan implements ITeltevikDynamicReplacementSpan {

    protected static final String TAG = "TeltevikLoadingImageSpan";
    /**
     * Never attached to a window; prepView measures and lays it out by hand before each size query
     * and draw.
     */
    protected View textView;
    private final float mTextSizeRawPixels;
    private boolean mUseSmallIcons;
    private boolean mDisplayBig;

    private int mMaxWidth;
    private int mMaxHeight;
    private int mMaxWidthForCache;
    /**
     * Size limits handed to the image loader request; set by setImageUrl, distinct from mMaxWidth
     * and mMaxHeight from the constructor.
     */
    private int mMaxHeightForCache;
    String mUrl;
    private ImageLoader mImageLoader;
    private ImageLoader.ImageContainer mImageContainer;
    /**
     * One listener per container: registering again for the same container replaces it. While the
     * map is non-empty, onDetachedFromWindowCalled keeps the request alive.
     */
    HashMap<TeltevikDynamicImageSpansContainer, IResponseListener> mRequestListeners = new HashMap<TeltevikDynamicImageSpansContainer, IResponseListener>();
    Handler mHandler = null;
    /**
     * Loaded content: a byte[] for animated icons, otherwise raw data when present or else a
     * Bitmap; null until a usable response arrives.
     */
    protected Object mData;
    TeltevikAssetInfoBase mIcon;
    private Phrase mPhrase;
    private ITeltevikReplacementSpan.ImageSpanMetadata mImageSpanMetadata;
    /**
     * Set on the first registration and never cleared; only read for the log line when data
     * arrives with no listeners.
     */
    boolean mListenerRegistered = false;

    public TeltevikLoadingReplacementSpan(int maxWidth, int maxHeight, Context context, Phrase phrase, TeltevikAssetInfoBase iconInfo,
                                         ITeltevikReplacementSpan.ImageSpanMetadata metadata, boolean useSmallIcons, boolean displayBig, float textSizeRawPixels) {
        // Bound to the main looper so posted runnables run on the UI thread whichever thread
        // builds the span.
        mHandler = new Handler(Looper.getMainLooper());
        TextView tv = new TextView(context);
        tv.setText(phrase.getPartToReplace());
        // A zero or negative size keeps the TextView's default text size.
        if (textSizeRawPixels > 0.0f) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeRawPixels);
        }
        tv.setBackgroundColor(context.getResources().getColor(R.color.teltevik_transparent));
        textView = tv;
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        mIcon = iconInfo;
        mPhrase = phrase;
        mImageSpanMetadata = metadata;
        mTextSizeRawPixels = textSizeRawPixels;
        mUseSmallIcons = useSmallIcons;
        mDisplayBig = displayBig;
    }

    private void prepView() {
        // UNSPECIFIED specs let the TextView take its natural size, and laying it out at the
        // origin makes getRight and getBottom equal the measured width and height.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthMeasureSpec, heightMeasureSpec);
        textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        prepView();
        canvas.save();
        // Aligns the view's bottom with the line bottom: with bottom 60 and a view 40 tall,
        // drawing starts at y 20.
        int transY = bottom - textView.getBottom();
        canvas.translate(x, transY);
        textView.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        prepView();
        if (fm != null) {

            // Grows the line only when the view is taller than the font, splitting the extra with
            // the odd pixel below: a 45 px view over a 30 px font gives 15, so ascent and top move
            // up 7 and descent and bottom down 8. The returned width is the view's measured width.
            int wantedHeight = textView.getMeasuredHeight();
            int fontHeight = fm.descent - fm.ascent;

            int difference = wantedHeight - fontHeight;
            if (difference > 0) {
                int up = difference / 2;
                int down = difference - up;
                fm.descent += down;
                fm.ascent -= up;
                fm.bottom += down;
                fm.top -= up;
            }
        }
        return textView.getRight();
    }

    /**
     * Only stores the values; no request starts until loadImageIfNecessary runs from a layout or
     * container-add callback.
     */
    public void setImageUrl(final String url, final ImageLoader imageLoader, int maxWidth, int maxHeight) {
        mUrl = url;
        mImageLoader = imageLoader;
        mMaxWidthForCache = maxWidth;
        mMaxHeightForCache = maxHeight;
    }

    public void registerResponseListener(TeltevikDynamicImageSpansContainer container, IResponseListener responseListener) {
        Log.d(TAG, "Registering response listener. Url: " + mUrl);
        mRequestListeners.put(container, responseListener);
        mListenerRegistered = true;
    }

    public void unregisterResponseListener(TeltevikDynamicImageSpansContainer container) {
        Log.d(TAG, "Un-Registering response listener. Before remove: " + mRequestListeners.size() + " .Url: " + mUrl);
        // Removing a container that was never registered returns null and is logged as not
        // removed.
        IResponseListener removedListener = mRequestListeners.remove(container);
        Log.d(TAG, "After remove: " + mRequestListeners.size() + ". Removed: " + (removedListener != null) + " .Url: " + mUrl);
    }

    /**
     * isInLayoutPass only matters for immediate responses: inside a layout pass, those with a
     * bitmap or raw data are posted to the main handler instead of being handled inside the loader
     * call, and those with neither are dropped. The container returned by the loader is kept so
     * later calls can compare its URL or cancel it.
     */
    void loadImageIfNecessary(final boolean isInLayoutPass) {

        // With no URL, any pending request is cancelled and forgotten, and nothing is loaded.
        if (TextUtils.isEmpty(mUrl)) {
            if (mImageContainer != null) {
                mImageContainer.cancelRequest();
                mImageContainer = null;
            }
            setDefaultImageOrNull();
            return;
        }

        // if there was a pre-existing request, cancel it if it's fetching a different URL.
        if (mImageContainer != null && mImageContainer.getRequestUrl() != null) {
            // A matching URL means the current request already covers this span, so no second
            // request is made. A container whose request URL is null skips this check and is
            // replaced below without being cancelled.
            if (mImageContainer.getRequestUrl().equals(mUrl)) {
                // if the request is from the same URL, return.
                return;
            } else {
                // if there is a pre-existing request, cancel it if it's fetching a different URL.
                mImageContainer.cancelRequest();
                setDefaultImageOrNull();
            }
        }

        // The pre-existing content of this view didn't match the current URL. Load the new image.
        ImageLoader.ImageContainer newContainer = mImageLoader.get(mUrl,
                new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        try {
                            // The connectivity check only picks the log level, error when online
                            // and warning when offline; listeners are told of the error by the
                            // loop below whatever it reports.
                            TeltevikNetworkStateChecker.checkInternet(new TeltevikNetworkStateChecker.TeltevikNetworkSateCheckCallback() {
                                @Override
                                public void run(boolean isConnected) {
                                    if (isConnected) {
                                        Log.e(true, TAG, "Error loading image from url: " + mUrl +
                                                ". Error: " + error.getMessage(), error);
                                    } else {
                                        Log.w(false, TAG, "Error loading image, but its OK since there us no internet connection. Url: " + mUrl +
                                                ". Error: " + error.getMessage(), error);
                                    }
                                }
                            });
                            for (IResponseListener listener : mRequestListeners.values()) {
                                listener.onError();
                            }
                        } catch (Throwable t) {
                            Log.e(true, TAG, "Caught exception in onErrorResponse. Url: " + mUrl,t);
                        }
                    }

                    @Override
                    public void onResponse(final ImageLoader.ImageContainer response, final boolean isImmediate) {
                        try {
                            try {
                                if (isImmediate && isInLayoutPass) {
                                    if (response.getBitmap() != null || response.getRawData() != null) {
                                        mHandler.post(new NonThrowingRunnable(TAG, "onResponse", "") {
                                            @Override
                                            public void innerRun() {
                                                responseInternal(response, isImmediate);
                                            }
                                        });
                                    }
                                } else {
                                    responseInternal(response, isImmediate);
                                }

                            } catch (Throwable t) {
                                // A failure while handling the response is reported to listeners
                                // as an error; the outer catch only guards that reporting.
                                Log.e(true, TAG, "Caught exception in onResponse. Url: " + mUrl,t);
                                for (IResponseListener listener : mRequestListeners.values()) {
                                    listener.onError();
                                }
                            }
                        } catch (Throwable t) {
                            Log.e(true, TAG, "Caught exception in onResponse error response. Url: " + mUrl,t);
                        }
                    }

                    void responseInternal(final ImageLoader.ImageContainer response, final boolean isImmediate) {

                        // Animated icons accept only a byte[] raw payload; other icons take raw
                        // data first and a bitmap second. An immediate null result returns without
                        // notifying anyone, while a non-immediate one is reported to every
                        // listener as an error.
                        if (mIcon != null && mIcon.isAnimated()) {
                            Object bytes = response.getRawData();
                            if (bytes != null) {
                                if (bytes instanceof byte[]) {
                                    mData = bytes;
                                } else {
                                    Log.e(true, TAG, "Received non byte array for animated gif: " + mUrl);
                                    for (IResponseListener listener : mRequestListeners.values()) {
                                        listener.onError();
                                    }
                                    return;
                                }
                            } else {
                                if (isImmediate) {
                                    Log.v(TAG, "Received immediate null response for animated gif: " + mUrl);
                                    return;
                                } else {
                                    Log.w(true, TAG, "Received non-immediate null response for animated gif: " + mUrl);
                                    for (IResponseListener listener : mRequestListeners.values()) {
                                        listener.onError();
                                    }
                                    return;
                                }
                            }
                        } else if (response.getRawData() != null) {
                            mData = response.getRawData();
                        } else if (response.getBitmap() != null) {
                            mData = response.getBitmap();
                        } else if (response.getBitmap() == null) {
                            if (isImmediate) {
                                Log.v(TAG, "Received immediate null response for bitmap: " + mUrl);
                                return;
                            } else {
                                Log.e(true, TAG, "Bitmap is null. Url: " + mUrl);
                                for (IResponseListener listener : mRequestListeners.values()) {
                                    listener.onError();
                                }
                                return;
                            }
                        }

                        if (mData != null) {
                            if (mRequestListeners.size() > 0) {
                                for (IResponseListener listener : mRequestListeners.values()) {
                                    listener.onSuccess();
                                }
                            } else {
                                // With no listener to receive the data, detach is posted to the
                                // main thread; as the map is then empty unless something registers
                                // first, it cancels the request and clears mImageContainer.
                                Log.w(true, TAG, "No listeners. Was registered at least once: " + mListenerRegistered + ". Url: " + mUrl);
                                mHandler.post(new NonThrowingRunnable(TAG, "detatching from window", "") {
                                    @Override
                                    public void innerRun() {
                                        onDetachedFromWindowCalled();
                                    }
                                });

                            }
                        } else {
                            Log.e(true, TAG, "Data is null. Url: " + mUrl);
                            for (IResponseListener listener : mRequestListeners.values()) {
                                listener.onError();
                            }
                        }
                    }
                }, mMaxWidthForCache, mMaxHeightForCache, false);

        // update the ImageContainer to be the new bitmap container.
        mImageContainer = newContainer;
    }

    private void setDefaultImageOrNull() {
    }

    @Override
    public void onLayoutCalled() {
        Log.d(TAG, "layout called. Url: " + mUrl);
        loadImageIfNecessary(true);
    }

    @Override
    public void onDetachedFromWindowCalled() {
        Log.d(TAG, "detach called. Url: " + mUrl );
        // A request is cancelled only once no container listens, so a span shared by several
        // containers keeps loading for the rest.
        if (mRequestListeners.size() > 0) {
            Log.d(TAG, "Not detaching cause this span is still hooked to something. Url: " + mUrl);
        } else if (mImageContainer != null) {
            mImageContainer.cancelRequest();
            mImageContainer = null;
        }
    }

    boolean replaceWithImageSpan(Spannable spannable, Context context, IIconInfoDisplayer iconInfoDisplayer, TeltevikDynamicImageSpansContainer container) {
        // -1 from either lookup means the span is no longer in this Spannable, and false is
        // returned without building anything.
        int start = spannable.getSpanStart(this);
        int end = spannable.getSpanEnd(this);
        boolean replaceSucceeded;

        if (start >= 0 && end >= 0) {
            // A null displayer selects the text editor target, any other the wall target.
            ViewTarget viewTarget = iconInfoDisplayer == null ? ViewTarget.TextEditor : ViewTarget.Wall;
            ITeltevikReplacementSpan replacementSpan = TeltevikAssetViewBuilder.getReplacementSpan(
                    viewTarget, mIcon, mPhrase, mImageSpanMetadata.iconSelectionOrigin, mUseSmallIcons, mDisplayBig, mTextSizeRawPixels,
                    spannable);
            if (replacementSpan instanceof ITeltevikDynamicReplacementSpan) {
                // Dynamic replacements are registered with the container; others only go into the
                // text.
                container.addDynamicImageSpan((ITeltevikDynamicReplacementSpan) replacementSpan);
            }
            if (replacementSpan instanceof TeltevikLoadingReplacementSpan) {
                Log.w(true, TAG, "The span after replace is still a loading one..");
            }
            // The new span is set over the same range before this one is removed, so the range is
            // never left without a span.
            spannable.setSpan(replacementSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.removeSpan(this);
            replaceSucceeded = true;

        } else {
            Log.v(TAG, "Span is not in the spannable. Url: " + mUrl);
            replaceSucceeded = false;
        }

        return replaceSucceeded;
    }

    @Override
    public Phrase getPhrase() {
        return mPhrase;
    }

    @Override
    public TeltevikAssetInfoBase getIcon() {
        return mIcon;
    }

    @Override
    public ITeltevikReplacementSpan.ImageSpanMetadata getImageSpanMetadata() {
        return mImageSpanMetadata;
    }

    @Override
    public void onAddedToContainer(TeltevikDynamicImageSpansContainer container) {
        // Called with false, so an immediate response is handled straight away rather than posted.
        loadImageIfNecessary(false);
    }

    @Override
    public void onRemovedFromContainer(TeltevikDynamicImageSpansContainer container) {
        // Unregistering first lets the following detach see the map without this container and
        // cancel the request when no other listener remains.
        unregisterResponseListener(container);
        onDetachedFromWindowCalled();
    }
}
