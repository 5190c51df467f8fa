/*
 * Keeps per-account flags and a pending switch in memory, and passes device and token work on to
 * SettingsStoreImpl, AccountTokenStore and the gateway. Gateway calls first load the registration
 * from SettingsStoreImpl. removeDevice, getToken and clearDevices then save the registration data
 * through TokenRepository after the gateway call. Most boolean checks depend on the device record
 * being locked and on isDeviceValid's verified status. The boolean checks isRegistered,
 * hasPermission, isActive and isTokenLocked catch their exceptions, log or report them, and return
 * false.
 */
package com.oblato.authpoint.service;

import android.content.Context;

import app.remote.config.RequestData;
import app.remote.config.ResponseHolder;
import app.crypto.cipher.Store;

import com.oblato.authpoint.infrastructure.TokenRepository;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.model.AuthStatus;
import com.oblato.authpoint.model.ErrorCategory;
import com.oblato.authpoint.model.error.ActivationException;
import com.oblato.authpoint.model.error.ErrorCodeException;

import io.realm.Realm;

import java.util.HashMap;
import java.util.List;

public class NotificationStateManager implements ActivationService {

    /**
     * Created lazily by getInstance and shared by all callers, so states and pending keep their
     * values across calls.
     */
    private static ActivationService instance;
    /**
     * Maps an id to a flag that isRegistered negates, so a stored false reads as registered.
     * saveDevices and resetService store false, logAction stores the inverse of the device state,
     * and setServerUrl removes the key.
     */
    private HashMap<String, Boolean> states;
    /**
     * isActive returns the negation of this flag while the record is locked. setDebugMode(true)
     * clears it, so isActive then returns true for a locked record.
     */
    private boolean pending;

    private NotificationStateManager() {
        states = new HashMap<>();
        pending = false;
    }

    public static ActivationService getInstance() {
        if (instance == null) {
            instance = new NotificationStateManager();
        }
        return instance;
    }

    @Override
    public boolean isRegistered(Realm realm, String accountID) {
        try {
            // Only a locked record with an id already in states can yield true. For example,
            // states {A=false} with a locked record gives true for A; an unknown id or an unlocked
            // record gives false.
            if (isLockedOut(realm)) {
                if (states.containsKey(accountID)) {
                    return !states.get(accountID);
                }
            }
            return false;
        } catch (Exception e) {
            ErrorReporter.logThrowable(e);
            return false;
        }
    }

    @Override
    public boolean checkDevice(Realm realm, String deviceId) throws ErrorCodeException, ActivationException {
        RequestData registration = SettingsStoreImpl.getDeviceId(realm);
        return AuthPointGateway.getInstance().verifyCredential(realm, registration, deviceId);
    }

    @Override
    public void removeDevice(Realm realm, String accountId) throws ErrorCodeException, ActivationException {

        // The gateway removes the session first and the registration data is saved next. Only
        // after that is each active account disabled locally through saveDevice with state false.
        RequestData registration = SettingsStoreImpl.getDeviceId(realm);
        AuthPointGateway.getInstance().removeSession(registration, accountId);
        TokenRepository.getInstance().saveDevice(realm, registration.getData());

        AccountTokenStore tokens = new AccountTokenStore(realm);
        List<AccountConfig> accounts = tokens.getActive();

        for (AccountConfig account : accounts) {
            saveDevice(realm, account, false);
        }
    }

    @Override
    public boolean hasPermission(Realm realm, Context context) {
        boolean result = false;
        try {
            // Returns true only when the record is not locked and at least one active account is
            // verified. Failures are reported under TOKEN_MANAGEMENT with the given context and
            // leave the result false.
            if (!isLockedOut(realm) && isCheckEnabled(realm)) {
                result = true;
            }
        } catch (Exception e) {
            ErrorReporter.reportError(context, e, ErrorCategory.TOKEN_MANAGEMENT);
        }
        return result;
    }

    @Override
    public void setVerified(Realm realm, boolean isValid) throws ErrorCodeException, ActivationException {
        SettingsStoreImpl store = new SettingsStoreImpl(realm);
        store.setSynced(isValid);
    }

    @Override
    public void saveDevice(Realm realm, AccountConfig account, boolean deviceState) throws ErrorCodeException, ActivationException {
        // A null account is skipped without error.
        if (account != null) {
            AccountTokenStore tokens = new AccountTokenStore(realm);
            tokens.setEnabled(account.getDeviceId(), deviceState);
        }
    }

    @Override
    public boolean isActive(Realm realm) {
        try {
            // With a locked record the result is !pending. For example, after setDebugMode(true)
            // pending is false, so this returns true.
            if (isLockedOut(realm)) {
                return !pending;
            } else {
                return false;
            }
        } catch (Exception e) {
            ErrorReporter.logThrowable(e);
            return false;
        }
    }

    @Override
    public String getToken(Realm realm, String accountId) throws ErrorCodeException, ActivationException {
        RequestData registration = SettingsStoreImpl.getDeviceId(realm);
        // The gateway's value is returned only after the registration data has been saved.
        String transactionId = AuthPointGateway.getInstance().readValue(registration, accountId);

        TokenRepository.getInstance().saveDevice(realm, registration.getData());
        return transactionId;
    }

    @Override
    public boolean isTokenLocked(Realm realm, AccountConfig account) {
        boolean result = false;
        try {
            // Both checks run before the result is combined. A null account makes isDeviceValid
            // throw on getDeviceId, and the catch turns that into false.
            boolean validDevice = isDeviceValid(realm, account);
            boolean active = isRegistered(realm, account.getDeviceId());

            if (validDevice && active) {
                result = true;
            }
        } catch (Exception e) {
            ErrorReporter.logThrowable(e);
        }
        return result;
    }

