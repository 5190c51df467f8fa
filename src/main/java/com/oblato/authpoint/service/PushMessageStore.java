package com.oblato.authpoint.service;

import com.oblato.authpoint.model.PushMessage;
import com.oblato.authpoint.model.error.ActivationException;
import com.oblato.authpoint.model.error.ErrorCodeException;

import io.realm.Realm;

/**
 * Keeps a pulled push message as the pending push, where the start screen and a dismissed
 * notification read it back.
 */
final class PushMessageStore {

    private PushMessageStore() {
    }

    static void save(Realm realm, PushMessage message) throws ErrorCodeException, ActivationException {
        new SettingsStoreImpl(realm).setPolicy(message);
    }
}
