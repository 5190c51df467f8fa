/*
 * Wraps BiometricAuthenticatorImpl for a screen that confirms the user with strong biometrics. The
 * constructor checks availability, startAuthentication opens the prompt with this object as
 * callback, and the callbacks relay outcomes to the view. Exceptions are logged and turned into a
 * message through ErrorReporter.describeError.
 */
package com.oblato.authpoint.presenter;

import androidx.fragment.app.FragmentActivity;

import app.biometric.callback.AuthCallback;
import app.biometric.impl.BiometricAuthenticatorImpl;

import com.oblato.authpoint.R;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.model.ErrorCategory;
import com.oblato.authpoint.model.error.ErrorCodeException;
import com.oblato.authpoint.service.ErrorReporter;

public class BiometricPresenter implements AuthCallback {
    private ViewContract.ActivateBiometricsContract view;
    private BiometricAuthenticatorImpl biometricManager;

    public BiometricPresenter(ViewContract.ActivateBiometricsContract view) {
        this.view = view;
        checkAvailability();
    }

    private void showAuthError() {
        ErrorCodeException ex = new ErrorCodeException("552");
        String authMsg = ErrorReporter.describeError(view.getContext(), ErrorCategory.BIOMETRY, ex);
        view.showMessage(authMsg);
    }

    /**
     * The host activity must be a FragmentActivity; a failed cast or constructor error is logged
     * and shown instead of thrown. Unavailability only shows a message, and the manager is still
     * kept.
     */
    private void checkAvailability() {
        try {
            biometricManager = new BiometricAuthenticatorImpl(view.getContext(), (FragmentActivity) view.getHostActivity());
            if(!biometricManager.isAvailable()) {
                view.showMessage(view.getContext().getString(R.string.error_no_strong_biometric));
            }
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
            String authMsg = ErrorReporter.describeError(view.getContext(), ErrorCategory.BIOMETRY, ex);
            view.showMessage(authMsg);
        }
    }

    public void startAuthentication() {
        try {
            // The prompt opens only when both checks pass; otherwise nothing happens and nothing
            // is shown.
            if(biometricManager.isAvailable() && biometricManager.isHardwareAvailable()) {
                biometricManager.authenticate(
                        BiometricPresenter.this,
                        view.getContext().getString(R.string.disable_biometrics_dialog_validation_title),
                        view.getContext().getString(R.string.strong_biometrics_app_validation_description),
                        view.getContext().getString(R.string.btn_cancel)
                );
            }
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
            String authMsg = ErrorReporter.describeError(view.getContext(), ErrorCategory.BIOMETRY, ex);
            view.showMessage(authMsg);
        }
    }

    public void cancelAuthentication() {
        biometricManager.cancel();
    }

    /**
     * The view is always told of the error; code 7 additionally shows the message for error 552.
     */
    @Override
    public void onError(int code, CharSequence errString) {
        view.onAuthenticationError();
        if(code == 7) {
            showAuthError();
        }
    }

    @Override
    public void onSuccess() {
        view.onAuthenticationSucceeded();
    }

    @Override
    public void onFailed() {
        view.onAuthenticationFailed();
    }

    /**
     * A retry reaches the view the same way as a failed attempt.
     */
    @Override
    public void onRetry() {
        view.onAuthenticationFailed();
    }
}
