package com.oblato.authpoint.presenter;

import android.content.BroadcastReceiver;

/**
 * A broadcast receiver together with its register calls and its request and message codes.
 */
public interface ReceiverConfig {

    BroadcastReceiver getReceiver();

    void register();
    void unregister();

    int getRequestCode();
    int getMessageCode();
}
