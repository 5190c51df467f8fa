package com.oblato.authpoint.presenter;

import android.content.Intent;

/**
 * Interface for the launcher events handler
 */
public interface LaunchHandler {
    /**
     * Bootstrapper
     *
     * @param intent Incoming intent
     */
    void onLaunch(Intent intent);

    /**
     * Bootstrapper
     *
     * @param intent Incoming intent
     */
    void onNewIntent(Intent intent);
}
