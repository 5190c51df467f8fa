package com.oblato.authpoint.service;

import app.remote.config.RequestData;

import com.oblato.authpoint.model.PushMessage;
import com.oblato.authpoint.model.error.ActivationException;
import com.oblato.authpoint.model.error.AppException;

import java.io.UnsupportedEncodingException;

/**
 * Most accessors declare AppException and ActivationException; the key pair accessors, isActive,
 * putValue, getHash and getSecret declare none.
 */
public interface OtpSession {
    void setLimit(int num) throws AppException, ActivationException;

    int getRetryCount() throws AppException, ActivationException;

    boolean isActive();

    void setSerial(String serial) throws AppException, ActivationException;

    boolean isEnabled() throws AppException, ActivationException;

    void setLocked(boolean blocked) throws AppException, ActivationException;

    void setCounter(int value) throws AppException, ActivationException;

    int getCounter() throws AppException, ActivationException;

    void setKeyPair(RequestData keyPair);

    RequestData getKeyPair();

    void setPolicy(PushMessage message) throws AppException, ActivationException;

    /**
     * The only method that also declares UnsupportedEncodingException, so callers must handle it
     * as well.
     */
    PushMessage getSettings() throws AppException, ActivationException, UnsupportedEncodingException;

    void putValue(String transactionId, String cancelUrl);

    String getHash(String hash);

    void setSynced(boolean hashFailed) throws AppException, ActivationException;

    String getSecret();
}
