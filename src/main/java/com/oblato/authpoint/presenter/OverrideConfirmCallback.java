package com.oblato.authpoint.presenter;

import io.reactivex.Observer;

import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.service.ActivationService;
import com.oblato.authpoint.service.ErrorReporter;
import com.oblato.authpoint.service.NotificationStateManager;

/**
 * Dialog callback for one conflict. device is the local entry, and outer.device is the backup
 * copy.
 */
class OverrideConfirmCallback implements DialogActions {
    final OverrideCheckSingle outer;
    final AccountConfig device;
    final Observer observer;

    OverrideConfirmCallback(OverrideCheckSingle outer, AccountConfig device, Observer observer) {
        this.outer = outer;
        this.device = device;
        this.observer = observer;
    }

    @Override
    public void onCancel() {
        // Cancel completes without changing local data.
        observer.onComplete();
    }

    @Override
    public void onConfirm() {
        // Confirm clears the realm's devices when the local one is among the active ones. It then
        // passes the backup device id to setServerUrl and overwrites the local entry.
        ActivationService activationService = NotificationStateManager.getInstance();
        try {
            if (activationService.containsDevice(outer.presenter.view.getRealm(), outer.presenter.accountRepository.getActive(), device)) {
                activationService.clearDevices(outer.presenter.view.getRealm());
            }
        } catch (Exception e) {
            // A failed check is only logged, and the overwrite still goes ahead.
            ErrorReporter.logThrowable(e);
        }
        activationService.setServerUrl(outer.device.getDeviceId());
        outer.presenter.overwriteBackup(device, outer.device);
        observer.onComplete();
    }
}
