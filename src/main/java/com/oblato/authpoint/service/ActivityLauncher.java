package com.oblato.authpoint.service;

import com.oblato.authpoint.WASApplication;
import com.oblato.authpoint.infrastructure.TokenRepository;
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

    /**
     * A branding push: the branding of every token is fetched again and the logos are downloaded.
     * Without a current screen the push is handled on a realm of its own.
     */
    public void launch(WASApplication app, BaseActivity baseActivity, String screenName) {
        io.realm.Realm realm = baseActivity != null ? baseActivity.getRealm() : TokenRepository.openRealm();
        new RemoteConfigRepository(realm, app).sync(new RemoteConfigRepository.RemoteConfigCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logThrowable(e);
            }
        });
    }

}
