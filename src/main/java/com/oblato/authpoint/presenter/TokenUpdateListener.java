/*
 * Receives an account token whenever it is updated.
 */
package com.oblato.authpoint.presenter;

import com.oblato.authpoint.model.AccountConfig;

public interface TokenUpdateListener {

    void onTokenUpdated(AccountConfig item);
}
