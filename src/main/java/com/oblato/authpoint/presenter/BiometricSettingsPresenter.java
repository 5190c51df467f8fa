/*
 * Drives a settings screen that shows and toggles biometric unlock, a screenshot flag and
 * per-token PIN protection. State is read through activationService for the view's realm and
 * pushed into the view. PIN-related dialogs get this presenter as their callback, and their
 * results come back through the on... methods. Those methods usually persist a change and then
 * call refreshState to re-read everything. Before a PIN dialog opens, a positive
 * settings.countPending sends the user to the exceeded-attempts view instead. Exceptions are
 * caught at the public entry points and are either logged or, for token actions, shown as a
 * message.
 */
package com.oblato.authpoint.presenter;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import app.biometric.callback.BiometricAuthenticator;
import app.biometric.impl.BiometricAuthenticatorImpl;

import com.oblato.authpoint.R;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.adapter.TokenAdapter;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.model.ChangeType;
import com.oblato.authpoint.model.ErrorCategory;
import com.oblato.authpoint.model.error.ActivationException;
import com.oblato.authpoint.model.error.ErrorCodeException;
import com.oblato.authpoint.service.CountdownController;
import com.oblato.authpoint.service.DeviceRegistry;
import com.oblato.authpoint.service.ErrorReporter;
import com.oblato.authpoint.service.OtpSession;
import com.oblato.authpoint.service.SettingsStoreImpl;
import com.oblato.authpoint.util.Constants;

/**
 * Settings screen for biometrics, screenshot locking and per-token PINs. activationService and
 * deviceStore are inherited. This presenter is passed to its dialogs and receives their results.
 */
public class BiometricSettingsPresenter extends BaseValidationPresenter implements ScreenView, TokenAdapter.TokenActionCallback {

    private ViewContract.BiometricSettingsView view;
    private BiometricAuthenticator biometricHelper;
    private DeviceRegistry settings;
    private OtpSession tokenStore;

    public BiometricSettingsPresenter(ViewContract.BiometricSettingsView view) {
        super(view);
        this.view = view;
        // The activity must be a FragmentActivity, or this cast throws while the presenter is
        // being built.
        this.biometricHelper = new BiometricAuthenticatorImpl(view.getContext(), (FragmentActivity) this.view.getActivity());
        // Shared singleton, used here only for countPending, which gates every PIN dialog.
        this.settings = CountdownController.getInstance();
        // Bound to the view's realm; holds the flag that syncPinSwitch reads and setCancelEnabled
        // writes.
        this.tokenStore = new SettingsStoreImpl(view.getRealm());
    }

    /**
     * Shows the biometric section when biometrics are available and picks one of three info texts.
     * If isLockedOut is false, the text asks for a PIN. If isLockedOut is true but
     * isHardwareAvailable is false, the stored verified flag is reset and the error text is shown.
     * Otherwise the text is cleared. It ends by syncing the switch through updateEnableButton.
     */
    private void refreshBiometricState() throws ErrorCodeException, ActivationException {
        view.setBiometricSectionVisible(biometricHelper.isAvailable());
        if(!activationService.isLockedOut(view.getRealm())) {
            view.setBiometricInfo(view.getContext().getString(R.string.pin_needed_to_use_biometric));
        }
        else if(!biometricHelper.isHardwareAvailable()) {
            activationService.setVerified(view.getRealm(), false);
            view.setBiometricInfo(view.getContext().getString(R.string.error_no_strong_biometric));
        }
        else {
            view.setBiometricInfo(Constants.EMPTY);
        }
        updateEnableButton();
    }

    /**
     * The change-PIN entry is visible exactly when isLockedOut is true for the realm.
     */
    private void refreshBiometricSwitch() throws ErrorCodeException, ActivationException {
        view.setChangePinVisible(activationService.isLockedOut(view.getRealm()));
    }

    /**
     * Wraps a bare code in an exception so the inherited buildErrorMessage can turn it and the
     * category into user text.
     */
    private void showErrorCode(String code, ErrorCategory category) {
        ErrorCodeException exception = new ErrorCodeException(code);
        String errorMessage = buildErrorMessage(exception, category);
        view.showMessage(errorMessage);
    }

