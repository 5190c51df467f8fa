/*
 * Backs a dialog that sets a PIN for one token. Two linked ConfirmationValidator watchers check
 * the new PIN against its confirmation. enablePin obtains a secret from pinManager.getToken, saves
 * the token as enabled and reports the secret through onTokenRenamed with the request code given
 * at construction. Cancel and failure both report an inactive result with an empty secret, and
 * failure also logs and shows a token-management message. With no base presenter, errors go
 * straight through ErrorReporter.
 */
package com.oblato.authpoint.presenter;

import android.text.TextWatcher;
import android.widget.Button;

import com.oblato.authpoint.R;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.adapter.TokenEventListener;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.model.ErrorCategory;
import com.oblato.authpoint.model.TextLengthStatus;
import com.oblato.authpoint.service.ActivationService;
import com.oblato.authpoint.service.ErrorReporter;
import com.oblato.authpoint.service.NotificationStateManager;
import com.oblato.authpoint.view.component.biometric.ConfirmationListener;
import com.oblato.authpoint.view.component.biometric.ConfirmationValidator;
import com.oblato.authpoint.view.fragment.BaseDialogFragment;

public class EnablePinPresenter implements EnablePinContract {

    private ViewContract.EnablePinView view;
    private ActivationService pinManager;
    /**
     * Captured at construction and echoed back in each result, so the listener can match it to the
     * token that opened the dialog.
     */
    private int requestCode;
    private AccountConfig token;
    private TokenEventListener listener;
    private ConfirmationValidator newPinWatcher;
    private ConfirmationValidator confirmPinWatcher;

    public EnablePinPresenter(ViewContract.EnablePinView view, int requestCode, AccountConfig token, TokenEventListener listener) {
        this.view = view;
        this.pinManager = NotificationStateManager.getInstance();
        this.requestCode = requestCode;
        this.token = token;
        this.listener = listener;

        // Each watcher gets its partner through getValidator when called, so confirmPinWatcher may
        // still be null here.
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
    }

    /**
     * Both watchers are evaluated before combining, so each field shows its own error state.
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
    public TextWatcher getNewPinWatcher() {
        return newPinWatcher;
    }

    @Override
    public TextWatcher getConfirmPinWatcher() {
        return confirmPinWatcher;
    }

    @Override
    public String getEnableDetails() {
        final String pinPolicyMedium = view.getContext().getString(R.string.pin_policy_medium);
        return view.getContext().getString(R.string.enable_pin_details, pinPolicyMedium);
    }

    @Override
    public void disablePin(TokenEventListener listener) {
        ((BaseDialogFragment) view).dismiss();
        listener.onTokenRenamed(requestCode, token, "", false);
    }

    @Override
    public void enablePin(String newPin, String confirmNewPin) {
        try {
            if (arePinsValid()){
                ((BaseDialogFragment) view).dismiss();

                // The secret is obtained before saving, and the listener is told last. If
                // saveDevice throws, the catch sends an inactive result with a null token.
                String secretKey = pinManager.getToken(view.getRealm(), newPin);
                pinManager.saveDevice(view.getRealm(), token, true);
                listener.onTokenRenamed(requestCode, token, secretKey, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onTokenRenamed(requestCode, null, "", false);
            ErrorReporter.logException(e);
            String errorMessage = ErrorReporter.describeError(view.getContext(), ErrorCategory.TOKEN_MANAGEMENT, e);
            view.showMessage(errorMessage);
        }
    }

    @Override
    public void updateButtonState(Button enableButton) {
        boolean isActivatedPinMode;
        try {
            isActivatedPinMode = pinManager.isCheckEnabled(view.getRealm()) && !pinManager.isLockedOut(view.getRealm());
        } catch (Exception e) {
            ErrorReporter.logThrowable(e);
            isActivatedPinMode = false;
        }
        enableButton.setEnabled(!isActivatedPinMode);
    }

}
