/*
 * Backs a dialog that changes the PIN after a biometric check. Two linked ConfirmationValidator
 * watchers check the new PIN against its confirmation. changePin then calls
 * activationService.startActivation with the old PIN and this presenter as the Store callback. put
 * records the new PIN and its RequestData, and onFormCancelled, reached directly or through
 * onFinished, stores that data for the realm and reports the PIN to the listener under code 1007.
 * On failure the dialog is dismissed and the error action reopens PIN validation, except that code
 * 530 may open openChangePass.
 */
package com.oblato.authpoint.presenter;

import android.text.TextWatcher;

import app.biometric.impl.BiometricAuthenticatorImpl;
import app.crypto.cipher.Store;
import app.remote.config.RequestData;

import com.oblato.authpoint.R;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.adapter.TokenEventListener;
import com.oblato.authpoint.model.ChangeType;
import com.oblato.authpoint.model.ErrorCategory;
import com.oblato.authpoint.model.TextLengthStatus;
import com.oblato.authpoint.model.error.ActivationException;
import com.oblato.authpoint.service.ActivationService;
import com.oblato.authpoint.service.CountdownController;
import com.oblato.authpoint.service.DeviceRegistry;
import com.oblato.authpoint.service.NotificationStateManager;
import com.oblato.authpoint.view.activity.SecurityActivity;
import com.oblato.authpoint.view.component.ReverseAnimationCallback;
import com.oblato.authpoint.view.component.biometric.ConfirmationListener;
import com.oblato.authpoint.view.component.biometric.ConfirmationValidator;
import com.oblato.authpoint.view.fragment.BaseDialogFragment;

public class ChangePinPresenter extends BasePresenter implements PinEntryView, Store, ReverseAnimationCallback {

    private ViewContract.ChangePassContract view;
    private ActivationService activationService;
    private TokenEventListener listener;
    /**
     * Set by put and read by onFormCancelled; null until put has run.
     */
    private RequestData pinKey;
    private String pin;
    private ConfirmationValidator newPinWatcher;
    private ConfirmationValidator confirmPinWatcher;
    private BiometricAuthenticatorImpl biometricPrompt;
    private DeviceRegistry settings;

    public ChangePinPresenter(ViewContract.ChangePassContract view, TokenEventListener listener) {
        super(view);
        this.view = view;
        this.activationService = NotificationStateManager.getInstance();
        this.listener = listener;
        this.settings = CountdownController.getInstance();

        // Each watcher gets its partner through getValidator, which reads the field when called.
        // That is why confirmPinWatcher can still be null while this listener is built.
        newPinWatcher = new ConfirmationValidator(new ConfirmationListener() {
            // Resolved once, when the watcher is constructed.
            String pinSizeAlert = view.getContext().getString(R.string.pin_size_alert);
            String pinMismatch = view.getContext().getString(R.string.pin_does_not_match);

            @Override
            public void showError(TextLengthStatus status) {
                // Length errors for the new PIN go to showLengthError; the confirmation field
                // reports its own through showPinError.
                view.showLengthError(pinSizeAlert);
            }

            @Override
            public void onMismatch() {
                view.clearPinFields();
                view.showPinError(pinMismatch);
            }

            @Override
            public void onValid() {
                // A valid new PIN only calls clearPinFields; showValid comes from the confirmation
                // watcher.
                view.clearPinFields();
            }

            @Override
            public ConfirmationValidator getValidator() {
                return confirmPinWatcher;
            }
        });

        confirmPinWatcher = new ConfirmationValidator(new ConfirmationListener() {
            String pinSizeAlert = view.getContext().getString(R.string.pin_size_alert);
            String pinMismatch = view.getContext().getString(R.string.pin_does_not_match);

            @Override
            public void showError(TextLengthStatus status) {
                view.showPinError(pinSizeAlert);
            }

            @Override
            public void onMismatch() {
                view.clearPinFields();
                view.showPinError(pinMismatch);
            }

            @Override
            public void onValid() {
                view.showValid();
            }

            @Override
            public ConfirmationValidator getValidator() {
                return newPinWatcher;
            }
        });
    }

