package com.oblato.authpoint.presenter;

import android.text.TextWatcher;

import com.oblato.authpoint.model.AccountConfig;

/**
 * Operations on one token. Update and rename take the PIN; delete and info do not.
 */
public interface TokenPresenter {

    void refresh();
    void stopRefresh();
    void release();

    void updateToken(String pin, AccountConfig token);
    void renameToken(String pin, AccountConfig token);
    void deleteToken(AccountConfig token);
    void showTokenInfo(AccountConfig token);

    TextWatcher getNameWatcher();
}
