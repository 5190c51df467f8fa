/*
 * Declares Realm-based device state operations: register, refresh, reading and setting an integer
 * state, and counts. Every method but countPending declares ErrorCodeException and
 * ActivationException.
 */
package com.oblato.authpoint.service;

import android.content.Context;

import com.oblato.authpoint.model.error.ActivationException;
import com.oblato.authpoint.model.error.ErrorCodeException;

import io.realm.Realm;

public interface DeviceRegistry {
    void register(Realm realm, Context context) throws ErrorCodeException, ActivationException;
    void setState(Realm realm, int state) throws ErrorCodeException, ActivationException;
    int getCount(Realm realm) throws ErrorCodeException, ActivationException;
    boolean hasState(Realm realm, int state) throws ErrorCodeException, ActivationException;
    void refresh(Realm realm, Context context) throws ErrorCodeException, ActivationException;
    int countPending(Realm realm);
    void updateState(Realm realm, int state) throws ErrorCodeException, ActivationException;
    int getValue(Realm realm) throws ErrorCodeException, ActivationException;
}
