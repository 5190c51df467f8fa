package com.oblato.authpoint.service;

import app.remote.config.RequestData;

import com.oblato.authpoint.model.PushMessage;
import com.oblato.authpoint.model.error.ActivationException;
import com.oblato.authpoint.model.error.ApiException2;

import java.io.UnsupportedEncodingException;

/**
 * Most accessors declare ApiException2 and ActivationException; the key pair accessors, isActive,
 * putValue, getHash and getSecret declare none.
 */
public interface OtpSession {
    void setLimit(int num) throws ApiException2, ActivationException;

    int getRetryCount() throws ApiException2, ActivationException;

    boolean isActive();

    void setSerial(String serial) throws ApiException2, ActivationException;

    boolean isEnabled() throws ApiException2, ActivationException;

    void setLocked(boolean blocked) throws ApiException2, ActivationException;

    void setCounter(int value) throws ApiException2, ActivationException;

    int getCounter() throws ApiException2, ActivationException;

    void setKeyPair(RequestData keyPair);

    RequestData getKeyPair();

    void setPolicy(PushMessage message) throws ApiException2, ActivationException;

    /**
     * The only method that also declares UnsupportedEncodingException, so callers must handle it
     * as well.
     */
    PushMessage getSettings() throws ApiException2, ActivationException, UnsupportedEncodingException;

    void putValue(String transactionId, String cancelUrl);

    String getHash(String hash);

    void setSynced(boolean hashFailed) throws ApiException2, ActivationException;

    String getSecret();
}
