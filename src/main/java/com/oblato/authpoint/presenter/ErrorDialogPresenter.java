/*
 * Shows one of two backup dialogs, chosen by the mode given at construction, as soon as it is
 * built. On confirm it passes that same mode to the listener and then dismisses the view.
 */
package com.oblato.authpoint.presenter;

import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.adapter.OnPositionChangeListener;

public class ErrorDialogPresenter {

    private ViewContract.ConfirmBackupContract view;
    private OnPositionChangeListener manager;
    private int mode;

    public ErrorDialogPresenter(ViewContract.ConfirmBackupContract view, OnPositionChangeListener manager, int mode) {
        this.view = view;
        this.manager = manager;
        this.mode = mode;
        showDialogForMode();
    }

    private void showDialogForMode() {
        // Only mode 102 gets the confirm variant; every other value gets the warning.
        if (mode==102) {
            view.showBackupConfirm();
        } else {
            view.showBackupWarning();
        }
    }

    public void onConfirm() {
        // The listener is notified before the dismiss.
        manager.onPositionChanged(mode);
        view.dismiss();
    }

}
