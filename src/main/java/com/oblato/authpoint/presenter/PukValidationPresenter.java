/*
 * Runs the PUK entry dialog. It checks PUK length as the text changes, stores a valid PUK, reports
 * the token as enabled and then opens PIN registration. Activation errors open either the
 * exceeded-attempts dialog or an error dialog whose OK reports the token as not enabled. A
 * biometric prompt is an alternative path: its success reports a positive validation result, while
 * cancel reports a negative one. All outcomes go to the TokenEventListener given at construction,
 * together with the request code and token passed back unchanged.
 */
package com.oblato.authpoint.presenter;

import android.text.TextWatcher;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.biometric.callback.AuthCallback;
import app.biometric.impl.BiometricAuthenticatorImpl;

import com.oblato.authpoint.R;
import com.oblato.authpoint.adapter.TokenEventListener;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.model.ChangeType;
import com.oblato.authpoint.model.ErrorCategory;
import com.oblato.authpoint.model.TextLengthStatus;
import com.oblato.authpoint.model.error.ActivationException;
import com.oblato.authpoint.service.ActivationService;
import com.oblato.authpoint.service.AuthCounterStore;
import com.oblato.authpoint.service.CountdownController;
import com.oblato.authpoint.service.DeviceRegistry;
import com.oblato.authpoint.service.ErrorReporter;
import com.oblato.authpoint.service.LoginAttemptStore;
import com.oblato.authpoint.service.NotificationStateManager;
import com.oblato.authpoint.view.activity.BaseActivity;
import com.oblato.authpoint.view.component.biometric.PasswordLengthValidator;
import com.oblato.authpoint.view.component.biometric.ValidationListener;
import com.oblato.authpoint.view.fragment.BaseDialogFragment;
import com.oblato.authpoint.view.fragment.ExceededAttemptsFragment;
import com.oblato.authpoint.view.fragment.RegisterPinFragment;

public class PukValidationPresenter implements PukValidationView, AuthCallback {

    private ViewContract.PukValidationContract fragment;
    private LoginAttemptStore pukStore;
    private ActivationService biometricStore;
    private DeviceRegistry attemptStore;
    private BiometricAuthenticatorImpl biometricPrompt;
    private TokenEventListener tokenListener;

    private int requestCode;
    private AccountConfig token;
    private PasswordLengthValidator pukTextWatcher;

    public PukValidationPresenter(ViewContract.PukValidationContract f,
                                  int c,
                                  AccountConfig t,
                                  TokenEventListener l) {
        fragment = f;
        pukStore = AuthCounterStore.getInstance();
        biometricStore = NotificationStateManager.getInstance();
        attemptStore = CountdownController.getInstance();
        requestCode = c;
        token = t;
        tokenListener = l;

        // Built up front so dismissProgress and showExceededAttempts can cancel it before any
        // biometric validation starts; startBiometricValidation replaces it.
        biometricPrompt = new BiometricAuthenticatorImpl(
                f.getContext(),
                (FragmentActivity) f.getActivity());

        // The error callback shows the size alert snackbar whatever the status; a valid length
        // enables submit.
        pukTextWatcher = new PasswordLengthValidator(new ValidationListener() {
            @Override
            public void showError(TextLengthStatus status) {
                String pukStrength = fragment.getContext().getString(R.string.puk_policy_medium);
                String msg = String.format(fragment.getContext().getString(R.string.puk_size_alert), pukStrength);
                fragment.showSnackbar(msg);
            }

            @Override
            public void onValid() {
                fragment.enableSubmit();
            }

        });
    }

    @Override
    public void validatePuk(String puk) {
        try {
            // An invalid PUK returns without closing the dialog or notifying the listener.
            if (!isPukValid()) return;

            ((BaseDialogFragment)fragment).dismiss();
            // The dialog is already dismissed here; the PUK is stored, the listener hears the
            // token is enabled, and the attempt store is registered before PIN registration opens.
            pukStore.setCounter(fragment.getRealm(), puk);
            tokenListener.onTokenEnabled(requestCode, token, true);

            attemptStore.register(fragment.getRealm(), fragment.getContext());
            showRegisterPin();

        } catch (ActivationException aex) {
            fragment.hideProgress();

            // Code 535 routes to the exceeded-attempts path; any other activation error becomes an
            // error dialog.
            if (aex.getCode().equals("535"))
                showExceededAttempts(aex);
            else
                showError(aex);

        } catch (Exception ex) {
            fragment.hideProgress();
            showError(ex);
        }
    }

