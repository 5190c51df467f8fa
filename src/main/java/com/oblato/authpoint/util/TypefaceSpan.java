package com.oblato.authpoint.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * The typeface is applied both when measuring and when drawing, so line metrics match the glyphs
 * drawn.
 */
public class TypefaceSpan extends MetricAffectingSpan {

    /** The type face used in this span. */
    private final Typeface typeface;

    /**
     * Creates a span that applies the given {@link android.graphics.Typeface}.
     */
    public TypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    private static void applyTypeface(Paint paint, Typeface tf) {
        paint.setTypeface(tf);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, this.typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, this.typeface);
    }

}
