package com.oblato.authpoint.presenter;

/**
 * Presenter operations the offline transaction screen uses beyond SummaryView.
 */
public interface OfflineTransactionView extends SummaryView {
    String getMaskedPin();

    void pause();

    boolean onMenuItemSelected(Integer num);

    void stop();
}
