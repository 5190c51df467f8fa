/*
 * Drives the main menu screen. Launch registers this presenter for activation results, initializes
 * views, starts auto-start, handles the launch intent and shows the app version. Menu items map to
 * view navigation, and the slogan is HTML taken from resources. Activation and backup outcomes
 * continue the flow while the application is running and otherwise just close the activity.
 */
package com.oblato.authpoint.presenter;

import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import app.config.ErrorType;

import com.oblato.authpoint.R;
import com.oblato.authpoint.WASApplication;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.model.error.ErrorCodeException;
import com.oblato.authpoint.util.AppUtils;
import com.oblato.authpoint.util.Navigator;

import lombok.SneakyThrows;

public class MainMenuPresenter
        extends BaseActivationPresenter
        implements MainMenuView, BaseActivationPresenter.ActivationListener {

    private ViewContract.WelcomeView view;

    public MainMenuPresenter(ViewContract.WelcomeView v) {
        super(v);
        view = v;
    }

    @Override
    public void onLaunch(Intent intent) {
        // Registered before the intent is handled, so any activation callback it triggers reaches
        // this presenter.
        setListener(this);
        view.initViews();
        Navigator.startAutoStart(view.getContext());
        handleNewIntent(intent);
        showAppVersion();
    }

    public void showAppVersion() {
        String version = AppUtils.getAppVersion(view.getContext());
        // The version string is delivered through the view's single-argument onRecognitionResult.
        view.onRecognitionResult(version);
    }

    @Override
    public boolean onMenuItemSelected(int itemId) {
        switch (itemId) {
            case R.id.action_manual_activation:
                view.openManualActivation();
                return true;

            case R.id.action_token_backup:
                view.openThirdPartyBackup();
                return true;

            case R.id.action_about:
                view.openAbout();
                return true;

            case R.id.action_tips:
                view.openTips();
                return true;

            case R.id.action_help:
                view.openHelp();
                return true;

        }

        // Unknown IDs return false so the menu framework can handle the item elsewhere.
        return false;
    }

    /**
     * Every recognition result, whatever its type, is turned into ErrorCodeException with code "575".
     * SneakyThrows lets this checked exception leave a method that does not declare it.
     */
    @SneakyThrows
    @Override
    public void onRecognitionResult(ErrorType type, String message) {
        throw new ErrorCodeException("575");
    }

    @Override
    public Spanned getSlogan() {
        String source = view.getContext().getString(R.string.app_slogan);
        Spanned result;

        // Android N and later take the compact-mode flag; older releases only offer the
        // single-argument fromHtml.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            result = Html.fromHtml(source, Html.FROM_HTML_MODE_COMPACT);

        else
            result = Html.fromHtml(source);

        return result;
    }

    @Override
    public void onActivationFinished(boolean active) {
        // isRunning chooses between completing the activation flow and simply closing this
        // activity.
        if(WASApplication.isRunning)
            finishWithSuccess(active);

        else
            view.getActivity().finish();
    }

    @Override
    public void onActivationFailed() {

    }

    @Override
    public void onBackupRestored() {
        if(WASApplication.isRunning)
            returnToMain();

        else
            view.getActivity().finish();
    }
}
