/*
 * Contract for a token registration screen: load and save with name and label, restore form state
 * with image bytes, handle activity results.
 */
package com.oblato.authpoint.presenter;

import android.content.Intent;
import android.text.TextWatcher;

import com.oblato.authpoint.model.AccountConfig;

public interface RegistrationView {

    AccountConfig getToken();
    TextWatcher getNameWatcher();

    void loadToken();
    void saveToken(String name, String label);
    void restoreState(String name, String label, byte[] image);
    void handleActivityResult(int requestCode, int resultCode, Intent data);
}
