package com.oblato.authpoint.presenter;

import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.model.AccountConfig;

/**
 * View controller which can confirm an option so the parent view can take action
 */
public class SelectionPresenter {

    private TokenView selectionListener;
    private ViewContract.DeleteContract dialog;

    /**
     *
     * @param selectionListener Listener that removes the selected token
     * @param dialog View for selection events and dismissal
     */
    public SelectionPresenter(TokenView selectionListener, ViewContract.DeleteContract dialog) {
        this.selectionListener = selectionListener;
        this.dialog = dialog;
    }

    /**
     * Delete selected item
     *
     * @param deleteTokenLocally Item to delete if confirmed
     */
    public void onItemSelected(AccountConfig deleteTokenLocally) {
        // A null item is ignored. The first selection shows the prompt, and a selection after
        // confirmation removes the token and dismisses.
        if (deleteTokenLocally != null) {
            if (dialog.isConfirmed()) {
                selectionListener.removeToken(deleteTokenLocally);
                dialog.dismiss();
            } else {
                // confirm tap
                dialog.showConfirmPrompt();
            }
        }
    }
}
