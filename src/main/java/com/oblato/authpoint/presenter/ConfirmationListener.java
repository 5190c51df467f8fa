/*
 * Handles a picked account config by dismissing the migrate dialog first and then asking the token
 * presenter to migrate to that config.
 */
package com.oblato.authpoint.presenter;

import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.model.AccountConfig;

public class ConfirmationListener implements ConfirmationCallback {
    private ViewContract.MigrateContract dialog;
    private TokenView presenter;

    public ConfirmationListener(TokenView presenter, ViewContract.MigrateContract dialog) {
        this.dialog = dialog;
        this.presenter = presenter;
    }

    @Override
    public void onSelected(AccountConfig config) {
        this.dialog.dismiss();
        this.presenter.migrateToken(config);
    }
}