    /**
     * Copies tokenStore.isActive into the screenshot switch; setCancelEnabled writes the flag
     * through setLocked.
     */
    private void syncPinSwitch() {
        boolean mode = tokenStore.isActive();
        view.setScreenshotChecked(mode);
    }

    /**
     * Steps run in order: biometric switch, change-PIN visibility, info text, then the token list
     * from deviceStore.getActive(). An exception in any step skips the later ones, including the
     * token list.
     */
    private void refreshState() {
        try {
            updateEnableButton();
            refreshBiometricSwitch();
            refreshBiometricState();

            view.showTokens(deviceStore.getActive());
        } catch (Exception e) {
            ErrorReporter.logThrowable(e);
        }
    }

    /**
     * Failures are only logged, so callers cannot tell whether the flag was stored.
     */
    private void persistBiometricEnabled(boolean isEnabled) {
        try {
            activationService.setVerified(view.getRealm(), isEnabled);
        } catch (Exception e) {
            ErrorReporter.logThrowable(e);
        }
    }

    /**
     * Passes the same request code and token on, so the dialog result can be matched to the token.
     * A positive pending count opens the exceeded-attempts view with DISABLE in place of the
     * disable-PIN dialog.
     */
    private void requestTokenAuth(int requestCode, AccountConfig token) {
        if (settings.countPending(view.getRealm()) > 0) {
            view.showExceededAttempts(requestCode, token, this, ChangeType.DISABLE);
        } else {
            view.showDisablePin(requestCode, token, this);
        }
    }

    /**
     * The biometric switch shows on only when isLockedOut and isConfigured are both true; any
     * other combination shows it off.
     */
    private void updateEnableButton() throws ErrorCodeException, ActivationException {
        if (activationService.isLockedOut(view.getRealm()) && activationService.isConfigured(view.getRealm())) {
            view.setBiometricChecked(true);
        } else {
            view.setBiometricChecked(false);
        }
    }

    /**
     * Opens the change-PIN flow, or the exceeded-attempts view with code 1003 and CHANGE when
     * attempts are pending. CurrentPinChangePresenter reports its success through onTokenRenamed
     * with code 1003.
     */
    @Override
    public void showLoading() {
        if (settings.countPending(view.getRealm()) > 0) {
            view.showExceededAttempts(1003, null, this, ChangeType.CHANGE);
        } else {
            view.openChangePin(this);
        }
    }

    /**
     * Handles the biometric switch; `locked` is the requested state. Turning it off with attempts
     * pending opens the exceeded-attempts view with code 1004. Turning it on while pending falls
     * through to the normal checks. Turning it on when isLockedOut and isConfigured are already
     * true matches no branch and changes nothing.
     */
    @Override
    public void setActionsEnabled(boolean locked) {
        if (settings.countPending(view.getRealm()) > 0 && !locked) {
            view.showExceededAttempts(1004, null, this, ChangeType.CHANGE);
            return;
        }

        try {
            if (!activationService.isLockedOut(view.getRealm()) && locked) {
                // Turning on without isLockedOut shows error 551 and flips the switch back.
                showErrorCode("551", ErrorCategory.PIN);
                view.setBiometricChecked(false);
            } else if (locked && !activationService.isConfigured(view.getRealm())) {
                // Not yet configured: the switch is reset first, then biometric setup opens if
                // strong hardware exists, otherwise error 556 is shown.
                view.setBiometricChecked(false);
                if(biometricHelper.isHardwareAvailable()) {
                    view.openBiometricsSetup();
                } else {
                    showErrorCode("556", ErrorCategory.BIOMETRY);
                }
            } else if (!locked && activationService.isConfigured(view.getRealm())) {
                // If isLockedOut and isCheckEnabled are both true, turning off keeps the switch on
                // and asks for PIN validation under code 1004. Otherwise the flag is cleared at
                // once.
                if (activationService.isLockedOut(view.getRealm()) && activationService.isCheckEnabled(view.getRealm())) {
                    view.setBiometricChecked(true);
                    view.openValidatePin(1004, this);
                } else {
                    activationService.setVerified(view.getRealm(), false);
                }
            }
        } catch (Exception e) {
            ErrorReporter.logThrowable(e);
        }
    }

