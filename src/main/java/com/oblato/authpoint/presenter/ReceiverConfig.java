package com.oblato.authpoint.presenter;

import android.content.BroadcastReceiver;

/**
 * A broadcast receiver together with the exceeded-attempts calls and the attempt counts.
 */
public interface ReceiverConfig {

    BroadcastReceiver getReceiver();

    void handleExceededAttempts();
    void onCancel();

    int getRemainingAttempts();
    int getAttemptCount();
}
