package com.oblato.authpoint.presenter;

/**
 * Contract for progress indication dialog with timeout support.
 */
public interface ProgressDialogView {

    /** Hides the progress indicator. */
    void dismiss();

    /**
     * Updates progress display with remaining time.
     *
     * @param seconds Seconds remaining until timeout
     */
    void setProgress(int seconds);
}
