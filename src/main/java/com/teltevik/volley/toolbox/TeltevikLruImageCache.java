package com.teltevik.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.teltevik.data.TeltevikPrivateConfig;
import com.teltevik.volley.toolbox.ImageLoader.ImageCache;

/**
 * The image loader's memory cache. Values are decoded Bitmaps or the raw bytes of GIFs, sized in
 * kilobytes against one eighth of the heap. A miss falls back to the pre-installed icons through
 * LruBitmapCache, which keeps the icons it decodes.
 */
public class TeltevikLruImageCache extends LruCache<String, Object> implements ImageCache {
    private final LruBitmapCache mPreInstalledIcons;

    public TeltevikLruImageCache(Context context) {
        super(LruBitmapCache.getDefaultLruCacheSize());
        mPreInstalledIcons = new LruBitmapCache(context);
    }

    @Override
    protected int sizeOf(String key, Object value) {
        if (value instanceof Bitmap) {
            final Bitmap bitmap = (Bitmap) value;
            return (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
        }
        return ((byte[]) value).length / 1024;
    }

    @Override
    public Object getBitmap(String url, int width, int height) {
        final Object value = get(url);
        return value != null ? value : mPreInstalledIcons.getBitmap(url, width, height);
    }

    @Override
    public void putBitmap(String key, Object bitmap) {
        // As in LruBitmapCache, low-memory devices cache nothing.
        if (!TeltevikPrivateConfig.getInstance().isLowMemoryDevice()) {
            put(key, bitmap);
        }
    }
}
