package com.oblato.authpoint.service;

import com.oblato.authpoint.model.error.ActivationException;
import com.oblato.authpoint.model.error.ApiException2;

import io.realm.Realm;

/**
 * CountdownController adds this counter to the device count to pick a timeout step.
 */
public interface LoginAttemptStore {
    int getCounter(Realm accountRepo) throws ApiException2, ActivationException;

    void setCounter(Realm accountRepo, String status) throws ApiException2, ActivationException;

}
