package com.oblato.authpoint.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.oblato.authpoint.service.ErrorReporter;

/**
 * A cache for bitmaps.
 */
public class ImageCache {

    // Singleton instance.
    private static ImageCache instance;

    // The internal Lru Cache.
    private LruCache<String, Bitmap> cache;


    //#region - PUBLIC STATIC METHODS
    /**
     * Gets the singleton instance.
     *
     * @return The singleton instance
     */
    public static ImageCache getInstance() {
        // Created lazily on the first call. initCache logs its own failures, so the instance can
        // exist with no cache, and then put and get only log.
        try {
            if (instance == null) {
                instance = new ImageCache();
                instance.initCache();
            }

            return instance;
        } catch (Exception e) {
            ErrorReporter.logThrowable(e);
        }

        return null;
    }
    //#endregion


    //#region - PUBLIC METHODS
    /**
     * Caches the specified bitmap with the specified ID.
     * @param id The ID for the bitmap.
     * @param bitmap The bitmap to cache.
     */
    public void putBitmap(int id, Bitmap bitmap) {
        try {
            // IDs are stored as decimal strings, so each int maps to exactly one key.
            this.cache.put(String.valueOf(id), bitmap);
        } catch (Exception e) {
            ErrorReporter.logThrowable(e);
        }
    }

    /**
     * Gets the cached bitmap specified by the given ID.
     *
     * @param id The id of the bitmap
     * @return The bitmap or <code>null</code> if the bitmap doesn't exist in the cache.
     */
    public Bitmap getBitmap(int id) {
        try {
            return this.cache.get(String.valueOf(id));
        } catch (Exception e) {
            ErrorReporter.logThrowable(e);
        }

        return null;
    }

    /**
     * Initializes the Lru Cache.
     */
    public void initCache() {
        try {
            // Heap limit in kilobytes, the same unit sizeOf returns. Example: a 256 MB heap is
            // 262144 KB, which gives a cache of about 174762 KB.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

            // Use two thirds of the available memory for this memory cache.
            final int cacheSize = (int) (maxMemory / 1.5f);
            this.cache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    final int KILOBYTE = 1024;

                    // The cache size will be measured in kilobytes rather than number of items.
                    return (int) (bitmap.getByteCount() / KILOBYTE);
                }
            };
        } catch (Exception e) {
            ErrorReporter.logThrowable(e);
        }
    }
    //#endregion
}
