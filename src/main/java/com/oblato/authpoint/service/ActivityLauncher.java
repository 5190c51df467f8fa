package com.oblato.authpoint.service;

import com.oblato.authpoint.WASApplication;
import com.oblato.authpoint.view.activity.BaseActivity;

/**
 * Single shared instance, created on the first getInstance call and returned unchanged by every
 * later call.
 */
public class ActivityLauncher {
    private static ActivityLauncher instance;

    private ActivityLauncher() {

    }

    public static ActivityLauncher getInstance() {
        if (instance == null) {
            instance = new ActivityLauncher();
        }
        return instance;
    }

    public void openScreen(WASApplication app, BaseActivity baseActivity, String screenName) {

    }

}
