/*
 * Contract for a token screen presenter: lifecycle, PIN entry and validation for a token, cancel,
 * forgotten PIN and a PIN watcher.
 */
package com.oblato.authpoint.presenter;

import android.text.TextWatcher;

import com.oblato.authpoint.model.AccountConfig;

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
