/*
 * Operations the push approval screen calls on its presenter.
 */
package com.oblato.authpoint.presenter;

public interface PushApprovalView  extends SummaryView {
    public void approve(boolean accepted );
    public void cancel();
    public void startListening();
    public void onResume();
}
