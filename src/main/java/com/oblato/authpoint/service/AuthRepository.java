/*
 * Declares the contract that the service layer calls through AuthPointGateway for device records,
 * sessions, signing, hashing, credential storage and registration. Most values travel as three
 * types: RequestData as the device context, SessionInfo as one request in flight and RequestInfo
 * as a device entry, with AccountConfig converted by toRequest and toDevice. In CredentialLoader,
 * a SessionInfo from createRequest goes in turn to buildRequestBody, getSessionKey, getTokenValue
 * and saveSignature, and getRecordFor supplies the timestamp for the later calls.
 */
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
import com.oblato.authpoint.model.error.ErrorCodeException;

import io.realm.Realm;

import java.util.List;

/**
 * Account, device and credential operations. Callers get the implementation from
 * AuthPointGateway.getInstance(). Methods that can fail declare ErrorCodeException or
 * ActivationException.
 */
public interface AuthRepository {
    public RequestInfo loadDevice(String alias) throws ErrorCodeException, ActivationException;
    public DetailsInfo getRecord(AccountConfig config);
    public DetailsInfo getRecordFor(SessionInfo session);
    public CertResult loadProfile(Context context, String alias) throws ErrorCodeException, ActivationException;
    public DetailsInfo getDeviceByName(String alias);
    public ResponseHolder getStatus(RequestData data) throws ErrorCodeException, ActivationException;
    public RequestData getCurrentSession();
    public String getDeviceToken(RequestInfo device, RequestData data) throws ErrorCodeException, ActivationException;
    public TransactionResponse getUserInfo(SessionInfo request, String manufacturer) throws ErrorCodeException, com.oblato.authpoint.model.error.ActivationException;
    public String fetchSignedResponse(Context context, RequestData data, String code, String secret, String deviceId, int timestamp, Boolean deviceRegistered) throws ErrorCodeException, ActivationException;


    public String extractValue(Realm realm, RequestData context, String input) throws ErrorCodeException, ActivationException;
    public String encryptPayload(Realm realm, RequestData context, String plainText, String password) throws ErrorCodeException, ActivationException;
    /**
     * DeviceSync passes a numeric account id as text and the RequestData from its settings key
     * pair, and sends the result to the server as the device id.
     */
    public String hashValue(String input, RequestData data) throws ErrorCodeException, ActivationException;
    /**
     * Declares InterruptedException besides ErrorCodeException, so callers must also handle
     * interruption of the waiting thread.
     */
    public void waitForSync() throws ErrorCodeException, InterruptedException;
    public String formatOutput(RequestData data, StringBuffer buffer, String suffix, boolean plain);
    public void updateCredential(Realm realm, RequestData data, String password) throws ErrorCodeException, ActivationException;
    public boolean verifyCredential(Realm realm, RequestData data, String passcode) throws ErrorCodeException, ActivationException;
    public String decryptValue(String passcode,String input) throws ErrorCodeException, ActivationException;

    void initialize(Context context);

    void showMessage(Context context, String s, String content);

    String readValue(RequestData data, String keyId) throws ErrorCodeException, ActivationException;
    void writeRecord(RequestData data, String alias, String input, String tag) throws ErrorCodeException, ActivationException;
    void removeCredential(RequestData data) throws ErrorCodeException, ActivationException;
    String getSessionId(RequestData data) throws ErrorCodeException, ActivationException;
    InfoHolder getKeyStore(String keyId) throws ErrorCodeException, ActivationException;
    String getDeviceSecret(RequestInfo info) throws ErrorCodeException, ActivationException;


