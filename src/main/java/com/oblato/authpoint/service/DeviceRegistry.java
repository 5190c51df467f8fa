package com.oblato.authpoint.service;

import android.content.Context;

import com.oblato.authpoint.model.error.ActivationException;
import com.oblato.authpoint.model.error.ApiException2;

import io.realm.Realm;

/**
 * Device-state operations scoped to a Realm instance. Every method except countPending can throw
 * the API and activation exceptions.
 */
public interface DeviceRegistry {
    void register(Realm realm, Context context) throws ApiException2, ActivationException;
    void setState(Realm realm, int state) throws ApiException2, ActivationException;
    int getCount(Realm realm) throws ApiException2, ActivationException;
    boolean hasState(Realm realm, int state) throws ApiException2, ActivationException;
    void refresh(Realm realm, Context context) throws ApiException2, ActivationException;
    int countPending(Realm realm);
    void updateState(Realm realm, int state) throws ApiException2, ActivationException;
    int getValue(Realm realm) throws ApiException2, ActivationException;
}
