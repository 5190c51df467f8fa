/*
 * Declares the account and device operations behind activation: registration checks, device
 * storage and counting, tokens, server URLs, verification and lock state. Most methods take the
 * Realm they work on as their first argument, and many declare ErrorCodeException and
 * ActivationException. setDebugMode, logAction, resetService and setServerUrl take no Realm.
 */
package com.oblato.authpoint.service;

import android.content.Context;

import app.crypto.cipher.Store;
import app.remote.config.RequestData;

import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.model.error.ActivationException;
import com.oblato.authpoint.model.error.ErrorCodeException;

import io.realm.Realm;

import java.util.List;

public interface ActivationService {
    boolean isRegistered(Realm accountRepo, String deviceId);

    boolean checkDevice(Realm accountRepo, String input) throws ErrorCodeException, ActivationException;

    void removeDevice(Realm accountRepo, String accountName) throws ErrorCodeException, ActivationException;

    boolean hasPermission(Realm accountRepo, Context context);

    void setVerified(Realm accountRepo, boolean tokenUsed) throws ErrorCodeException, ActivationException;

    void saveDevice(Realm accountRepo, AccountConfig accountDevice, boolean activate) throws ErrorCodeException, ActivationException;

    boolean isActive(Realm accountRepo);

    String getToken(Realm accountRepo, String aliasName) throws ErrorCodeException, ActivationException;

    boolean isTokenLocked(Realm accountRepo, AccountConfig accountDevice);

    void saveDevices(Realm accountRepo, List<AccountConfig> devices);

    /**
     * CountdownController adds this count to the failed-attempt counter to pick a timeout step.
     * Through hasState, it also tests the count for a non-zero multiple of 3.
     */
    int countDevices(Realm accountRepo) throws ErrorCodeException, ActivationException;

    void setDebugMode(boolean debugMode);

    String getServerUrl(Realm accountRepo, String aliasName, String fullToken) throws ErrorCodeException, ActivationException;

    boolean updateDevice(Realm accountRepo, AccountConfig accountDevice) throws ErrorCodeException, ActivationException;

    /**
     * Unlike the other methods, this one takes the Context first and the Realm fifth, between the
     * sync token and the account device string.
     */
    void startActivation(Context context, final String serverUrl, final String aliasName, String syncToken,
                         Realm accountRepo, String accountDevice, final Store progress) throws ErrorCodeException, ActivationException;

    void storeDeviceId(Realm accountRepo, final RequestData info);

    void logAction(String packageName, boolean status);

    boolean isCheckEnabled(Realm accountRepo) throws ErrorCodeException, ActivationException;

    boolean containsDevice(Realm accountRepo, List<AccountConfig> storedDevices, AccountConfig accountDevice) throws ErrorCodeException, ActivationException;

    void clearDevices(Realm accountRepo) throws ErrorCodeException, ActivationException;

    boolean isDeviceValid(Realm accountRepo, AccountConfig accountDevice) throws ErrorCodeException, ActivationException;

    boolean isLockedOut(Realm accountRepo) throws ErrorCodeException, ActivationException;

    void resetService();

    void setServerUrl(String accountUrl);

    boolean isConfigured(Realm accountRepo) throws ErrorCodeException, ActivationException;
}
