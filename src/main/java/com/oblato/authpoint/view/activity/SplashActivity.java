package com.oblato.authpoint.view.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.oblato.authpoint.WASApplication;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.presenter.LaunchHandler;
import com.oblato.authpoint.presenter.LaunchPresenter;

/**
 * Screen displayed when the app is launched. It hands the launch Intent
 * to its presenter and starts the screen the presenter chooses.
 */
public class SplashActivity extends BaseActivity implements ViewContract.LaunchView {

    LaunchHandler presenter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set before the early return, so onDestroy always resets it, including when this screen
        // finishes at once.
        WASApplication.splashActive = true;

        // A second launcher start while the task already runs just returns to it.
        if (!isTaskRoot()) {

            Intent intent = getIntent();

            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN.equals(intent.getAction())) {

                finish();
                return;
            }
        }

        presenter = new LaunchPresenter(this);
        presenter.onLaunch(getIntent());

    }


    @Override
    protected void onDestroy() {

        WASApplication.splashActive = false;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        presenter.onNewIntent(intent);

    }

    @Override
    public void startNextScreen(Intent intent) {

        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back does not return to it.
        finish();
    }

    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    public Application getApp() {
        return getApplication();
    }
}
