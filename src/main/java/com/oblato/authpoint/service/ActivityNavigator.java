package com.oblato.authpoint.service;

import com.oblato.authpoint.WASApplication;
import com.oblato.authpoint.view.activity.BaseActivity;

/**
 * Single shared instance, created on the first getInstance call and returned unchanged by every
 * later call.
 */
public class ActivityNavigator {
    private static ActivityNavigator instance;

    private ActivityNavigator() {

    }

    public static ActivityNavigator getInstance() {
        if (instance == null) {
            instance = new ActivityNavigator();
        }
        return instance;
    }

    public void openScreen(WASApplication app, BaseActivity baseActivity, String screenName) {

    }

}
