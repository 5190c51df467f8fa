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
import com.oblato.authpoint.service.CountdownController;
import com.oblato.authpoint.service.DeviceRegistry;
import com.oblato.authpoint.service.ErrorReporter;
import com.oblato.authpoint.service.NotificationStateManager;
import com.oblato.authpoint.view.activity.BaseActivity;
import com.oblato.authpoint.view.component.biometric.PinLengthValidator;
import com.oblato.authpoint.view.component.biometric.ValidationListener;
import com.oblato.authpoint.view.fragment.BaseDialogFragment;
import com.oblato.authpoint.view.fragment.ChangePassByBiometricsFragment;
import com.oblato.authpoint.view.fragment.DisablePinFragment;
import com.oblato.authpoint.view.fragment.ExceededAttemptsFragment;
import com.oblato.authpoint.view.fragment.ValidatePukFragment;

/**
 * Presenter controlling PIN entry dialog display and interactions.
 * Manages biometric authentication with PIN alternative.
 * Handles PIN validation, error recovery, and biometric state.
 */
public class PinDialogPresenter implements TokenPresenter, AuthCallback {

    private ViewContract.DisablePinContract view;
    private ActivationService settings;
    private TokenEventListener registrationRouter;
    private ChangeType mode;
    private BiometricAuthenticatorImpl biometricDialog;
    private int accountId;
    private AccountConfig registration;
    private boolean isTokenMode;
    private PinLengthValidator pinTextWatcher;

    /**
     * Initializes PIN dialog presenter.
     *
     * @param view View for displaying PIN entry form
     * @param accountId Request identifier passed back to the navigator
     * @param registration Associated account
     * @param mode Action mode (DISABLE or VALIDATE)
     * @param registrationRouter Navigation callback interface
     * @param isTokenMode Whether biometrics are skipped and the change-by-biometrics flow is used
     */
    public PinDialogPresenter(ViewContract.DisablePinContract view, int accountId, AccountConfig registration, ChangeType mode, TokenEventListener registrationRouter, boolean isTokenMode) {
        this.view = view;
        this.settings = NotificationStateManager.getInstance();
        this.registrationRouter = registrationRouter;
        this.mode = mode;
        // The host activity must be a FragmentActivity, or this cast throws. startBiometric later
        // replaces this instance.
        this.biometricDialog = new BiometricAuthenticatorImpl(view.getContext(),(FragmentActivity) view.getHostActivity());
        this.accountId = accountId;
        this.registration = registration;
        this.isTokenMode = isTokenMode;

        // Every failed length status shows the same pin_size_alert text; a valid length clears the
        // error.
        pinTextWatcher = new PinLengthValidator(new ValidationListener() {
            @Override
            public void showError(TextLengthStatus status){
                String error = PinDialogPresenter.this.view.getContext().getString(R.string.pin_size_alert);
                PinDialogPresenter.this.view.showPinError(error);
            }

            @Override
            public void onValid(){
                PinDialogPresenter.this.view.clearPinError();
            }
        });
    }

    /**
     * Handles PIN lockout.
     * Shows exceeded attempts dialog when the PIN is locked,
     * or shows error message otherwise.
     *
     * @param e Exception with error context
     */
    private void handleLockout(ActivationException e) {
        DeviceRegistry attemptCounter = CountdownController.getInstance();
        try {
            // The same state value 1 is both checked here and updated below.
            boolean pinLocked = attemptCounter.hasState(view.getRealm(), 1);

            // This dialog is dismissed before the exceeded-attempts dialog is shown, and the
            // biometric prompt is cancelled, so no prompt is left running behind it.
            if (pinLocked) {
                attemptCounter.updateState(view.getRealm(), 1);
               ((BaseDialogFragment) view).dismiss();
               ((BaseActivity) view.getContext()).showDialogFragment(new ExceededAttemptsFragment(accountId,registration,registrationRouter, mode));
                biometricDialog.cancel();
            } else {
                showPinError(e,registration, mode);
            }
        } catch (Exception err) {
            // If the lockout check itself throws, the error shown is for that failure, not for the
            // original exception.
            showPinError(err,registration, mode);

        }
    }

    private boolean isPinValid(){
       // Without a validator, the entry is treated as invalid.
       if(pinTextWatcher == null) return false;
       return pinTextWatcher.validateCurrentText();
    }

    /**
     * Displays error message for PIN validation failure.
     *
     * @param e The exception to handle
     */
    private void showPinError(Exception e, AccountConfig registration, ChangeType mode) {
        ErrorReporter.logException(e);
        String message = ErrorReporter.describeError(view.getContext(), ErrorCategory.PIN, e);
        // Only DISABLE mode offers an action, and that action reopens DisablePinFragment. Other
        // modes show a plain message.
        if (mode.equals(ChangeType.DISABLE)) {
            View.OnClickListener listener = v -> view.showDialogFragment(new DisablePinFragment(accountId,registration, registrationRouter));
            view.showDialogWithAction(message, listener);
        } else {
            view.showMessage(message);
        }
    }

    @Override
    public TextWatcher getPinWatcher() {
        return pinTextWatcher;
    }


    @Override
    public void pause() {
        if (biometricDialog != null) {
            biometricDialog.cancel();
        }
    }

    /**
     * Cancels PIN entry dialog.
     * Notifies navigation callback that PIN validation was cancelled.
     */
    @Override
    public void cancel(AccountConfig registration) {
        // Biometrics are cancelled first, so no prompt stays open after the dialog is dismissed.
        pause();
        ((BaseDialogFragment) view).dismiss();
        // Only DISABLE and VALIDATE notify the router. Other modes close the dialog without any
        // callback.
        switch (mode) {
            case DISABLE:
                registrationRouter.onSyncToggled(accountId,registration, false);
                break;
            case VALIDATE:
                registrationRouter.onValidationResult(accountId,registration, false);
                break;
        }
    }

