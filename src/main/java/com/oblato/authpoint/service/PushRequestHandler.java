package com.oblato.authpoint.service;

import com.oblato.authpoint.model.PushMessage;

import io.realm.Realm;

/**
 * A push handler whose answers can be followed by a screen through a Listener.
 */
public interface PushRequestHandler extends PinController {

    interface Listener {
        void onPushResult(boolean accepted);

        void onError(Exception e);
    }

    void setListener(Listener listener);

    /**
     * Keeps the message as the pending push. Returns false when the same push is already pending,
     * so a push delivered twice is shown once.
     */
    static boolean shouldHandle(Realm realm, PushMessage message) {
        try {
            OtpSession settings = new SettingsStoreImpl(realm);
            PushMessage pending = settings.getSettings();
            if (pending != null && pending.getData() != null && pending.getData().equals(message.getData())) {
                return false;
            }
            settings.setPolicy(message);
        } catch (Exception e) {
            ErrorReporter.logThrowable(e);
        }
        return true;
    }
}
