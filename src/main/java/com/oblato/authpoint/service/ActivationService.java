package com.oblato.authpoint.service;

import android.content.Context;

import app.crypto.cipher.Store;
import app.remote.config.RequestData;

import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.model.error.ActivationException;
import com.oblato.authpoint.model.error.AppException;

import io.realm.y;

import java.util.List;

/**
 * Device and activation operations on a given repository, which is passed per call rather than
 * held.
 */
public interface ActivationService {
    boolean isRegistered(y accountRepo, String deviceId);

    boolean checkDevice(y accountRepo, String input) throws AppException, ActivationException;

    void removeDevice(y accountRepo, String accountName) throws AppException, ActivationException;

    boolean hasPermission(y accountRepo, Context context);

    void setVerified(y accountRepo, boolean tokenUsed) throws AppException, ActivationException;

    void saveDevice(y accountRepo, AccountConfig accountDevice, boolean activate) throws AppException, ActivationException;

    boolean isActive(y accountRepo);

    String getToken(y accountRepo, String aliasName) throws AppException, ActivationException;

    boolean isDeviceMatch(y accountRepo, AccountConfig accountDevice);

    void saveDevices(y accountRepo, List<AccountConfig> devices);

    /**
     * CountdownController adds this count to the attempt counter to pick a timeout step, and tests
     * it for multiples of 3.
     */
    int countDevices(y accountRepo) throws AppException, ActivationException;

    void setDebugMode(boolean debugMode);

    String getServerUrl(y accountRepo, String aliasName, String fullToken) throws AppException, ActivationException;

    boolean updateDevice(y accountRepo, AccountConfig accountDevice) throws AppException, ActivationException;

    void startActivation(Context context, final String serverUrl, final String aliasName, String syncToken,
                         y accountRepo, String accountDevice, final Store progress) throws AppException;

    void storeDeviceId(y accountRepo, final RequestData info);

    void logAction(String packageName, boolean status);

    boolean isCheckEnabled(y accountRepo) throws AppException, ActivationException;

    boolean containsDevice(y accountRepo, List<AccountConfig> storedDevices, AccountConfig accountDevice) throws AppException, ActivationException;

    void clearDevices(y accountRepo) throws AppException, ActivationException;

    boolean isDeviceValid(y accountRepo, AccountConfig accountDevice) throws AppException, ActivationException;

    /**
     * Checked exceptions mark calls that read or write stored settings; isActive and hasPermission
     * declare none.
     */
    boolean isLockedOut(y accountRepo) throws AppException, ActivationException;

    void resetService();

    void setServerUrl(String accountUrl);

    boolean isConfigured(y accountRepo) throws AppException, ActivationException;
}
