package com.teltevik.volley.toolbox;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

import com.teltevik.TeltevikBitmapDecodeUtils;
import com.teltevik.Log;
import com.teltevik.Utils;
import com.teltevik.data.TeltevikPrivateConfig;
import com.teltevik.volley.toolbox.ImageLoader.ImageCache;

import java.io.InputStream;

/**
 * A cache that holds strong references to a limited number of Bitmaps. Each time
 * a Bitmap is accessed, it is moved to the head of a queue. When a Bitmap is
 * added to a full cache, the Bitmap at the end of that queue is evicted and may
 * become eligible for garbage collection.
 * 
 * <p>
 * This is a convenience extension of the traditional
 * {@link android.support.v4.util.LruCache LruCache} to support the
 * {@link ImageCache} interface for use with {@link ImageLoader}.
 * </p>
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageCache {
    private static final String TELTEVIK_ICON_NAME_PREFIX = "teltevik_ic_id_";
    private static final String TAG = "TeltevikLRUBitmapCache";
    private Context mContext;


    /**
     * Returns a cache size of one eighth of the maximum heap, in kilobytes.
     */
    public static int getDefaultLruCacheSize() {
        // maxMemory() is in bytes, so dividing by 1024 gives kilobytes, the unit sizeOf also uses.
        // For example, a 256 MB heap gives 262144 KB, and an eighth of that is 32768 KB.
        final int maxMemory =
                (int) (Runtime.getRuntime().maxMemory() / 1024);

        return maxMemory / 8;
    }

    /**
     * Only this constructor stores a context. The pre-installed icon lookup in getBitmap reads it.
     */
    public LruBitmapCache(Context context) {
        this(getDefaultLruCacheSize());
        this.mContext = context;
    }

    public LruBitmapCache(int sizeInKiloBytes) {
        super(sizeInKiloBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // The size must be in kilobytes to match the cache's max size. For example, 400 row bytes
        // × 100 rows = 40000 bytes, which counts as 39 KB. A bitmap under 1024 bytes counts as 0.
        return (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
    }

    @Override
    public Bitmap getBitmap(String url, int width, int height) {
        Bitmap bitmap = get(url);

        if (bitmap == null && mContext != null && TeltevikPrivateConfig.getInstance().usePreInstalledIcons) {
            // lastIndexOf gives -1 when there is no slash, so the whole url is used. For example,
            // ".../a/smile.png" becomes "smile.png", which is looked up as raw resource
            // "teltevik_ic_id_smile".
            String iconName = url.substring(url.lastIndexOf('/') + 1); // Strip the URL path

            final String pkgName = mContext.getPackageName();

            if (pkgName == null){
                Log.e(true, TAG, "package Name is null");
                return null;
            }

            // getIdentifier returns 0 when no resource matches. That is why only a positive id is
            // opened.
            final int IconId = mContext.getResources().getIdentifier(TELTEVIK_ICON_NAME_PREFIX+iconName.replace(".png",""), "raw", pkgName);

            if (IconId > 0) {
                Log.v(TAG, "Fetching image from preInstalled icons");
                try {
                    final InputStream inputStream = mContext.getResources().openRawResource(IconId);
                    if (Utils.isAndroidVersionAtLeast(Build.VERSION_CODES.KITKAT_WATCH)) {
                        // From KITKAT_WATCH on, the decoder gets two separate streams opened over
                        // the same raw resource.
                        bitmap = TeltevikBitmapDecodeUtils.decodeBitmapFromStream(inputStream, mContext.getResources().openRawResource(IconId), width, height, iconName, false);
                    } else {
                        bitmap = TeltevikBitmapDecodeUtils.decodeBitmapFromStream(inputStream, width, height, iconName, false);
                    }

                    if (bitmap == null) {
                        Log.w(false, TAG, "Bitmap is null: " + iconName);
                    } else {
                        Log.v(TAG, "Decoded pre-installed bitmap: " + iconName);
                        // The icon is stored under the original url so the next lookup hits the
                        // cache. Low-memory devices are the exception, because putBitmap stores
                        // nothing there.
                        putBitmap(url, bitmap);
                    }
                } catch (Resources.NotFoundException e) {
                    Log.w(true, TAG, "Icon file doesn't exist in preInstalled images: " + iconName);
                    bitmap = null;
                } catch (OutOfMemoryError e) {
                    // Running out of memory is turned into a null result instead of being thrown
                    // to the caller.
                    System.gc();
                    Log.e(true, TAG, "Could not create bitmap because not enough memory: " + iconName);
                    bitmap = null;
                } catch (Throwable e) {
                    Log.w(true, TAG, "Caught Exception while getting bitmap: " + e);
                    bitmap = null;
                }
            }
        }

        return bitmap;
    }

    @Override
    public void putBitmap(String key, Object bitmap) {
        // On low-memory devices nothing is cached, so every get misses.
        if (!TeltevikPrivateConfig.getInstance().isLowMemoryDevice()) {
            put(key, (Bitmap) bitmap);
        }
    }
}
