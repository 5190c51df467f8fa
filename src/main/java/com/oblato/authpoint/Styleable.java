package com.oblato.authpoint;

/** Attribute sets read by the custom views: the same arrays as R.styleable. */
public final class Styleable {
    /** index 0 = textStyle, 1 = textType */
    public static final int[] TextView = R.styleable.TextView;
    /** index 0 = zxing_scanner_layout */
    public static final int[] zxing_view = R.styleable.zxing_view;

    private Styleable() {}
}
