/*
 * Starts the app and routes incoming intents. onLaunch initialises the gateway, refreshes pending
 * entries and then routes the intent; onNewIntent only routes. An intent with a data URI goes to
 * DefaultUrlParamValidator first, and the app moves on only when the handler does not take it, or
 * when it fails with code "900". The next screen is the welcome screen while the token store is
 * empty, and the main screen otherwise.
 */
package com.oblato.authpoint.presenter;

import android.content.Intent;
import android.os.Build;

import com.oblato.authpoint.service.AccountTokenStore;
import com.oblato.authpoint.service.AuthPointGateway;
import com.oblato.authpoint.service.CountdownController;
import com.oblato.authpoint.service.DefaultUrlParamValidator;
import com.oblato.authpoint.service.DeviceRegistry;
import com.oblato.authpoint.service.ErrorReporter;
import com.oblato.authpoint.service.UriHandler;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.model.ErrorCategory;
import com.oblato.authpoint.model.error.ActivationException;
import com.oblato.authpoint.model.error.ErrorCodeException;
import com.oblato.authpoint.util.Constants;
import com.oblato.authpoint.view.activity.MainActivity;
import com.oblato.authpoint.view.activity.WelcomeActivity;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Presentation logic for the launcher screen
 */
public class LaunchPresenter implements LaunchHandler {

    /**
     * View for this presenter
     */
    private ViewContract.LaunchView view;

    /**
     * Account manager to interact with
     */
    private DeviceRegistry accountDatabase;

    /**
     * Presentation constructor
     *
     * @param view View to control
     */
    public LaunchPresenter(ViewContract.LaunchView view) {
        this.view = view;
        // The registry is the shared CountdownController instance.
        this.accountDatabase = CountdownController.getInstance();
    }

    private void clearAccount() throws ErrorCodeException, ActivationException {
        // The refresh runs only when there are pending entries; its exceptions are caught and
        // logged in onLaunch, so routing still happens.
        if (accountDatabase.countPending(view.getRealm()) > 0) {
            accountDatabase.refresh(view.getRealm(), view.getContext());
        }
    }

    private void routeIntent(Intent intent) {
        // On versions before Android O the launcher badge is cleared through ShortcutBadger.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            ShortcutBadger.removeCount(view.getActivity());
        }

        if (intent != null && intent.getData() != null) {
            UriHandler handler = new DefaultUrlParamValidator();
            try {
                if (!handler.handleUri(view.getApplication(), intent.getData())) {
                    startNextScreen(intent);
                }
            } catch (ErrorCodeException e) {
                // Only code "900" goes on, with the described error added to the intent so the
                // next screen can show it. Any other code is only logged, and no next screen is
                // started.
                if ("900".equals(e.getCode())) {
                    String error = ErrorReporter.describeError(view.getContext(), ErrorCategory.ACTIVATION, e);
                    intent.putExtra(Constants.ACTIVATION_STATE_ERROR_MESSAGE_KEY, error);
                    startNextScreen(intent);
                } else {
                    ErrorReporter.logMessage("e.getCode() != InternalException.ERROR_INVALID_URL_PARAMETER");
                }
            }
        } else {
            startNextScreen(intent);
        }
    }

    /**
     * Sends the trigger intent forward to the rest of the app, and shows the next view
     *
     * @param originalIntent Incoming intent
     */
    private void startNextScreen(Intent originalIntent) {
        // A new intent carries over only the launch action and the two activation string extras;
        // all other extras and the data URI are dropped.
        Intent intent = new Intent();
        if (originalIntent.getAction() != null && originalIntent.getAction().equals(Constants.LAUNCH_ACTION)) {
            intent.setAction(originalIntent.getAction());
        }
        if (originalIntent.getExtras() != null) {
            if (originalIntent.getExtras().getString(Constants.EXTRA_ACTIVATION_DATA) != null) {
                String activationData = originalIntent.getExtras().getString(Constants.EXTRA_ACTIVATION_DATA);
                intent.putExtra(Constants.EXTRA_ACTIVATION_DATA, activationData);
            }
            if (originalIntent.getExtras().getString(Constants.ACTIVATION_STATE_ERROR_MESSAGE_KEY) != null) {
                String activationError = originalIntent.getExtras().getString(Constants.ACTIVATION_STATE_ERROR_MESSAGE_KEY);
                intent.putExtra(Constants.ACTIVATION_STATE_ERROR_MESSAGE_KEY, activationError);
            }
        }

        AccountTokenStore accountDatabase = new AccountTokenStore(view.getRealm());
        // An empty token store sends the user to the welcome screen.
        if (accountDatabase.isEmpty()) {
            intent.setClass(view.getActivity(), WelcomeActivity.class);
        } else {
            intent.setClass(view.getActivity(), MainActivity.class);
        }

        view.startNextScreen(intent);
    }

    @Override
    public void onLaunch(Intent intent) {
        AuthPointGateway.getInstance().initialize(view.getApplication().getApplicationContext());

        try {
            clearAccount();
        } catch (Exception e) {
            ErrorReporter.logThrowable(e);
        }

        routeIntent(intent);
    }

    @Override
    public void onNewIntent(Intent intent) {
        routeIntent(intent);
    }
}