    /**
     * Takes no arguments; CredentialLoader keeps the returned SessionInfo for its whole login
     * chain and passes it to every later step.
     */
    public SessionInfo createRequest();
    String buildPayload(SessionInfo request, RequestData data, String payload, boolean sync, boolean force) throws ErrorCodeException, ActivationException;
    CertResult getResponse(SessionInfo request) throws ErrorCodeException;
    /**
     * RequestBuilder calls this with SessionInfo objects that carry only an account name, and with
     * an empty list when it got no accounts.
     */
    ErrorType buildChallenge(String content, List<SessionInfo> requestList);
    void persistCredential(Realm realm, RequestData data, String passcode);
    InfoHolder getKeyForDevice(AccountConfig config) throws ErrorCodeException, ActivationException;
    public int getRetryCount(String content, boolean forceRefresh) throws ErrorCodeException, ActivationException;
    /**
     * CredentialLoader sends the returned string as the login payload, built from the new request,
     * the device context and the account name.
     */
    String buildRequestBody(SessionInfo info, RequestData data, String code);
    void removeSession(RequestData data, String credentialAlias) throws ErrorCodeException, ActivationException;
    void saveSession(RequestData data, String credentialAlias) throws ErrorCodeException, ActivationException;
    /**
     * CredentialLoader passes the text body of the last successful server reply here as
     * signedBlob.
     */
    void saveSignature(SessionInfo info, RequestData data, String signedBlob) throws ErrorCodeException, ActivationException;
    String encodeSignature(RequestData data, SessionInfo request) throws ErrorCodeException, ActivationException;
    /**
     * CredentialLoader passes the raw text of the login reply as sessionId and sends the result as
     * the signature of its next call.
     */
    String getSessionKey(SessionInfo info, String sessionId) throws ErrorCodeException, ActivationException;
    String getRequestId(SessionInfo request, RequestData data) throws ErrorCodeException, ActivationException;
    void storeRequest(SessionInfo request, String content) throws ErrorCodeException, ActivationException;
    String combineParts(String signedParts, String signedBlob, String prepend) throws ErrorCodeException, ActivationException;
    /**
     * Follows the same pattern as getSessionKey for the next reply: the raw body goes in as
     * deviceId, and the result is sent as the registration token.
     */
    String getTokenValue(SessionInfo info, String deviceId) throws ErrorCodeException, ActivationException;
    public void setActive(RequestInfo info, boolean active) throws ErrorCodeException, ActivationException;
    public SessionInfo toRequest(AccountConfig config);
    public RequestInfo toDevice(AccountConfig config);
    public DeviceRegistrationResponse registerDeviceResponse(Context context, RequestData data, String certificatePayload, StringBuffer passcode) throws ErrorCodeException, ActivationException;
    /**
     * Declares only ErrorCodeException, so an activation failure cannot reach callers from this
     * method as ActivationException.
     */
    public void registerDevice(Context context, String passcode, String accountName, String autoPay, Realm realm, RequestData data, String secret, Store store) throws ErrorCodeException;
    String getSignature(SessionInfo request, RequestData data) throws ErrorCodeException, ActivationException;
    public boolean isValid(RequestData data,String input);
     String requestToken(String counter, RequestData data, String[] encryptType, DeviceType device, long flags) throws ErrorCodeException, ActivationException;
    void setFlag(SessionInfo requestInfo, boolean flag) throws ErrorCodeException, ActivationException;
    String resolveAlias(SessionInfo requestInfo, TransactionResponse response) throws ErrorCodeException, ActivationException;
    String signRequest(SessionInfo request, RequestData data, String deviceId) throws ErrorCodeException, ActivationException;
    InfoHolder getKeyPair(RequestInfo info) throws ErrorCodeException, ActivationException;
    public BrandingList fetchDetails(String ip, RequestData data, String deviceId) throws ErrorCodeException, ActivationException;
    public SdkSettings getConfig();
    /**
     * DeviceSync passes every stored name with one account id as text, and treats an empty result
     * as a missing account, raising error code 353.
     */
    public String pickValue(List<String> accname, String suffix);
    public String decodeSignature(RequestData data, SessionInfo requestInfo) throws ErrorCodeException, ActivationException;


    String joinWithSeparator(List<String> codes, String separator);
}