    @Override
    public void saveDevices(Realm realm, List<AccountConfig> accounts) {
        // Sets false in states for each verified account, which isRegistered reads as registered.
        // A failure for one account is logged and the loop goes on to the next.
        for (AccountConfig a : accounts) {
            try {
                if (isDeviceValid(realm, a)) {
                    states.put(a.getDeviceId(), false);
                }
            } catch (Exception e) {
                ErrorReporter.logThrowable(e);
            }
        }
    }

    @Override
    public int countDevices(Realm realm) throws ErrorCodeException, ActivationException {
        ResponseHolder record = SettingsStoreImpl.getDeviceRecord(realm);
        // With no device record the count is 0; otherwise the record's version is returned.
        if (record == null) {
            return 0;
        }
        return record.getVersion();
    }

    @Override
    public void setDebugMode(boolean debugMode) {
        pending = !debugMode;
    }

    @Override
    public String getServerUrl(Realm realm, String accountId, String serverId) throws ErrorCodeException, ActivationException {
        RequestData registration = SettingsStoreImpl.getDeviceId(realm);
        return AuthPointGateway.getInstance().encryptPayload(realm, registration, accountId, serverId);
    }

    @Override
    public void startActivation(Context context, String authKey, String keyIdentifier, String serverId, Realm realm, String signatureId, Store signer) throws ErrorCodeException {
        RequestData registration = SettingsStoreImpl.getDeviceId(realm);
        AuthPointGateway.getInstance().registerDevice(context, authKey, keyIdentifier, serverId, realm, registration, signatureId, signer);
    }

    @Override
    public void storeDeviceId(Realm realm, RequestData registration) {
        SettingsStoreImpl store = new SettingsStoreImpl(realm);
        store.setKeyPair(registration);
    }

    @Override
    public void logAction(String accountId, boolean deviceState) {
        // Stores the inverse of deviceState, so while the record is locked isRegistered returns
        // deviceState itself. For example, logAction(X, true) stores false, and isRegistered(X)
        // gives true.
        states.put(accountId, !deviceState);
    }

    @Override
    public boolean isCheckEnabled(Realm realm) throws ErrorCodeException, ActivationException {
        AccountTokenStore tokens = new AccountTokenStore(realm);
        List<AccountConfig> accounts = tokens.getActive();

        // Returns on the first verified active account. An empty list gives false.
        for (AccountConfig a : accounts) {
            boolean valid = isDeviceValid(realm, a);
            if (valid) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean updateDevice(Realm realm, AccountConfig account) throws ErrorCodeException, ActivationException {
        boolean result = false;

        AccountTokenStore tokens = new AccountTokenStore(realm);
        AuthStatus status = tokens.getAccount(account.getDeviceId());

        // True only for an active status with more than zero attempts. An active status with 0
        // attempts gives false.
        if (status.isActive()) {
            if (status.getAttempts() > 0) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void clearDevices(Realm realm) throws ErrorCodeException, ActivationException {
        // Same shape as removeDevice, except the gateway removes the credential for the whole
        // registration instead of one account's session.
        RequestData registration = SettingsStoreImpl.getDeviceId(realm);
        AuthPointGateway.getInstance().removeCredential(registration);
        TokenRepository.getInstance().saveDevice(realm, registration.getData());

        AccountTokenStore tokens = new AccountTokenStore(realm);
        List<AccountConfig> accounts = tokens.getActive();

        for (AccountConfig account : accounts) {
            saveDevice(realm, account, false);
        }
    }

    @Override
    public boolean containsDevice(Realm realm, List<AccountConfig> accounts, AccountConfig other) throws ErrorCodeException, ActivationException {
        boolean result = false;
        // True only when the record is locked, accounts is non-null, other is verified and exactly
        // one entry in accounts is verified. Two verified entries give false even when other is
        // one of them. An unverified other returns false before the list is scanned.
        if (isLockedOut(realm)) {
            if (accounts != null) {
                boolean itemValid = isDeviceValid(realm, other);

                if (!itemValid) {
                    return false;
                }

                int itemCount = 0;

                for (AccountConfig entry : accounts) {
                    boolean entryValid = isDeviceValid(realm, entry);

                    if (entryValid) {
                        itemCount++;
                    }
                }

                if (itemCount == 1) {
                    return true;
                }
            }
        }
        return result;
    }

    @Override
    public boolean isDeviceValid(Realm realm, AccountConfig account) throws ErrorCodeException, ActivationException {
        // Looks up the stored status by the account's device id and returns its verified flag.
        // isTokenLocked, saveDevices, isCheckEnabled and containsDevice all build on this.
        AccountTokenStore tokens = new AccountTokenStore(realm);
        AuthStatus status = tokens.getAccount(account.getDeviceId());
        return status.isVerified();
    }

    @Override
    public void resetService() {
        // Each key is kept but its flag is set to false. Replacing the value of an existing key is
        // not a structural change to a HashMap, so calling put while iterating keySet does not
        // throw ConcurrentModificationException.
        for (String key : states.keySet()) {
            states.put(key, false);
        }
    }

    @Override
    public void setServerUrl(String serverId) {
        // Removes the entry for this id, so isRegistered returns false for it afterwards.
        states.remove(serverId);
    }

    @Override
    public boolean isLockedOut(Realm realm) throws ErrorCodeException, ActivationException {
        ResponseHolder record = SettingsStoreImpl.getDeviceRecord(realm);
        // A missing record counts as not locked.
        if (record == null) {
            return false;
        } else {
            return record.isLocked();
        }
    }

    @Override
    public boolean isConfigured(Realm realm) throws ErrorCodeException, ActivationException {
        SettingsStoreImpl store = new SettingsStoreImpl(realm);
        return store.isEnabled();
    }
}
