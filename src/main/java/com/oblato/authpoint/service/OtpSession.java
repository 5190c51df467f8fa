/*
 * Declares the per-account settings a Realm-backed session exposes: a retry limit and count, a
 * serial, lock, enabled and synced flags, a counter, a key pair, a policy push message, and string
 * lookups for hashes and secrets.
 */
package com.oblato.authpoint.service;

import app.remote.config.RequestData;

import com.oblato.authpoint.model.PushMessage;
import com.oblato.authpoint.model.error.ActivationException;
import com.oblato.authpoint.model.error.ErrorCodeException;

import java.io.UnsupportedEncodingException;

/**
 * Most accessors declare ErrorCodeException and ActivationException; the key pair accessors, isActive,
 * putValue, getHash and getSecret declare none.
 */
public interface OtpSession {
    void setLimit(int num) throws ErrorCodeException, ActivationException;

    int getRetryCount() throws ErrorCodeException, ActivationException;

    boolean isActive();

    void setSerial(String serial) throws ErrorCodeException, ActivationException;

    boolean isEnabled() throws ErrorCodeException, ActivationException;

    void setLocked(boolean blocked) throws ErrorCodeException, ActivationException;

    void setCounter(int value) throws ErrorCodeException, ActivationException;

    int getCounter() throws ErrorCodeException, ActivationException;

    /**
     * PushTransactionAuthenticator passes getKeyPair from SettingsStoreImpl to the gateway when it
     * signs or builds a response.
     */
    void setKeyPair(RequestData keyPair);

    RequestData getKeyPair();

    void setPolicy(PushMessage message) throws ErrorCodeException, ActivationException;

    /**
     * Also declares UnsupportedEncodingException, so callers must handle three checked types.
     */
    PushMessage getSettings() throws ErrorCodeException, ActivationException, UnsupportedEncodingException;

    void putValue(String transactionId, String cancelUrl);

    String getHash(String hash);

    void setSynced(boolean hashFailed) throws ErrorCodeException, ActivationException;

    String getSecret();
}
