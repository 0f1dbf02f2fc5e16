package com.teltevik.volley.toolbox;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.teltevik.data.TeltevikPrivateConfig;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class Volley {
    public static final String TAG = "Teltevik" + Volley.class.getSimpleName();

    private static final String DEFAULT_CACHE_DIR = "volley-teltevik";
    private static RequestQueue sRequestQueue;
    private static ImageLoader sImageLoader;
    private static Context sContext;

    /**
     * Sets the context that lazy creation depends on and builds the queue and the loader right
     * away. It must run before any getter is used.
     */
    public static void forceInit(Context ctx) {
        sContext = ctx;
        getImageLoader();
    }

    /**
     * Creates a default instance of the worker pool and calls {@link com.android.volley.RequestQueue#start()} on it.
     *
     * @param context A {@link android.content.Context} to use for creating the cache dir.
     * @param stack An {@link com.android.volley.toolbox.HttpStack} to use for the network, or null for default.
     * @return A started {@link com.android.volley.RequestQueue} instance.
     */
    public static RequestQueue newRequestQueue(Context context, HttpStack stack){
        File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);

        // This is kept as the user agent when the package cannot be looked up.
        String userAgent = "volley/0";
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (stack == null) {
            // Always HurlStack: HttpClientStack needs android.net.http.AndroidHttpClient, which current Android lacks.
            stack = new HurlStack();
        }

        BasicNetwork network = new BasicNetwork(stack);

        int maxDiskCacheSize = TeltevikPrivateConfig.getInstance().diskCacheSize;
        // The disk cache limit comes from the config, not from a fixed default.
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir, maxDiskCacheSize), network);

        // The queue is returned already started, so callers must not start it again.
        queue.start();
        return queue;
    }

    /**
     * Creates a default instance of the worker pool and calls {@link com.android.volley.RequestQueue#start()} on it.
     *
     * @param context A {@link android.content.Context} to use for creating the cache dir.
     * @return A started {@link com.android.volley.RequestQueue} instance.
     */
    public static RequestQueue newRequestQueue(Context context){
        return newRequestQueue(context, null);
    }

    public static RequestQueue getRequestQueue() {
        if (sRequestQueue == null){
            // Built once from sContext on first use, so the context must be set first.
            sRequestQueue = newRequestQueue(sContext);
        }
        return sRequestQueue;
    }

    public static ImageLoader getImageLoader() {
        // Makes sure sRequestQueue exists, because the loader below reads the field directly.
        getRequestQueue();

        if (sImageLoader == null) {
            sImageLoader = new ImageLoader(sRequestQueue, new TeltevikLruImageCache(sContext));
        }
        return sImageLoader;
    }

    /**
     * Adds the specified request to the global queue, if tag is specified
     * then it is used else Default TAG is used.
     */
    public static <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty/null
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);

        getRequestQueue().add(req);
    }

    /**
     * Adds the specified request to the global queue using the Default TAG.
     */
    public static <T> void addToRequestQueue(Request<T> req) {
        // Always uses the default TAG, so cancelPendingRequests(TAG) also cancels these requests.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Cancels all pending requests by the specified TAG, it is important to specify a TAG so that the pending/ongoing requests can be cancelled.
     */
    public static void cancelPendingRequests(Object tag) {
        // If no queue was ever created, nothing can be pending. This avoids creating a queue just
        // to cancel.
        if (sRequestQueue != null) {
            sRequestQueue.cancelAll(tag);
        }
    }
}
