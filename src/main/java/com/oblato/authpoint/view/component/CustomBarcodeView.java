package com.oblato.authpoint.view.component;

import android.content.Context;
import android.util.AttributeSet;

import com.journeyapps.barcodescanner.BarcodeView;

/** The scanner surface of CustomDecoratedBarcodeView; it lets the decorated view apply its attributes. */
public class CustomBarcodeView extends BarcodeView {
    public CustomBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initializeAttributes(AttributeSet attrs) {
        super.initializeAttributes(attrs);
    }
}
