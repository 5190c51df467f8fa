package com.oblato.authpoint.service;

import com.oblato.authpoint.model.error.ActivationException;
import com.oblato.authpoint.model.error.AppException;

import io.realm.y;

/**
 * CountdownController adds this counter to the device count to pick a timeout step.
 */
public interface LoginAttemptStore {
    int getCounter(y accountRepo) throws AppException, ActivationException;

    void setCounter(y accountRepo, String status) throws AppException, ActivationException;

}