    /**
     * If setLocked throws, both view updates are skipped, so the switch keeps whatever state the
     * user gave it.
     */
    @Override
    public void setCancelEnabled(boolean active) {
        try {
            tokenStore.setLocked(active);
            view.setScreenshotAllowed(active);
            view.setScreenshotChecked(active);
        }
        catch (Exception e) {
            ErrorReporter.logThrowable(e);
        }
    }

    @Override
    public void onSyncToggled(int requestCode, AccountConfig token, boolean success) {
        if (success) {
            view.setBiometricChecked(false);
            persistBiometricEnabled(false);
        }
        refreshState();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        persistBiometricEnabled(refreshing);
    }

    @Override
    public void onListEmptyChanged(boolean isEmpty) {
        try {
            if (activationService.isLockedOut(view.getRealm())  && isEmpty && biometricHelper.isAvailable() && biometricHelper.isHardwareAvailable()) {
                setActionsEnabled(true);
            }
        }
        catch (Exception e) {
            ErrorReporter.logThrowable(e);
        }
    }

    @Override
    public void onValidationResult(int requestCode, AccountConfig token, boolean success) {
        if (success) {
            view.setBiometricChecked(false);
            view.onBiometricToggled(false);
        }
        refreshState();
    }

    @Override
    public void onTokenDeleted(int requestCode, AccountConfig token) {
        refreshState();
    }

    @Override
    public void onRequestDelete(int requestCode, AccountConfig token) {
        try {
            if (settings.countPending(view.getRealm()) > 0) {
                view.showExceededAttempts(requestCode, token, this, ChangeType.DISABLE);
            }
            refreshState();
        } catch (Exception e) {
            ErrorReporter.logException(e);
            String errorMessage = ErrorReporter.describeError(view.getContext(), ErrorCategory.TOKEN_MANAGEMENT, e);
            view.showMessage(errorMessage);
        }
    }

    @Override
    public void onTokenRenamed(int requestCode, AccountConfig token, String secretKey, boolean isActive) {
        if (isActive) {
            if(token != null) {
                activationService.logAction(token.getDeviceId(), true);
            }
            refreshState();
            showPukFragment(token, secretKey, true);
        }
    }

    @Override
    public void refresh() {
        try {
            refreshBiometricSwitch();
            refreshBiometricState();
            syncPinSwitch();
        }
        catch (Exception e) {
            ErrorReporter.logThrowable(e);
        }
        view.setupTokenList();
    }

    @Override
    public void showError() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(view.getContext().getString(R.string.url_learn_more)));
        view.getActivity().startActivity(browserIntent);
    }

    @Override
    public void onResume() {
        try {
            onRefresh();
            if (activationService.isActive(view.getRealm()) && activationService.isLockedOut(view.getRealm())) {
                view.close();
            }
            refreshBiometricState();
        } catch (Exception e) {
            ErrorReporter.logThrowable(e);
        }
    }

    @Override
    public void onToggle(int requestCode, AccountConfig token, boolean isChecked) {
        try {
            if (settings.countPending(view.getRealm()) > 0) {
                return;
            }

            if (!activationService.isLockedOut(view.getRealm()) && isChecked) {
                view.showRegisterPin(requestCode, token, this);
            } else {
                if (activationService.containsDevice(view.getRealm(), deviceStore.getActive(), token) && !isChecked) {
                    requestTokenAuth(requestCode, token);
                } else {
                    boolean result = activationService.isDeviceValid(view.getRealm(), token);
                    if (result == isChecked) {
                        isChecked = result;
                    }
                    // Saves the new per-token state; enabling then calls logAction, and disabling
                    // calls setServerUrl for the token's device id.
                    activationService.saveDevice(view.getRealm(), token, isChecked);
                    if (isChecked) {
                        activationService.logAction(token.getDeviceId(), isChecked);
                    } else {
                        activationService.setServerUrl(token.getDeviceId());
                    }
                }
                // Re-syncs the biometric switch, since changing tokens can affect isConfigured.
                updateEnableButton();
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
            String errorMessage = ErrorReporter.describeError(view.getContext(), ErrorCategory.TOKEN_MANAGEMENT, e);
            view.showMessage(errorMessage);
        }
    }

    @Override
    public void onTokenUpdated(int requestCode, AccountConfig token, String secretKey, boolean isActive) {
        if (isActive) {
            persistBiometricEnabled(false);
            refreshState();
            showPukFragment(token, secretKey, false);
        }
    }

}
