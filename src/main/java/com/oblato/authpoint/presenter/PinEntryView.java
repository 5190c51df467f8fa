/*
 * Calls a PIN-setting form makes: submit a new PIN and confirmation, field validators, fingerprint
 * toggling and cancelling.
 */
package com.oblato.authpoint.presenter;

import android.text.TextWatcher;

public interface PinEntryView {

    void changePin(String newPin, String confirmedPin);

    String getDescription();

    TextWatcher getNewPinValidator();

    TextWatcher getConfirmationValidator();

    void setFingerprintActive(boolean active);

    void cancelFingerprint();

    void onFormCancelled();
}
