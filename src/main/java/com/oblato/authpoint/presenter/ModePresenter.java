/*
 * Passes progress codes to the mode view: 0 resets the progress, 1 and 2 update it, and other
 * codes are ignored. dismiss closes the view.
 */
package com.oblato.authpoint.presenter;

import com.oblato.authpoint.contract.ViewContract;

/**
 * Mode presenter
 */
public class ModePresenter implements ProgressDialogView {

    private ViewContract.ModeView view;

    /**
     * Constructor with a View to control
     *
     * @param view View to control
     */
    public ModePresenter(ViewContract.ModeView view) {
        this.view = view;
    }

    @Override
    public void dismiss() {
        view.closeView();
    }

    @Override
    public void setProgress(int progressCode) {
        switch (progressCode) {
            case 0:
                view.resetProgress(progressCode);
                break;
            case 1:
                view.updateProgress(progressCode);
                break;
            case 2:
                view.updateProgress(progressCode);
                break;
            default:
                break;
        }
    }
}
