/*
 * Decides which PIN or PUK dialog to open before a token action and reacts to the token events
 * those dialogs send back. Every check asks the shared ActivationService singleton about the
 * view's realm. Each dialog gets this presenter back as its listener, so results return through
 * the TokenEventListener callbacks. Refresh toggles keep-screen-on from the settings store, and
 * updateLockState drives a Lockable view that is picked up only in release.
 */
package com.oblato.authpoint.presenter;

import com.oblato.authpoint.adapter.TokenEventListener;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.model.error.ErrorCodeException;
import com.oblato.authpoint.model.error.ActivationException;
import com.oblato.authpoint.service.AccountTokenStore;
import com.oblato.authpoint.service.ActivationService;
import com.oblato.authpoint.service.DeviceStore;
import com.oblato.authpoint.service.NotificationStateManager;
import com.oblato.authpoint.service.SettingsStoreImpl;
import com.oblato.authpoint.util.Lockable;
import com.oblato.authpoint.view.fragment.DisplayPukFragment;

public abstract class BaseValidationPresenter
        extends BasePresenter
        implements LifecycleListener, TokenEventListener {

    private ViewContract.ValidationContract view;
    protected ActivationService activationService;
    protected DeviceStore deviceStore;
    /**
     * Assigned only by release, and only when the view itself implements Lockable; updateLockState
     * dereferences it, so release must run first.
     */
    protected Lockable lockable;

    /**
     * Builds a token store over the view's realm, then hands its active devices to the shared
     * service so that later permission, lock and registration checks see them.
     */
    public BaseValidationPresenter(ViewContract.ValidationContract t) {
        super(t);
        view = t;
        activationService = NotificationStateManager.getInstance();
        deviceStore = new AccountTokenStore(view.getRealm());
        activationService.saveDevices(view.getRealm(), deviceStore.getActive());
    }

    @Override
    public void onRefresh() {
        // A fresh settings store is read on each refresh: when active the screen may sleep,
        // otherwise it is kept on.
        if (new SettingsStoreImpl(view.getRealm()).isActive())
            view.clearKeepScreenOn();
        else
            view.keepScreenOn();
    }

    protected void showPukFragment(AccountConfig token, String p, boolean showSuccess) {
        DisplayPukFragment fragment = new DisplayPukFragment(token, showSuccess);
        fragment.setPresenter(this);
        fragment.setPuk(p);
        view.showDialogFragment(fragment);
    }

    /**
     * True means a dialog was opened. PIN registration is tried first; otherwise PIN validation
     * opens only when the service reports locked out and active together. False means nothing was
     * shown.
     */
    protected boolean checkAndProceed(int requestCode, AccountConfig token) throws ErrorCodeException, ActivationException {
        if (tryDisplayPuk(requestCode, token))
            return true;

        if (activationService.isLockedOut(view.getRealm()) && activationService.isActive(view.getRealm())) {
            openRequest(requestCode, token);
            return true;
        }

        return false;
    }

    /**
     * Same order as checkAndProceed, but PIN validation depends on the token's device ID being
     * registered.
     */
    protected boolean checkBiometricAndProceed(int requestCode, AccountConfig token) {
        if (tryDisplayPuk(requestCode, token))
            return true;

        if (activationService.isRegistered(view.getRealm(), token.getDeviceId())) {
            openRequest(requestCode, token);
            return true;
        }

        return false;
    }

    /**
     * PIN registration opens with this presenter as listener when the service grants permission
     * for this realm and context.
     */
    protected boolean tryDisplayPuk(int requestCode, AccountConfig token) {
        if (activationService.hasPermission(view.getRealm(), view.getContext())) {
            view.showRegisterPin(requestCode, token, this);
            return true;
        }

        return false;
    }

    protected void updateLockState(AccountConfig token) {
        // A null token leaves the lock state unchanged.
        if (token == null)
            return;

        // For a locked token, the request is opened before the lock is applied.
        if (activationService.isTokenLocked(view.getRealm(), token)) {
            openRequest(1009, token);
            lockable.lock();

        } else {
            lockable.unlock();
        }
    }

    protected void openRequest(int requestCode, AccountConfig token) {
        view.showValidatePin(requestCode, token, this);
    }

    @Override
    public void onTokenEnabled(int requestCode, AccountConfig token, boolean enabled) {
        // A disabled result reopens PUK validation under the same request code and token.
        if (!enabled)
            view.showValidatePuk(requestCode, token, this);
    }

    @Override
    public void onSyncToggled(int requestCode, AccountConfig token, boolean enabled) { }

    @Override
    public void onTokenRenamed(int requestCode, AccountConfig token, String name, boolean reset) {
        // Only a reset shows the PUK fragment, with the name passed as its PUK text and no success
        // flag.
        if(reset)
            showPukFragment(token, name, false);
    }

    @Override
    public void onTokenUpdated(int requestCode, AccountConfig token, String pin, boolean reset) {
    }

    @Override
    public void onTokenDeleted(int requestCode, AccountConfig token) { }

    @Override
    public void release() {
        if (view instanceof Lockable)
            lockable = (Lockable) view;
    }
}
