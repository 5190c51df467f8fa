package com.oblato.authpoint.presenter;

import android.text.TextWatcher;

import com.oblato.authpoint.model.AccountConfig;

/**
 * PIN dialog operations on one token. PIN entry and validation take the typed PIN.
 */
public interface TokenPresenter {

    void start();
    void pause();
    void resume(AccountConfig token);

    void onPinEntered(String pin, AccountConfig token);
    void validatePin(String pin, AccountConfig token);
    void cancel(AccountConfig token);
    void forgotPin();

    TextWatcher getPinWatcher();
}
