/*
 * Reads and sets a counter kept per Realm. CountdownController adds getCounter to the device count
 * and also tests it for non-zero multiples of 3.
 */
package com.oblato.authpoint.service;

import com.oblato.authpoint.model.error.ActivationException;
import com.oblato.authpoint.model.error.ErrorCodeException;

import io.realm.Realm;

public interface LoginAttemptStore {
    int getCounter(Realm accountRepo) throws ErrorCodeException, ActivationException;

    void setCounter(Realm accountRepo, String status) throws ErrorCodeException, ActivationException;

}