    private boolean isPukValid() {
        if (pukTextWatcher == null)
            return false;

        return pukTextWatcher.validateCurrentText();
    }

    private void showRegisterPin() {
        // The local name shadows the field, so the hosting activity is reached through
        // this.fragment; 1006 is the request code the new dialog receives.
        RegisterPinFragment fragment = new RegisterPinFragment(1006,
                token, tokenListener);

        ((BaseActivity)this.fragment.getContext()).showDialogFragment(
                fragment);
    }

    private void showExceededAttempts(ActivationException aex) {
        try {
            // Only in attempt-store state 2 is the PUK dialog replaced by the exceeded-attempts
            // dialog; otherwise the original error is shown.
            if (attemptStore.hasState(fragment.getRealm(), 2)) {
                attemptStore.register(fragment.getRealm(), fragment.getContext());
                attemptStore.updateState(fragment.getRealm(), 2);
                ((BaseDialogFragment)fragment).dismiss();

                ((BaseActivity)fragment.getContext()).showDialogFragment(
                        new ExceededAttemptsFragment(requestCode, token, tokenListener, ChangeType.VALIDATE));
                // The prompt is cancelled so it does not stay open over the replaced dialog.
                biometricPrompt.cancel();

            } else {
                showError(aex);
            }

        } catch (Exception ex) {
            showError(ex);
        }
    }

    private void showError(Exception ex) {
        ErrorReporter.logException(ex);
        String msg = ErrorReporter.describeError(fragment.getContext(), ErrorCategory.PUK, ex);
        // Pressing OK reports the token as not enabled under the original request code.
        View.OnClickListener onOk = v ->
                tokenListener.onTokenEnabled(requestCode, token, false);

        fragment.showDialogWithAction(msg, onOk);
    }

    @Override
    public void cancel() {
        // After the prompt and dialog close, the listener receives a negative validation result.
        dismissProgress();
        ((BaseDialogFragment)fragment).dismiss();
        tokenListener.onValidationResult(requestCode, token, false);
    }

    @Override
    public String getPukDetails() {
        String pukStrength = fragment.getContext().getString(R.string.puk_policy_medium);

        return fragment.getContext()
                .getString(R.string.puk_validation_details, pukStrength);
    }

    @Override
    public void dismissProgress() {
        // Only cancels the biometric prompt when one exists; no progress indicator is touched.
        if (biometricPrompt != null)
            biometricPrompt.cancel();
    }

    @Override
    public void onSuccess() {
        // With a token, an action is logged for its device ID; without one, debug mode is switched
        // off instead. Either way the listener hears success before the dialog closes.
        if (token != null)
            biometricStore.logAction(token.getDeviceId(), false);
        else
            biometricStore.setDebugMode(false);

        tokenListener.onValidationResult(requestCode, token, true);
        fragment.dismiss();
    }

    @Override
    public void onRetry() {}

    @Override
    public void onError(int errorCode, CharSequence errString) {}

    @Override
    public void onFailed() {}

    @Override
    public void startBiometricValidation() {
        try {
            String desc = fragment.getContext()
                    .getString(R.string.strong_biometrics_app_validation_description);

            // Token-specific text replaces the app-level description when a token is present.
            if (token != null)
                desc = fragment.getContext()
                        .getString(R.string.strong_biometrics_token_validation_description);

            biometricPrompt = new BiometricAuthenticatorImpl(
                    fragment.getContext(),
                    (FragmentActivity) fragment.getActivity());

            // Without an available authenticator and a configured realm, nothing is shown and no
            // callback fires.
            if(biometricPrompt.isAvailable() && biometricStore.isConfigured(fragment.getRealm()))
                biometricPrompt.authenticate(
                        this,
                        fragment.getContext().getString(R.string.disable_biometrics_dialog_validation_title),
                        desc,
                        fragment.getContext().getString(R.string.btn_cancel));

        } catch (Exception ex) {
            // Failures are logged and shown as a biometry message rather than propagated.
            ErrorReporter.logException(ex);
            String msg = ErrorReporter.describeError(fragment.getContext(), ErrorCategory.BIOMETRY, ex);
            fragment.showMessage(msg);
        }
    }

    @Override
    public TextWatcher getPukWatcher() {
        return pukTextWatcher;
    }
}
