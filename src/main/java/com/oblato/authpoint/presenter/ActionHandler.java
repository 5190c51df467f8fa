/*
 * Relays a confirm-override dialog's three buttons. Positive and negative notify the optional
 * listener and then dismiss the dialog, and details opens the link resolved from the held account
 * config.
 */
package com.oblato.authpoint.presenter;

import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.model.AccountConfig;

public class ActionHandler {
    private ViewContract.ConfirmOverrideContract dialog;
    private DialogActions listener;
    private AccountConfig result;

    public ActionHandler(ViewContract.ConfirmOverrideContract dialog, DialogActions listener, AccountConfig result) {
        this.dialog = dialog;
        this.listener = listener;
        this.result = result;
    }

    /**
     * A null listener is allowed, and the dialog is dismissed either way.
     */
    public void onPositive() {
        if (this.listener != null) {
            this.listener.onConfirm();
        }
        this.dialog.dismiss();
    }

    public void onNegative() {
        if (this.listener != null) {
            this.listener.onCancel();
        }
        this.dialog.dismiss();
    }

    public void onDetails() {
        this.dialog.openLink(this.result.resolveUrl());
    }
}
