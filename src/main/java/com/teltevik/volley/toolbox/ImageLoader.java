package com.teltevik.volley.toolbox;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.teltevik.Log;
import com.teltevik.TeltevikBitmapDecodeUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Fork of Volley's ImageLoader. A loaded image is either a decoded Bitmap or, for a GIF, its raw
 * bytes, which the animated drawable is built from. Results go through the ImageCache, keyed by
 * url and size limits, and requests for the same key share one network request.
 */
public class ImageLoader {
    private static final String TAG = "TeltevikImageLoader";

    private final RequestQueue mRequestQueue;
    private final ImageCache mCache;
    private final HashMap<String, BatchedImageRequest> mInFlightRequests = new HashMap<String, BatchedImageRequest>();
    private final HashMap<String, BatchedImageRequest> mBatchedResponses = new HashMap<String, BatchedImageRequest>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mBatchResponseDelayMs = 100;
    private Runnable mRunnable;

    /**
     * Values are Bitmaps or byte arrays (GIF data).
     */
    public interface ImageCache {
        Object getBitmap(String url, int maxWidth, int maxHeight);

        void putBitmap(String url, Object bitmap);
    }

    public interface ImageListener extends ErrorListener {
        /**
         * isImmediate is true when called during get, either with the cached image or with an
         * empty container while the request runs.
         */
        void onResponse(ImageContainer response, boolean isImmediate);
    }

    public ImageLoader(RequestQueue queue, ImageCache imageCache) {
        mRequestQueue = queue;
        mCache = imageCache;
    }

    /**
     * Returns the cached Bitmap or GIF bytes for the url at these size limits, or null.
     */
    public Object getCached(String url, int maxWidth, int maxHeight, String assetId) {
        final Object cached = mCache.getBitmap(getCacheKey(url, maxWidth, maxHeight), maxWidth, maxHeight);
        Log.v(TAG, "Cache " + (cached == null ? "miss" : "hit") + " for asset " + assetId + ": " + url);
        return cached;
    }

    public ImageContainer get(String requestUrl, ImageListener listener) {
        return get(requestUrl, listener, 0, 0, false);
    }

