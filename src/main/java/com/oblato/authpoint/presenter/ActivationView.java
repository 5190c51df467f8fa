/*
 * Presenter contract for the manual activation form: setup, the name and key field watchers, and
 * the activate call with its optional image.
 */
package com.oblato.authpoint.presenter;

import android.graphics.Bitmap;
import android.text.TextWatcher;

public interface ActivationView extends AuthFragmentView {
    void setup();

    TextWatcher getNameWatcher();

    void activate(String name, String secret, String issuer, Bitmap bitmap, boolean addToFront);

    TextWatcher getKeyWatcher();
}
