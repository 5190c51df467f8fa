/*
 * Contract for changing a PIN from current to new plus confirmation, each field validated.
 */
package com.oblato.authpoint.presenter;

import android.text.TextWatcher;

public interface PinInputView {

    void changePin(String oldPin, String newPin, String confirmedPin);

    String getDescription();

    TextWatcher getCurrentPinValidator();

    TextWatcher getNewPinValidator();

    TextWatcher getConfirmationValidator();
}