    /**
     * keepRawData keeps the downloaded bytes undecoded; GIF data is always kept that way.
     */
    public ImageContainer get(String requestUrl, ImageListener imageListener, int maxWidth, int maxHeight, boolean keepRawData) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("ImageLoader must be invoked from the main thread.");
        }
        final String cacheKey = getCacheKey(requestUrl, maxWidth, maxHeight);

        final Object cached = mCache.getBitmap(cacheKey, maxWidth, maxHeight);
        if (cached != null) {
            final ImageContainer container = new ImageContainer(cached, requestUrl, null, null);
            imageListener.onResponse(container, true);
            return container;
        }

        // Not cached: hand out an empty container now and fill it when the request ends.
        final ImageContainer imageContainer = new ImageContainer(null, requestUrl, cacheKey, imageListener);
        imageListener.onResponse(imageContainer, true);

        BatchedImageRequest request = mInFlightRequests.get(cacheKey);
        if (request != null) {
            request.mContainers.add(imageContainer);
            return imageContainer;
        }

        final Request<Object> newRequest = new ImageRequest(requestUrl, maxWidth, maxHeight, keepRawData,
                new Response.Listener<Object>() {
                    @Override
                    public void onResponse(Object response) {
                        onGetImageSuccess(cacheKey, response);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onGetImageError(cacheKey, error);
                    }
                });
        mRequestQueue.add(newRequest);
        mInFlightRequests.put(cacheKey, new BatchedImageRequest(newRequest, imageContainer));
        return imageContainer;
    }

    void onGetImageSuccess(String cacheKey, Object response) {
        mCache.putBitmap(cacheKey, response);
        final BatchedImageRequest request = mInFlightRequests.remove(cacheKey);
        if (request != null) {
            request.mResponse = response;
            batchResponse(cacheKey, request);
        }
    }

    void onGetImageError(String cacheKey, VolleyError error) {
        final BatchedImageRequest request = mInFlightRequests.remove(cacheKey);
        if (request != null) {
            request.mError = error;
            batchResponse(cacheKey, request);
        }
    }

    private void batchResponse(String cacheKey, BatchedImageRequest request) {
        mBatchedResponses.put(cacheKey, request);
        if (mRunnable == null) {
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    for (BatchedImageRequest bir : mBatchedResponses.values()) {
                        for (ImageContainer container : bir.mContainers) {
                            // A cancelled container has no listener.
                            if (container.mListener == null) {
                                continue;
                            }
                            if (bir.mError == null) {
                                container.mData = bir.mResponse;
                                container.mListener.onResponse(container, false);
                            } else {
                                container.mListener.onErrorResponse(bir.mError);
                            }
                        }
                    }
                    mBatchedResponses.clear();
                    mRunnable = null;
                }
            };
            mHandler.postDelayed(mRunnable, mBatchResponseDelayMs);
        }
    }

    private static String getCacheKey(String url, int maxWidth, int maxHeight) {
        return "#W" + maxWidth + "#H" + maxHeight + url;
    }

    /**
     * Holds the result of one get: the image once loaded, and what cancelRequest needs.
     */
    public class ImageContainer {
        Object mData;
        final ImageListener mListener;
        private final String mCacheKey;
        private final String mRequestUrl;

        ImageContainer(Object data, String requestUrl, String cacheKey, ImageListener listener) {
            mData = data;
            mRequestUrl = requestUrl;
            mCacheKey = cacheKey;
            mListener = listener;
        }

        /**
         * Stops listening; the network request is cancelled once no container waits for it.
         */
        public void cancelRequest() {
            if (mListener == null) {
                return;
            }
            BatchedImageRequest request = mInFlightRequests.get(mCacheKey);
            if (request != null) {
                if (request.removeContainerAndCancelIfNecessary(this)) {
                    mInFlightRequests.remove(mCacheKey);
                }
            } else {
                request = mBatchedResponses.get(mCacheKey);
                if (request != null) {
                    request.removeContainerAndCancelIfNecessary(this);
                    if (request.mContainers.size() == 0) {
                        mBatchedResponses.remove(mCacheKey);
                    }
                }
            }
        }

        public Bitmap getBitmap() {
            return mData instanceof Bitmap ? (Bitmap) mData : null;
        }

        public byte[] getRawData() {
            return mData instanceof byte[] ? (byte[]) mData : null;
        }

        public String getRequestUrl() {
            return mRequestUrl;
        }
    }

    private static class BatchedImageRequest {
        private final Request<?> mRequest;
        private final LinkedList<ImageContainer> mContainers = new LinkedList<ImageContainer>();
        Object mResponse;
        VolleyError mError;

        BatchedImageRequest(Request<?> request, ImageContainer container) {
            mRequest = request;
            mContainers.add(container);
        }

        boolean removeContainerAndCancelIfNecessary(ImageContainer container) {
            mContainers.remove(container);
            if (mContainers.size() == 0) {
                mRequest.cancel();
                return true;
            }
            return false;
        }
    }

    /**
     * Downloads an image. GIF data (or any data when keepRawData is set) is delivered as its
     * bytes, anything else as a Bitmap decoded within the size limits.
     */
    private static class ImageRequest extends Request<Object> {
        private static final Object sDecodeLock = new Object();
        private final Response.Listener<Object> mListener;
        private final int mMaxWidth;
        private final int mMaxHeight;
        private final boolean mKeepRawData;

        ImageRequest(String url, int maxWidth, int maxHeight, boolean keepRawData,
                     Response.Listener<Object> listener, ErrorListener errorListener) {
            super(Method.GET, url, errorListener);
            setRetryPolicy(new DefaultRetryPolicy(1000, 2, 2f));
            mListener = listener;
            mMaxWidth = maxWidth;
            mMaxHeight = maxHeight;
            mKeepRawData = keepRawData;
        }

        @Override
        public Priority getPriority() {
            return Priority.LOW;
        }

        @Override
        protected Response<Object> parseNetworkResponse(NetworkResponse response) {
            final byte[] data = response.data;
            Object result;
            if (mKeepRawData || (data != null && data.length >= 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F')) {
                result = data;
            } else {
                synchronized (sDecodeLock) {
                    try {
                        result = TeltevikBitmapDecodeUtils.decodeBitmapFromByteArray(data, mMaxWidth, mMaxHeight, getUrl(), true);
                    } catch (OutOfMemoryError e) {
                        Log.e(true, TAG, "Caught OOM for " + (data == null ? 0 : data.length) + " byte image, url=" + getUrl());
                        return Response.error(new ParseError(e));
                    }
                }
            }
            if (result == null) {
                return Response.error(new ParseError(response));
            }
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(Object response) {
            mListener.onResponse(response);
        }
    }
}
