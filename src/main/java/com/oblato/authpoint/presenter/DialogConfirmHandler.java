/*
 * Confirms the migrate-all dialog. If the agreement box is checked, it dismisses the dialog and
 * asks the TokenView to migrate all tokens; otherwise it only tints the agreement text.
 */
package com.oblato.authpoint.presenter;

import com.oblato.authpoint.contract.ViewContract;

public class DialogConfirmHandler {
    private TokenView view;
    private ViewContract.MigrateAllContract dialog;

    public DialogConfirmHandler(TokenView view, ViewContract.MigrateAllContract dialog) {
        this.view = view;
        this.dialog = dialog;
    }

    public void onDialogConfirm() {
        if (dialog.isAgreementChecked()) {
            dialog.dismiss();
            view.migrateAll();
        } else {
            dialog.tintAgreementText();
        }
    }
}
