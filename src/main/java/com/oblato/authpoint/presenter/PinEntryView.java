package com.oblato.authpoint.presenter;

import android.text.TextWatcher;

/**
 * PIN setup input with new and confirmed values only, no old PIN.
 */
public interface PinEntryView {

    void setPins(String newPin, String confirmedPin);

    String getPin();

    TextWatcher getNewPinWatcher();

    TextWatcher getConfirmPinWatcher();

    void setSubmitEnabled(boolean enabled);

    void clearPin();

    void clearError();
}
