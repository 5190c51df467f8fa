/*
 * Loads typefaces from app assets once per path and keeps them in a static map, returning the same
 * instance on later lookups; a failed load returns null and is retried on the next call.
 */
package com.oblato.authpoint.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceCache {

    private static HashMap<String, Typeface> typefaceCache = new HashMap<>();

    public static Typeface loadTypeface(Context context, String resourcePath) {
        Typeface tf = typefaceCache.get(resourcePath);

        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), resourcePath);
            } catch (Exception e) {
                return null;
            }
            typefaceCache.put(resourcePath, tf);
        }

        return tf;
    }
}
