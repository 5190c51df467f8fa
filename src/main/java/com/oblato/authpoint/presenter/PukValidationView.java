/*
 * Calls the PUK entry dialog makes on its presenter, including biometric validation.
 */
package com.oblato.authpoint.presenter;

import android.text.TextWatcher;

public interface PukValidationView {

    void validatePuk(String puk);
    void cancel();
    void startBiometricValidation();
    TextWatcher getPukWatcher();
    String getPukDetails();
    void dismissProgress();
}
