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

    /**
     * A config push: the remote config is fetched again, as for a branding push.
     */
    public void open(WASApplication app, BaseActivity baseActivity, String screenName) {
        ActivityLauncher.getInstance().launch(app, baseActivity, screenName);
    }

}