    /**
     * Used for code 530. When settings.hasState(realm, 1) holds, the change-pass dialog opens with
     * no token and CHANGE; otherwise the original error is shown. If the check throws, that new
     * exception is shown instead.
     */
    private void handleServerError(ActivationException activationException) {
        try {
            if (settings.hasState(view.getRealm(), 1)) {
                view.openChangePass(null, listener, ChangeType.CHANGE);
            } else {
                showError(activationException);
            }
        } catch (Exception e) {
            showError(e);
        }
    }

    @Override
    public TextWatcher getNewPinValidator() {
        return newPinWatcher;
    }

    /**
     * Both watchers are evaluated before combining, so each field shows its own error state even
     * when the first fails.
     */
    private boolean arePinsValid() {
        if (newPinWatcher != null && confirmPinWatcher != null) {
            boolean isNewPinValid = newPinWatcher.validateCurrentText();
            boolean isConfirmPinValid = confirmPinWatcher.validateCurrentText();
            return isNewPinValid && isConfirmPinValid;
        } else {
            return false;
        }
    }

    @Override
    public String getDescription() {
        final String pinPolicyMedium = view.getContext().getString(R.string.pin_policy_medium);
        return view.getContext().getString(R.string.change_pin_details, pinPolicyMedium);
    }

    @Override
    public TextWatcher getConfirmationValidator() {
        return confirmPinWatcher;
    }

    /**
     * The view's context must be a SecurityActivity; the error action reopens PIN validation with
     * code 1007.
     */
    private void showError(final Exception e) {
        final SecurityActivity securityActivity = (SecurityActivity) view.getContext();
        showErrorWithAction(e, ErrorCategory.PIN, () -> securityActivity.openValidatePin(1007, listener));
    }

    private void dismissAndReturn() {
        ((BaseDialogFragment) view).dismiss();
        final SecurityActivity securityActivity = (SecurityActivity) view.getContext();
        securityActivity.openValidatePin(1007, listener);
    }

    @Override
    public void put(String newPin, RequestData data) {
        pinKey = data;
        pin = newPin;
        view.showConfirmation();
    }

    @Override
    public void cancelFingerprint() {
        if(biometricPrompt != null) {
            biometricPrompt.cancel();
        } else {
            listener.onValidationResult(1007, null, false);
        }
    }

    @Override
    public void remove(String message) {
        Exception e = new ActivationException(message);
        ((BaseDialogFragment) view).dismiss();
        showError(e);
    }

    @Override
    public void setFingerprintActive(boolean isToggled) {
        if (isToggled) {
            view.showBiometricHint();
        } else {
            view.hideBiometricHint();
        }
    }

    @Override
    public void onFinished() {
        onFormCancelled();
    }

    @Override
    public void changePin(String oldPin, String newPin) {
        try {
            if (arePinsValid()){
                activationService.startActivation(
                        view.getContext(),
                        view.getContext().getString(R.string.strong_biometrics_app_validation_description),
                        view.getContext().getString(R.string.disable_biometrics_dialog_validation_title),
                        view.getContext().getString(R.string.btn_cancel),
                        view.getRealm(),
                        oldPin,
                        this);
            }
        } catch (ActivationException e) {
            ((BaseDialogFragment) view).dismiss();
            // Only code 530 goes to handleServerError; any other ActivationException shows the
            // plain PIN error.
            if (e.getCode().equals("530")) {
                handleServerError(e);
            } else {
                showError(e);
            }
        } catch (Exception e) {
            ((BaseDialogFragment) view).dismiss();
            showError(e);
        }
    }

    @Override
    public void clear() {
        view.resetFields();
        dismissAndReturn();
    }

    @Override
    public void onFormCancelled() {
        ((BaseDialogFragment) view).dismiss();
        activationService.setDebugMode(false);
        activationService.resetService();
        activationService.storeDeviceId(view.getRealm(), pinKey);
        listener.onTokenUpdated(1007, null, pin, true);
    }

    @Override
    public void load(String s) {
        view.resetFields();
    }
}
