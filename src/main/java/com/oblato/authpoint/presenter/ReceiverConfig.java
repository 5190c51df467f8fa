/*
 * Supplies a broadcast receiver, attempt counts and handlers for exceeded attempts or
 * cancellation.
 */
package com.oblato.authpoint.presenter;

import android.content.BroadcastReceiver;

public interface ReceiverConfig {

    BroadcastReceiver getReceiver();

    void handleExceededAttempts();
    void onCancel();

    int getRemainingAttempts();
    int getAttemptCount();
}
