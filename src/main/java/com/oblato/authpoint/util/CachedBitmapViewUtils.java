/*
 * Reads "src" and "quality" from a view's XML attributes and decodes that drawable through the
 * shared ImageCache, which is keyed by resource id. The quality value is used as the BitmapFactory
 * sample size.
 */
package com.oblato.authpoint.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

public class CachedBitmapViewUtils {

    protected Context context;

    public int srcResId;
    protected int quality;

    public CachedBitmapViewUtils(Context context, AttributeSet attrs) {
        this.context = context;

        // Defaults to 0 when the attribute is absent.
        srcResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "src", 0);
        // Defaults to 1, meaning full size. A value of 2 decodes at half width and half height.
        quality = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "quality", 1);
    }

    private Bitmap decodeSampledBitmap(int resId, int sampleSize) {
        // Sample sizes outside 1 to 8 yield null without touching the cache.
        if (sampleSize < 1 || sampleSize > 8) {
            return null;
        }

        Resources res = getContext().getResources();

        // The cache key ignores the sample size, so a later request at another quality gets the
        // bitmap that was decoded first.
        Bitmap decodedBitmap = ImageCache.getInstance().getBitmap(resId);

        if (decodedBitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;

            decodedBitmap = BitmapFactory.decodeResource(res, resId, options);

            if (decodedBitmap != null) {
                ImageCache.getInstance().putBitmap(resId, decodedBitmap);
            }
        }

        return decodedBitmap;
    }

    public Context getContext() {
        return context;
    }

    public Bitmap getBitmap() {
        return decodeSampledBitmap(srcResId, quality);
    }
}