    /**
     * Initiates biometric authentication when available and configured.
     */
    @Override
    public void resume(AccountConfig r) {
        // The account is stored even when no prompt is shown, because onChangeAction and the error
        // path of onPukEntered read this field.
        registration = r;
        try {
           String messageText = view.getContext().getString(R.string.strong_biometrics_app_validation_description);

            if(registration!=null){
                messageText = view.getContext().getString(R.string.strong_biometrics_token_validation_description);
            }
            // A new authenticator is created on each call, so cancelBiometric cancels only the
            // most recent one.
            biometricDialog = new BiometricAuthenticatorImpl(view.getContext(),(FragmentActivity) view.getHostActivity());
            // When biometrics are unavailable, not configured for the realm, or in token mode, no
            // prompt is shown and the PIN entry remains the only way forward.
            if(biometricDialog.isAvailable() && settings.isConfigured(view.getRealm()) && !isTokenMode)
            {
                biometricDialog.authenticate(this, view.getContext().getString(R.string.disable_biometrics_dialog_validation_title), messageText, view.getContext().getString(R.string.btn_cancel));
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
           String message= ErrorReporter.describeError(view.getContext(), ErrorCategory.BIOMETRY,e);
            view.showMessage(message);
        }
    }

    /**
     * Handles successful biometric authentication.
     * Reports a successful validation without PIN entry.
     */
    @Override
    public void onSuccess() {
        // With a null account, this takes the app-level path instead of logging an action for a
        // device.
        if (registration != null) {
            settings.logAction(registration.getDeviceId(), false);
        } else {
            settings.setDebugMode(false);
        }
        view.dismiss();
        registrationRouter.onValidationResult(accountId, registration, true);
    }

    /**
     * The retry, error and failure callbacks do nothing, so the dialog stays open for PIN entry.
     */
    @Override
    public void onRetry() {

    }

    @Override
    public void onError(int errorCode, CharSequence errString) {

    }

    @Override
    public void onFailed() {

    }

    /**
     * Handles the secondary dialog action depending on the mode.
     */
    @Override
    public void start() {
        if (isTokenMode) {
            view.onPinCancelled();
        } else {
            view.onPinReset();
        }
    }

    /**
     * Opens the change-by-biometrics screen or the PUK validation screen.
     */
    @Override
    public void forgotPin() {
        if (isTokenMode) {
            openChangePass(registration);
        } else {
            openValidatePuk(registration);
        }
    }

    /**
     * Processes PIN entry for disabling the PIN.
     * Calls onSyncToggled upon successful PIN validation.
     *
     * @param pin Entered PIN code
     * @param registration Associated account
     */
    @Override
    public void onPinEntered(String pin, AccountConfig registration) {
        try {
            // A PIN of invalid length returns here, without further handling in this method.
            if(!isPinValid()) return;

            // If the check returns false, nothing happens and the dialog stays open.
            if (settings.checkDevice(view.getRealm(), pin)) {
                // The stored entry is removed and saved again before the router is notified. Here
                // the dialog is dismissed after notifying, while onPukEntered dismisses before
                // notifying.
                settings.removeDevice(view.getRealm(), pin);
                settings.saveDevice(view.getRealm(), registration, false);
                registrationRouter.onSyncToggled(accountId,registration,true);
                view.dismiss();
            }
        }
        catch (ActivationException e1) {
            // 530: the PIN is blocked
            if (e1.getCode().equals("530")) {
                handleLockout(e1);
            } else {
                // This path reports the error with the registration argument, while onPukEntered
                // reports with the field set by startBiometric.
                showPinError(e1,registration,mode);
            }
        }
        catch (Exception e2) {
            showPinError(e2,registration,mode);
        }
    }

    /**
     * Processes code entry for validation.
     * Calls onValidationResult upon successful validation.
     *
     * @param puk Entered code
     * @param registration Optional account (null for app-only access)
     */
    @Override
    public void validatePin(String puk, AccountConfig registration) {
        try {
            if(!isPinValid()) return;
            // This is the same check as in onPinEntered, but on success nothing is removed or
            // saved.
            if (settings.checkDevice(view.getRealm(), puk)) {
                if (registration != null) {
                    settings.logAction(registration.getDeviceId(), false);
                } else {
                    settings.setDebugMode(false);
                }
                view.dismiss();
                registrationRouter.onValidationResult(accountId, registration, true);
            }

        }catch (ActivationException e1) {
            // 530: the PIN is blocked
            if (e1.getCode().equals("530")) {
                handleLockout(e1);
            } else {
               showPinError(e1,this.registration, mode);
            }
        } catch (Exception e2) {
            showPinError(e2,this.registration, mode);

        }
    }

    /**
     * This dialog is dismissed before the next one is shown; the fragment receives only the
     * request id and the router.
     */
    public void openChangePass(AccountConfig r) {
        ((BaseDialogFragment) view).dismiss();
        ((BaseActivity) view.getContext()).showDialogFragment(new ChangePassByBiometricsFragment(accountId,registrationRouter));
    }

    public void openValidatePuk(AccountConfig registration) {
        ((BaseDialogFragment) view).dismiss();
        ((BaseActivity) view.getContext())
                .showDialogFragment(new ValidatePukFragment(accountId,registration, registrationRouter));
    }

}
