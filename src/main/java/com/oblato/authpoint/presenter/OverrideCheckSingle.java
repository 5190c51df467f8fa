/*
 * For one restored device, shows a dialog asking whether to overwrite the local entry with the
 * same device id. The stream completes through OverrideConfirmCallback when the user cancels or
 * confirms, after overwriteBackup on confirm.
 */
package com.oblato.authpoint.presenter;

import io.reactivex.Observable;
import io.reactivex.Observer;

import com.google.android.gms.tasks.OnFailureListener;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.view.fragment.ConfirmOverrideFragment;

class OverrideCheckSingle extends Observable<AccountConfig> {

    final BackupPresenter presenter;
    final AccountConfig device;
    final OnFailureListener failureListener;

    OverrideCheckSingle(BackupPresenter presenter, AccountConfig device, OnFailureListener failureListener) {
        this.presenter = presenter;
        this.device = device;
        this.failureListener = failureListener;
    }

    @Override
    protected void subscribeActual(Observer<? super AccountConfig> observer) {
        try {
            // The local match is passed to the dialog, and a lookup or dialog failure goes to
            // failureListener.
            AccountConfig anotherDevice = presenter.accountRepository.getDevice(device.getDeviceId());
            presenter.view.dismissProgress();

            final DialogActions positiveDialogClick = new OverrideConfirmCallback(this, anotherDevice, observer);

            ConfirmOverrideFragment f = new ConfirmOverrideFragment();
            f.init(positiveDialogClick, anotherDevice);
            presenter.view.showDialogFragment(f);
        } catch (Exception e) {
            failureListener.onFailure(e);
        }
    }
}
