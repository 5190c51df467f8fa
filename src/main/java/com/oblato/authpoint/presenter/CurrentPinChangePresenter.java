/*
 * Backs a dialog that changes the PIN by typing the current PIN, a new PIN and its confirmation. A
 * PinLengthValidator checks the current PIN, and two linked ConfirmationValidator watchers check
 * the new pair against each other. changePin validates all three and dismisses the dialog. It then
 * obtains a secret from activationService.getServerUrl with the old and new PIN, resets the
 * service and reports the secret through onTokenRenamed with code 1003. On error the action
 * reopens this change-PIN dialog, and code 530 may open openChangePass instead.
 */
package com.oblato.authpoint.presenter;

import android.text.TextWatcher;

import androidx.fragment.app.FragmentActivity;

import app.biometric.impl.BiometricAuthenticatorImpl;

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
import com.oblato.authpoint.view.component.biometric.ConfirmationListener;
import com.oblato.authpoint.view.component.biometric.ConfirmationValidator;
import com.oblato.authpoint.view.component.biometric.PinLengthValidator;
import com.oblato.authpoint.view.component.biometric.ValidationListener;
import com.oblato.authpoint.view.fragment.BaseDialogFragment;

public class CurrentPinChangePresenter extends BasePresenter implements PinInputView{

    private ViewContract.ChangePinContract view;
    private ActivationService activationService;
    private TokenEventListener listener;
    private PinLengthValidator currentPinWatcher;
    private ConfirmationValidator newPinWatcher;
    private ConfirmationValidator confirmPinWatcher;
    private DeviceRegistry settings;

    public CurrentPinChangePresenter(ViewContract.ChangePinContract view, TokenEventListener listener) {
        super(view);
        this.view = view;
        this.activationService = NotificationStateManager.getInstance();
        this.listener = listener;
        this.settings = CountdownController.getInstance();

        // The current PIN is only checked for length, so this listener has no mismatch callback.
        currentPinWatcher = new PinLengthValidator(new ValidationListener() {

            String pinSizeAlert = view.getContext().getString(R.string.pin_size_alert);

            @Override
            public void showError(TextLengthStatus status) {
                view.showCurrentPinError(pinSizeAlert);
            }

            @Override
            public void onValid() {
                view.showCurrentPinValid();
            }
        });

        // Like the confirmation watcher, this one gets its partner through getValidator when
        // called, so construction order does not matter.
        newPinWatcher = new ConfirmationValidator(new ConfirmationListener() {
            String pinSizeAlert = view.getContext().getString(R.string.pin_size_alert);
            String pinMismatch = view.getContext().getString(R.string.pin_does_not_match);

            @Override
            public void showError(TextLengthStatus status) {
                view.showLengthError(pinSizeAlert);
            }

            @Override
            public void onMismatch() {
                view.clearPinFields();
                view.showPinError(pinMismatch);
            }

            @Override
            public void onValid() {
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

        // Calls cancel on a newly built authenticator as the dialog opens; the activity must be a
        // FragmentActivity for the cast.
        new BiometricAuthenticatorImpl(view.getContext(), (FragmentActivity) view.getActivity()).cancel();
    }

    /**
     * Used for code 530. It opens change-pass when settings.hasState(realm, 1) holds and otherwise
     * shows the error. An exception from the check is shown instead.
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
    public TextWatcher getCurrentPinValidator() {
        return currentPinWatcher;
    }

    @Override
    public void changePin(String oldPin, String newPin, String confirmPin) {
            try {
                if (!arePinsValid()) {
                    return;
                }

                ((BaseDialogFragment) view).dismiss();

                // The returned secret is what the listener receives as secretKey.
                String secretKey = activationService.getServerUrl(view.getRealm(), oldPin, newPin);
                // The service is reset before the listener is told, so refreshState there reads
                // the new state.
                activationService.setDebugMode(false);
                activationService.resetService();
                listener.onTokenRenamed(1003, null, secretKey, true);
            } catch (ActivationException e) {
                ((BaseDialogFragment) view).dismiss();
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
    public TextWatcher getNewPinValidator() {
        return newPinWatcher;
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
     * All three watchers are evaluated before combining, so every field shows its own error state.
     */
    private boolean arePinsValid() {
        if (currentPinWatcher != null && newPinWatcher != null && confirmPinWatcher != null) {
            boolean isCurrentPinValid = currentPinWatcher.validateCurrentText();
            boolean isNewPinValid = newPinWatcher.validateCurrentText();
            boolean isConfirmPinValid = confirmPinWatcher.validateCurrentText();
            return isCurrentPinValid && isNewPinValid && isConfirmPinValid;
        } else {
            return false;
        }
    }

    /**
     * The view's context must be a SecurityActivity; the error action reopens the change-PIN
     * dialog with the same listener.
     */
    private void showError(final Exception e) {
        final SecurityActivity securityActivity = (SecurityActivity) view.getContext();
        showErrorWithAction(e, ErrorCategory.PIN, () -> securityActivity.openChangePin(listener));
    }

}
