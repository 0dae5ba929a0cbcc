/*
 * Keys entries by URL and weighs each by its bitmap's byte size, so maxSize is a byte budget.
 * Least recently used bitmaps are evicted once the total exceeds it.
 */
package cn.valririo.www.view;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory image cache for Volley's ImageLoader, sized in bytes.
 */
public class MemoryLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public MemoryLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Example: a bitmap 100 rows high with 400 bytes per row counts as 40,000.
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
