package com.oblato.authpoint.presenter;

import android.content.Intent;
import android.text.TextWatcher;

import com.oblato.authpoint.model.AccountConfig;

/**
 * Token registration form. onRegistered receives the serial, the alias and the raw id bytes.
 */
public interface RegistrationView {

    AccountConfig getToken();
    TextWatcher getPinWatcher();

    void clearForm();
    void setCredentials(String serial, String alias);
    void onRegistered(String serial, String alias, byte[] id);
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
