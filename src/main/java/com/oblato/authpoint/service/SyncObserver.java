/*
 * Decides what DeviceSync reports once its per-account sequence completes, reading the owner's
 * shared devices and errors lists rather than emitted items.
 */
package com.oblato.authpoint.service;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.oblato.authpoint.model.Message;
import com.oblato.authpoint.model.NotificationType;
import com.oblato.authpoint.model.PushMessage;
import com.oblato.authpoint.presenter.PushNotificationHandler;

 class SyncObserver implements Observer<Message> {





    final DeviceSync owner;
    final DeviceSync.ResultCallback listener;

    SyncObserver(DeviceSync owner, DeviceSync.ResultCallback listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        // Handing the disposable to the owner lets cancelSubscriptions stop this sequence.
        owner.retrySubscription = disposable;
    }

    @Override
    public void onNext(Message m_) {
    }

    @Override
    public void onError(Throwable throwable) {
    }

    @Override
    public void onComplete() {
        if (!owner.devices.isEmpty()) {
            // Starting at -1 means a message is chosen only if its creation time is 0 or more; of
            // times 5 and 9 the one with 9 wins, and on equal times the first one stays.
            long mostRecentId = -1L;
            Message mostRecentDevice = null;

            for (Message d : owner.devices) {
                if (d != null && d.getCreatedOn() > mostRecentId) {
                    mostRecentId = d.getCreatedOn();
                    mostRecentDevice = d;
                }
            }
            // Every entry was null or below the start value, so there is nothing to report.
            if (mostRecentDevice == null) {
                listener.onEmpty();
                return;
            }
            NotificationType type = PushNotificationHandler.typeFromCode(mostRecentDevice.getType());
            String myStr = PushNotificationHandler.titleFor(type);
            PushMessage message = new PushMessage(myStr, mostRecentDevice.getData(), type.getCode(), mostRecentDevice.getCreatedOn());
            try {
                // The message is saved before onSuccess; a failed save is logged and reported
                // through onError instead.
                PushMessageStore.save(owner.realm,message);
                listener.onSuccess(message);
            } catch (Exception e) {
                ErrorReporter.logThrowable(e);
                listener.onError(e);
            }

        } else if (!owner.errors.isEmpty()) {
            // Messages take priority over errors, and only the first recorded error is reported.
            listener.onError((Throwable) owner.errors.get(0));

        } else {
            listener.onEmpty();
        }

    }
}
