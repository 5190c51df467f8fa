package com.oblato.authpoint.service;

import android.content.Context;

import com.oblato.authpoint.model.error.ActivationException;
import com.oblato.authpoint.model.error.ApiException2;

import io.realm.y;

/**
 * Device-state operations scoped to a Realm instance. Every method except countPending can throw
 * the API and activation exceptions.
 */
public interface DeviceRegistry {
    void register(y realm, Context context) throws ApiException2, ActivationException;
    void setState(y realm, int state) throws ApiException2, ActivationException;
    int getCount(y realm) throws ApiException2, ActivationException;
    boolean hasState(y realm, int state) throws ApiException2, ActivationException;
    void refresh(y realm, Context context) throws ApiException2, ActivationException;
    int countPending(y realm);
    void updateState(y realm, int state) throws ApiException2, ActivationException;
    int getValue(y realm) throws ApiException2, ActivationException;
}
