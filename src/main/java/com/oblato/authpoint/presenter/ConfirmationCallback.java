/*
 * Callback that receives the account config the user picked.
 */
package com.oblato.authpoint.presenter;

import com.oblato.authpoint.model.AccountConfig;

public interface ConfirmationCallback {
    void onSelected(AccountConfig config);
}
