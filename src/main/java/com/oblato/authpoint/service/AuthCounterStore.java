/*
 * Reads and writes a counter tied to the device record stored in the given Realm. getCounter
 * returns the level of the stored device record, while setCounter loads the device registration
 * and hands it, with the new value, to the gateway's extractValue.
 */
package com.oblato.authpoint.service;

import app.remote.config.RequestData;
import app.remote.config.ResponseHolder;

import com.oblato.authpoint.model.error.ActivationException;
import com.oblato.authpoint.model.error.ErrorCodeException;

import io.realm.Realm;

public class AuthCounterStore implements LoginAttemptStore {
    private static AuthCounterStore instance;

    private AuthCounterStore() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AuthCounterStore getInstance() {
        if (instance == null) {
            instance = new AuthCounterStore();
        }
        return instance;
    }

    @Override
    public int getCounter(Realm realm) throws ErrorCodeException, ActivationException {
        ResponseHolder record = SettingsStoreImpl.getDeviceRecord(realm);

        return record.getLevel();
    }

    @Override
    public void setCounter(Realm realm, String counter) throws ErrorCodeException, ActivationException {
        RequestData registration = SettingsStoreImpl.getDeviceId(realm);
        AuthPointGateway.getInstance().extractValue(realm, registration, counter);
    }
}
