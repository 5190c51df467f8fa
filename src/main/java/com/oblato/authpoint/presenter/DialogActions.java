/*
 * Callback pair for confirming or cancelling a dialog.
 */
package com.oblato.authpoint.presenter;

public interface DialogActions {
    void onConfirm();
    void onCancel();
}
