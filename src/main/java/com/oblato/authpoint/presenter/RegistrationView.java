package com.oblato.authpoint.presenter;

import android.content.Intent;
import android.text.TextWatcher;

import com.oblato.authpoint.model.AccountConfig;

/**
 * Token edit form. restoreState receives the name, the label and the image bytes.
 */
public interface RegistrationView {

    AccountConfig getToken();
    TextWatcher getNameWatcher();

    void loadToken();
    void saveToken(String name, String label);
    void restoreState(String name, String label, byte[] image);
    void handleActivityResult(int requestCode, int resultCode, Intent data);
}
