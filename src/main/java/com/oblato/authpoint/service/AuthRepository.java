package com.oblato.authpoint.service;

import android.content.Context;

import app.config.ErrorType;
import app.crypto.cipher.Store;
import app.device.DeviceRegistrationResponse;
import app.device.DeviceType;
import app.device.TransactionResponse;
import app.remote.config.BrandingList;
import app.remote.config.CertResult;
import app.remote.config.DetailsInfo;
import app.remote.config.InfoHolder;
import app.remote.config.RequestData;
import app.remote.config.RequestInfo;
import app.remote.config.ResponseHolder;
import app.remote.config.SdkSettings;
import app.remote.config.SessionInfo;

import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.model.error.ActivationException;
import com.oblato.authpoint.model.error.ApiException2;

import io.realm.Realm;

import java.util.List;

/**
 * Account, device and credential operations. Callers get the implementation from
 * AuthPointGateway.getInstance(). Methods that can fail declare ApiException2 or
 * ActivationException.
 */
public interface AuthRepository {
    public RequestInfo loadDevice(String alias) throws ApiException2, ActivationException;
    public DetailsInfo getRecord(AccountConfig config);
    /**
     * CredentialLoader reads getTime() from this record and sends it as the timestamp in its
     * signature and token calls.
     */
    public DetailsInfo getRecordFor(SessionInfo session);
    public CertResult loadProfile(Context context, String alias) throws ApiException2, ActivationException;
    public DetailsInfo getDeviceByName(String alias);
    public ResponseHolder getStatus(RequestData data) throws ApiException2, ActivationException;
    public RequestData getCurrentSession();
    public String getDeviceToken(RequestInfo device, RequestData data) throws ApiException2, ActivationException;
    public TransactionResponse getUserInfo(SessionInfo request, String manufacturer) throws ApiException2, com.oblato.authpoint.model.error.ActivationException;
    public String fetchSignedResponse(Context context, RequestData data, String code, String secret, String deviceId, int timestamp, Boolean deviceRegistered) throws ApiException2, ActivationException;


    public String extractValue(Realm realm, RequestData context, String input) throws ApiException2, ActivationException;
    public String encryptPayload(Realm realm, RequestData context, String plainText, String password) throws ApiException2, ActivationException;
    /**
     * DeviceSync passes a numeric account id and the stored key pair, and sends the result to
     * refreshSession as the device id.
     */
    public String hashValue(String input, RequestData data) throws ApiException2, ActivationException;
    public void waitForSync() throws ApiException2, InterruptedException;
    public String formatOutput(RequestData data, StringBuffer buffer, String suffix, boolean plain);
    public void updateCredential(Realm realm, RequestData data, String password) throws ApiException2, ActivationException;
    public boolean verifyCredential(Realm realm, RequestData data, String passcode) throws ApiException2, ActivationException;
    public String decryptValue(String passcode,String input) throws ApiException2, ActivationException;

    void initialize(Context context);

    void showMessage(Context context, String s, String content);

    String readValue(RequestData data, String keyId) throws ApiException2, ActivationException;
    void writeRecord(RequestData data, String alias, String input, String tag) throws ApiException2, ActivationException;
    void removeCredential(RequestData data) throws ApiException2, ActivationException;
    String getSessionId(RequestData data) throws ApiException2, ActivationException;
    InfoHolder getKeyStore(String keyId) throws ApiException2, ActivationException;
    String getDeviceSecret(RequestInfo info) throws ApiException2, ActivationException;


    /**
     * CredentialLoader keeps the returned SessionInfo and passes this same instance to
     * buildRequestBody, getRecordFor, getSessionKey, getTokenValue and saveSignature. Those calls
     * expect the request created here.
     */
    public SessionInfo createRequest();
    String buildPayload(SessionInfo request, RequestData data, String payload, boolean sync, boolean force) throws ApiException2, ActivationException;
    CertResult getResponse(SessionInfo request) throws ApiException2;
    /**
     * RequestBuilder always passes a list, never null, though it may be empty. Each entry has only
     * its account name set.
     */
    ErrorType buildChallenge(String content, List<SessionInfo> requestList);
    void persistCredential(Realm realm, RequestData data, String passcode);
    InfoHolder getKeyForDevice(AccountConfig config) throws ApiException2, ActivationException;
    public int getRetryCount(String content, boolean forceRefresh) throws ApiException2, ActivationException;
    /**
     * CredentialLoader sends the returned string unchanged as the login payload.
     */
    String buildRequestBody(SessionInfo info, RequestData data, String code);
    void removeSession(RequestData data, String credentialAlias) throws ApiException2, ActivationException;
    void saveSession(RequestData data, String credentialAlias) throws ApiException2, ActivationException;
    /**
     * Receives the body of the last reply in the credential flow. CredentialLoader calls it only
     * after that reply succeeds.
     */
    void saveSignature(SessionInfo info, RequestData data, String signedBlob) throws ApiException2, ActivationException;
    String encodeSignature(RequestData data, SessionInfo request) throws ApiException2, ActivationException;
    /**
     * Turns the login reply into the signature sent to deleteNotification, the next step of the
     * flow.
     */
    String getSessionKey(SessionInfo info, String sessionId) throws ApiException2, ActivationException;
    String getRequestId(SessionInfo request, RequestData data) throws ApiException2, ActivationException;
    void storeRequest(SessionInfo request, String content) throws ApiException2, ActivationException;
    String combineParts(String signedParts, String signedBlob, String prepend) throws ApiException2, ActivationException;
    /**
     * Turns the signature-confirmation reply into the token sent to registerDevice, the next step
     * of the flow.
     */
    String getTokenValue(SessionInfo info, String deviceId) throws ApiException2, ActivationException;
    public void setActive(RequestInfo info, boolean active) throws ApiException2, ActivationException;
    public SessionInfo toRequest(AccountConfig config);
    public RequestInfo toDevice(AccountConfig config);
    public DeviceRegistrationResponse registerDeviceResponse(Context context, RequestData data, String certificatePayload, StringBuffer passcode) throws ApiException2, ActivationException;
    public void registerDevice(Context context, String passcode, String accountName, String autoPay, Realm realm, RequestData data, String secret, Store store) throws ApiException2;
    String getSignature(SessionInfo request, RequestData data) throws ApiException2, ActivationException;
    public boolean isValid(RequestData data,String input);
     String requestToken(String counter, RequestData data, String[] encryptType, DeviceType device, long flags) throws ApiException2, ActivationException;
    void setFlag(SessionInfo requestInfo, boolean flag) throws ApiException2, ActivationException;
    String resolveAlias(SessionInfo requestInfo, TransactionResponse response) throws ApiException2, ActivationException;
    String signRequest(SessionInfo request, RequestData data, String deviceId) throws ApiException2, ActivationException;
    InfoHolder getKeyPair(RequestInfo info) throws ApiException2, ActivationException;
    public BrandingList fetchDetails(String ip, RequestData data, String deviceId) throws ApiException2, ActivationException;
    public SdkSettings getConfig();
    /**
     * Callers treat an empty result as no matching account and fail with code "353". They do not
     * check for null.
     */
    public String pickValue(List<String> accname, String suffix);
    public String decodeSignature(RequestData data, SessionInfo requestInfo) throws ApiException2, ActivationException;


    String joinWithSeparator(List<String> codes, String separator);
}
