/*
 * Declares what the enable-PIN dialog calls on its presenter: watchers for its two PIN fields, the
 * enable and disable actions, the detail text and the enable button state.
 */
package com.oblato.authpoint.presenter;

import android.text.TextWatcher;
import android.widget.Button;

import com.oblato.authpoint.adapter.TokenEventListener;

public interface EnablePinContract {
    TextWatcher getNewPinWatcher();
    void disablePin(TokenEventListener listener);
    void enablePin(String newPin, String confirmNewPin);
    void updateButtonState(Button button);
    String getEnableDetails();
    TextWatcher getConfirmPinWatcher();
}
