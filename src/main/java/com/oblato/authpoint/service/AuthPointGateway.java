/*
 * Wraps a ConfigStore client in a single shared AuthRepository object. initialize(Context) stores
 * the context and gets the client from ConfigStoreProvider, and every method that uses the client
 * calls checkInitialized first. Most methods pass their inputs plus an empty output holder (a
 * StringBuffer or a new result object) to one client call. They treat the returned status string
 * "0" as success and throw any other status as an ActivationException that carries it. Several
 * methods also record the request's device id through TokenRepository in the caller's Realm. A few
 * helpers search a list of user names for the record whose timestamp matches a given value.
 */
package com.oblato.authpoint.service;

import android.annotation.SuppressLint;
import android.content.Context;

import app.config.ConfigStore;
import app.config.ConfigStoreProvider;
import app.config.ErrorType;
import app.crypto.cipher.Store;
import app.device.DeviceFlags;
import app.device.DeviceRegistrationResponse;
import app.device.DeviceType;
import app.device.SessionStatus;
import app.device.TransactionResponse;
import app.remote.config.engine.resources.ResourceStrings;
import app.remote.config.BrandingList;
import app.remote.config.CertResult;
import app.remote.config.DetailsInfo;
import app.remote.config.IdentityException;
import app.remote.config.InfoHolder;
import app.remote.config.RequestData;
import app.remote.config.RequestInfo;
import app.remote.config.ResponseHolder;
import app.remote.config.SdkSettings;
import app.remote.config.SessionInfo;
import app.remote.config.StatusInfo;

import com.oblato.authpoint.R;
import com.oblato.authpoint.infrastructure.TokenRepository;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.model.error.ActivationException;
import com.oblato.authpoint.model.error.ErrorCodeException;
import com.oblato.authpoint.util.AppUtils;
import com.oblato.authpoint.util.Constants;
import com.oblato.authpoint.util.DeviceSecurityChecker;

import io.realm.Realm;

import java.util.List;

import lombok.SneakyThrows;

public class AuthPointGateway implements AuthRepository {

    /**
     * Set by initialize and passed to most client calls. Methods that declare their own Context
     * parameter (registerDeviceResponse, registerDevice, showMessage, fetchSignedResponse,
     * loadProfile) shadow this field and use the caller's context instead.
     */
    private Context context = null;
    /**
     * Stays null until ConfigStoreProvider returns a store. If initialize is never called or the
     * provider throws, it stays null, and checkInitialized reports that as error "355".
     */
    private ConfigStore client = null;

    /**
     * Holds the lazily created singleton; the lint suppression is needed because the instance
     * keeps a Context in a static reference.
     */
    @SuppressLint("StaticFieldLeak")
    private static AuthPointGateway instance;

    /**
     * Private so getInstance is the only way to get the gateway; a new instance has no context or
     * client until initialize runs.
     */
    private AuthPointGateway(){

    }

    /**
     * Every client-backed method calls this first, so a failed or skipped initialize surfaces as
     * ErrorCodeException "355" rather than a NullPointerException on client.
     */
    private void checkInitialized() throws ErrorCodeException {
        if(client == null){
            throw new ErrorCodeException("355");
        }
    }

    /**
     * Builds a fresh SessionStatus from the DeviceFlags static values read at call time, plus the
     * two DeviceSecurityChecker values (biometric and passcode status) for this context.
     */
    private SessionStatus createSettings(Context context){
        DeviceSecurityChecker limitProvider = new DeviceSecurityChecker();
        SessionStatus sessionStatus = new SessionStatus();
        sessionStatus.setActive(DeviceFlags.cameraPermitted);
        sessionStatus.setVerified(DeviceFlags.verified);
        sessionStatus.setLocked(DeviceFlags.developerMode);
        sessionStatus.setExpired(DeviceFlags.notificationsEnabled);
        sessionStatus.setEnabled(DeviceFlags.rootedDevice);
        sessionStatus.setAttempts(limitProvider.getBiometricStatus(context));
        sessionStatus.setLimit(limitProvider.getPasscodeStatus(context));
        return sessionStatus;
    }

    /**
     * The first call creates the instance and later calls return the same object; the returned
     * object still needs initialize(Context) before any client-backed method works.
     */
    public static AuthRepository getInstance() {
        if (instance == null)
            instance = new AuthPointGateway();
        return instance;
    }

    /**
     * Parses time with Long.parseLong, so a non-numeric value throws NumberFormatException before
     * any lookup. Each user name is looked up in list order through the static instance, and the
     * first record whose timestamp equals the parsed value is returned. For tokens ["a","b"] and
     * time "42", where a's timestamp is 41 and b's is 42, b's record is returned. An empty list or
     * no match gives null, and a non-"0" status for any name stops the search with
     * ActivationException.
     */
    private static DetailsInfo findTokenByTime(List<String> tokens, String time){
        long dtValue = Long.parseLong(time);
        for(String userName : tokens){
            DetailsInfo details = instance.getRecordFor(new SessionInfo(userName));
            if(details.getTimestamp() == dtValue)
                return details;
        }
        return null;
    }

    @Override
    public int getRetryCount(String userName, boolean detailed) throws ErrorCodeException, ActivationException {
        // With detailed set, the code comes from the key pair's status code; otherwise it comes
        // from the status of the user's record.
        if(detailed)
            return instance.getKeyPair(new RequestInfo(userName)).getStatusCode();
        return instance.getRecordFor(new SessionInfo(userName)).getStatus().getCode();
    }

    @Override
    public String joinWithSeparator(List<String> tokens, String value){
        // Returns the matching record's certificate text with every match of the wg108 resource
        // string (used as a regular expression by replaceAll) replaced by wg109. Text of four
        // characters or fewer, null text, or no matching record gives Constants.EMPTY.
        DetailsInfo details = findTokenByTime(tokens, value);
        if(details != null){
            String dtValue = details.getCertResult().getText();
            if(dtValue != null && dtValue.length() > 4)
                return dtValue.replaceAll(ResourceStrings.getString(R.string.wg108), ResourceStrings.getString(R.string.wg109));
        }
        return Constants.EMPTY;
    }

    @Override
    public String encryptPayload(Realm realm, RequestData data, String pinCode, String signature) throws ErrorCodeException, ActivationException {
        checkInitialized();
        // The client writes its output into this buffer and returns only a status code; the buffer
        // is read only when the status is "0".
        StringBuffer buffer = new StringBuffer();
        String result = client.buildRequestParams(context, data, pinCode, signature, buffer);
        // Runs before the status check, so the device id is saved even when the call then throws
        // ActivationException.
        TokenRepository.getInstance().saveDevice(realm, data.getDeviceId());
        if (!result.equals("0"))
            throw new ActivationException(result);
        else
            return buffer.toString();
    }

    @Override
    public void waitForSync() throws ErrorCodeException, InterruptedException {
        checkInitialized();
        // Only re-runs the client's own initialize with the stored context; it needs
        // initialize(Context) to have set the client first.
        client.initialize(context);
    }

    @Override
    public String getSignature(SessionInfo session, RequestData details) throws ErrorCodeException, ActivationException {
        checkInitialized();
        StringBuffer buffer = new StringBuffer();
        String result = client.buildSessionBody(context, session, details, buffer);
        if (!result.equals("0"))
            throw new ActivationException(result);
        else
            return buffer.toString();
    }

    @Override
    public String getTokenValue(SessionInfo session, String details) throws ErrorCodeException, ActivationException {
        checkInitialized();
        StringBuffer buffer = new StringBuffer();
        String result = client.buildDataBlock(context, session, details, buffer);
        if (!result.equals("0"))
            throw new ActivationException(result);
        else
            return buffer.toString();
    }

    @Override
    public String getSessionKey(SessionInfo session, String details) throws ErrorCodeException, ActivationException {
        checkInitialized();
        StringBuffer buffer = new StringBuffer();
        String result = client.buildSessionField(context, session, details, buffer);
        if (!result.equals("0"))
            throw new ActivationException(result);
        else
            return buffer.toString();
    }

    @Override
    public String getDeviceToken(RequestInfo requestInfo, RequestData details) throws ErrorCodeException, ActivationException {
        checkInitialized();
        StringBuffer buffer = new StringBuffer();
        String result = client.buildRequestWithInfo(context, requestInfo, details, buffer);
        if (!result.equals("0"))
            throw new ActivationException(result);
        else
            return buffer.toString();
    }

    @Override
    public DetailsInfo getRecord(AccountConfig config) {
        // Looks the record up by the account name, through getDeviceByName and getRecordFor.
        return getDeviceByName(config.getAccountName());
    }

    @Override
    @SneakyThrows
    public String buildRequestBody(SessionInfo session, RequestData requestData, String value) {
        checkInitialized();
        StringBuffer buffer = new StringBuffer();
        // Runs after checkInitialized, so an uninitialized gateway reports "355" even for null
        // data; null data on an initialized gateway reports "351" before the client is reached.
        if(requestData == null)
            throw new ErrorCodeException("351");
        String result = client.buildRequestBody(context, session, requestData, value, buffer);
        if (!result.equals("0"))
            throw new ActivationException(result);
        else
            return buffer.toString();
    }

    @Override
    public void saveSession(RequestData details, String signature) throws ErrorCodeException, ActivationException {
        checkInitialized();
        // Returns nothing on success; only the status string is checked.
        String result = client.buildPayload(context, details, signature);
        if (!result.equals("0"))
            throw new ActivationException(result);
    }

    @Override
    public String signRequest(SessionInfo session, RequestData details, String signature) throws ErrorCodeException, ActivationException {
        checkInitialized();
        StringBuffer buffer = new StringBuffer();
        String result = client.buildSessionPayload(context, session, details, signature, buffer);
        if (!result.equals("0"))
            throw new ActivationException(result);
        else
            return buffer.toString();
    }

    @Override
    public InfoHolder getKeyPair(RequestInfo requestInfo) throws ErrorCodeException, ActivationException {
        checkInitialized();
        InfoHolder infoHolder = new InfoHolder();
        // The client fills the new InfoHolder in place, and it is returned only on status "0".
        String result = client.buildInfoHolder(context, requestInfo, infoHolder);
        if (!result.equals("0"))
            throw new ActivationException(result);
        else
            return infoHolder;
    }

    @Override
    public String encodeSignature(RequestData details, SessionInfo session) throws ErrorCodeException, ActivationException {
        checkInitialized();
        StringBuffer buffer = new StringBuffer();
        String result = client.buildSessionInfo(context, session, details, buffer);
        if (!result.equals("0"))
            throw new ActivationException(result);
        else
            return buffer.toString();
    }

    @Override
    public String decodeSignature(RequestData details, SessionInfo session) throws ErrorCodeException, ActivationException {
        checkInitialized();
        StringBuffer buffer = new StringBuffer();
        String result = client.buildResponseString(context, session, details, buffer);
        if (!result.equals("0"))
            throw new ActivationException(result);
        else
            return buffer.toString();
    }

    @Override
    public RequestInfo loadDevice(String userName) throws ErrorCodeException, ActivationException {
        checkInitialized();
        RequestInfo requestInfo = new RequestInfo();
        // The client fills the empty RequestInfo for the given user name.
        String result = client.buildInfoString(context, requestInfo, userName);
        if (!result.equals("0"))
            throw new ActivationException(result);
        else
            return requestInfo;
    }

    @Override
    @SneakyThrows
    public SessionInfo createRequest() {
        // @SneakyThrows lets the checked ErrorCodeException and ActivationException leave this
        // method without being declared.
        checkInitialized();
        SessionInfo info = new SessionInfo();
        String result = client.buildSessionUrl(context, info);
        if (!result.equals("0"))
            throw new ActivationException(result);
        else
            return info;
    }

    @Override
    public DeviceRegistrationResponse registerDeviceResponse(Context context, RequestData details, String requestId, StringBuffer buffer) throws ErrorCodeException, ActivationException {
        checkInitialized();
        DeviceRegistrationResponse response = new DeviceRegistrationResponse();
        // Uses the caller's context and buffer; the client fills both the buffer and the new
        // response object.
        String result = client.buildDeviceResponse(context, details, requestId, response, buffer);
        if (!result.equals("0"))
            throw new ActivationException(result);
        else
            return response;
    }

    @Override
    @SneakyThrows
    public SdkSettings getConfig() {
        checkInitialized();
        SdkSettings settings = new SdkSettings();
        // Device flags and security checks are read fresh on every call, so the request reflects
        // the state at that moment.
        SessionStatus sessionStatus = createSettings(context);
        String result = client.buildDeviceRequest(context, sessionStatus, settings);
        // Set before the status check, but the settings object reaches the caller only when the
        // status is "0".
        settings.setAppVersion(AppUtils.getAppVersion(context));
        if (!result.equals("0"))
            throw new ActivationException(result);
        else
            return settings;
    }

    @Override
    public RequestInfo toDevice(AccountConfig config) {
        // Builds the RequestInfo from the account name alone, with no client call and no
        // initialization check.
        return new RequestInfo(config.getAccountName());
    }

    @Override
    public String resolveAlias(SessionInfo sessionInfo, TransactionResponse response) throws ErrorCodeException, ActivationException {
        checkInitialized();
        StringBuffer buffer = new StringBuffer();
        String result = client.buildDetails(context, sessionInfo, response, buffer);
        if (!result.equals("0"))
            throw new ActivationException(result);
        else
            return buffer.toString();
    }

    @Override
    public InfoHolder getKeyForDevice(AccountConfig config) throws ErrorCodeException, ActivationException {
        // Goes through getKeyStore to getKeyPair, so it fails the same way when the status is not
        // "0".
        return getKeyStore(config.getAccountName());
    }

    @Override
    public void registerDevice(Context context, String userName, String requestId, String registerId
            , Realm realm, RequestData requestData, String token, Store dialog) throws ErrorCodeException {
        checkInitialized();
        // Unlike most methods here, no status string from the client is checked after this call.
        client.storeResponse(context, userName, requestId, registerId, requestData, token, dialog);
    }

    @Override
    public void storeRequest(SessionInfo sessionInfo, String requestId) throws ErrorCodeException, ActivationException {
        checkInitialized();
        String result = client.buildSessionRequest(context, sessionInfo, requestId);
        if (!result.equals("0"))
            throw new ActivationException(result);
    }

    @Override
    public String hashValue(String userId, RequestData detailsInfo) throws ErrorCodeException, ActivationException {
        checkInitialized();
        StringBuffer buffer = new StringBuffer();
        String result = client.buildDeviceUrl(context, userId, detailsInfo, buffer);
        if (!result.equals("0"))
            throw new ActivationException(result);
        else
            return buffer.toString();
    }

    @Override
    public void removeSession(RequestData detailsInfo, String userId) throws ErrorCodeException, ActivationException {
        checkInitialized();
        // This client call takes no context, only the data and user id.
        String result = client.buildResponseKey(detailsInfo, userId);
        if (!result.equals("0"))
            throw new ActivationException(result);
    }

    @Override
    @SneakyThrows
    public void showMessage(Context context, String title, String message) {
        // Like the other client calls, this one is preceded by checkInitialized.
        checkInitialized();
        String result = client.buildKey(context, title, message);
        if (!result.equals("0"))
            throw new ActivationException(result);
    }

    @Override
    public ResponseHolder getStatus(RequestData details) throws ErrorCodeException, ActivationException {
        checkInitialized();
        ResponseHolder holder = new ResponseHolder();
        String result = client.buildResponseHolder(details, holder);
        if (!result.equals("0"))
            throw new ActivationException(result);
        else
            return holder;
    }

    @Override
    @SneakyThrows
    public ErrorType buildChallenge(String text, List<SessionInfo> infoList) {
        checkInitialized();
        try {
            // An IdentityException with code "153" or "412" becomes ErrorCodeException "578"; any
            // other code is rethrown as ActivationException with that same code. For example,
            // "412" gives "578", while "200" gives ActivationException("200").
            return client.checkSessions(context, infoList, text);
        } catch (IdentityException e) {
            if(e.getCode().equals("153") ||
                    e.getCode().equals("412"))
                throw new ErrorCodeException("578");
            throw new ActivationException(e.getCode());
        }
    }

    @Override
    public CertResult getResponse(SessionInfo session) throws ErrorCodeException {
        checkInitialized();
        // getRecordFor checks initialization again and throws on a non-"0" status before the
        // certificate result is read.
        return getRecordFor(session).getCertResult();
    }

    @Override
    public DetailsInfo getDeviceByName(String userName) {
        // Wraps the user name in a SessionInfo and returns the record the client fills for it.
        return getRecordFor(new SessionInfo(userName));
    }

    @Override
    @SneakyThrows
    public boolean isValid(RequestData requestData, String token) {
        checkInitialized();
        // A non-"0" status is thrown rather than returned, so this method only ever returns true.
        String result = client.buildRequestId(context, requestData, token);
        if (!result.equals("0"))
            throw new ActivationException(result);
        return true;
    }

    @Override
    public String requestToken(String userName, RequestData stateInfo, String[] tokens, DeviceType deviceType, long lifetimeInDays) throws ErrorCodeException, ActivationException {
        checkInitialized();
        StringBuffer buffer = new StringBuffer();
        String result = client.buildTokenRequest(context, userName, tokens, deviceType, lifetimeInDays, stateInfo, buffer);
        if (!result.equals("0"))
            throw new ActivationException(result);
        else
            return buffer.toString();
    }

    @Override
    public BrandingList fetchDetails(String status, RequestData details, String sessionId) throws ErrorCodeException, ActivationException {
        checkInitialized();
        BrandingList brandingList = new BrandingList();
        String result = client.buildBrandingRequest(context, details, status, sessionId, brandingList);
        if (!result.equals("0"))
            throw new ActivationException(result);
        else
            return brandingList;
    }

    @Override
    public String fetchSignedResponse(Context context, RequestData details, String requestId
            , String deviceId, String registerId, int verificationMethod, Boolean sdkVersion) throws ErrorCodeException, ActivationException {
        checkInitialized();
        StringBuffer stringBuffer = new StringBuffer();
        // Uses the caller's context; the verification method and sdkVersion flag go to the client
        // unchanged.
        String result = client.buildEncryptedPayload(context, details, requestId, deviceId, registerId, verificationMethod, stringBuffer, sdkVersion);
        if (!result.equals("0"))
            throw new ActivationException(result);
        else
            return stringBuffer.toString();
    }

    @Override
    @SneakyThrows
    public DetailsInfo getRecordFor(SessionInfo session){
        checkInitialized();
        DetailsInfo detailsInfo = new DetailsInfo();
        // Central record lookup, also used by findTokenByTime, getDeviceByName, getResponse and
        // getRetryCount, so all of them throw on a non-"0" status.
        String result = client.buildDetailsInfo(session, detailsInfo);
        if (!result.equals("0"))
            throw new ActivationException(result);
        else
            return detailsInfo;
    }

    @Override
    public String getDeviceSecret(RequestInfo device) throws ErrorCodeException, ActivationException {
        checkInitialized();
        StringBuffer buffer = new StringBuffer();
        String result = client.buildRequestXml(context, device, buffer);
        if (!result.equals("0"))
            throw new ActivationException(result);
        else
            return buffer.toString();
    }

    @Override
    public String getSessionId(RequestData details) throws ErrorCodeException, ActivationException {
        // The session id is the name field of the holder that getStatus returns.
        return getStatus(details).getName();
    }

    @Override
    public String getRequestId(SessionInfo sessionInfo, RequestData details) throws ErrorCodeException, ActivationException {
        checkInitialized();
        StringBuffer buffer = new StringBuffer();
        String result = client.buildSessionBuffer(context, sessionInfo, details, buffer);
        if (!result.equals("0"))
            throw new ActivationException(result);
        else
            return buffer.toString();
    }

    @Override
    public boolean verifyCredential(Realm realm, RequestData details, String signature) throws ErrorCodeException, ActivationException {
        checkInitialized();
        String result = client.buildResponseHeader(details, signature);
        // As in encryptPayload, the device id is saved before the status is checked.
        TokenRepository.getInstance().saveDevice(realm, details.getDeviceId());
        if (!result.equals("0"))
            throw new ActivationException(result);
        else
            return true;
    }

    @Override
    public String pickValue(List<String> tokens, String value){
        // Same search and length check as joinWithSeparator, but the wg108 matches are replaced
        // with wg110.
        DetailsInfo details = findTokenByTime(tokens, value);
        if(details != null){
            String resultData = details.getCertResult().getText();
            if(resultData != null && resultData.length() > 4)
                return resultData.replaceAll(ResourceStrings.getString(R.string.wg108), ResourceStrings.getString(R.string.wg110));
        }
        return Constants.EMPTY;
    }

    @Override
    public CertResult loadProfile(Context context, String text) throws ErrorCodeException, ActivationException {
        checkInitialized();
        CertResult certResult = new CertResult();
        String result = client.buildCertificate(context, text, certResult);
        if (!result.equals("0"))
            throw new ActivationException(result);
        else
            return certResult;
    }

    @Override
    public void initialize(Context context) {
        // The context is stored even if getting the store fails. In that case the exception is
        // logged and swallowed, and client keeps its earlier value (null on the first call). A
        // later call replaces both fields.
        this.context = context;
        try {
            client = ConfigStoreProvider.getConfigStore(context);
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    @Override
    @SneakyThrows
    public void persistCredential(Realm realm, RequestData details, String value){
        checkInitialized();
        String result = client.buildDataField(context, details, value);
        if (!result.equals("0"))
            throw new ActivationException(result);
        // Reached only after status "0", so the device id is saved only when the client call
        // succeeds.
        TokenRepository.getInstance().saveDevice(realm, details.getDeviceId());
    }

    @Override
    public String decryptValue(String token, String signature) throws ErrorCodeException, ActivationException {
        checkInitialized();
        StringBuffer buffer = new StringBuffer();
        // Works only on the given token and signature; no context is passed.
        String result = client.buildDataString(token, signature, buffer);
        if (!result.equals("0"))
            throw new ActivationException(result);
        else
            return buffer.toString();
    }

    @Override
    public void updateCredential(Realm realm, RequestData details, String value) throws ErrorCodeException, ActivationException {
        checkInitialized();
        String result = client.buildResponseData(details, value);
        if (!result.equals("0"))
            throw new ActivationException(result);
        // Like persistCredential, the device id is saved only after a successful status.
        TokenRepository.getInstance().saveDevice(realm, details.getDeviceId());
    }

    @Override
    public String buildPayload(SessionInfo info, RequestData requestData, String signature,
                               boolean active, boolean cancellable) throws ErrorCodeException, ActivationException {
        checkInitialized();
        StringBuffer buffer = new StringBuffer();
        // The active and cancellable flags go to the client unchanged; the signed output comes
        // back in the buffer.
        String result = client.buildSignedRequest(context, info, requestData, signature, active, cancellable, buffer);
        if (!result.equals("0"))
            throw new ActivationException(result);
        else
            return buffer.toString();
    }

    @Override
    public String readValue(RequestData details, String signature) throws ErrorCodeException, ActivationException {
        checkInitialized();
        StringBuffer buffer = new StringBuffer();
        String result = client.buildUserRequest(context, details, signature, buffer);
        if (!result.equals("0"))
            throw new ActivationException(result);
        else
            return buffer.toString();
    }

    @Override
    public void removeCredential(RequestData details) throws ErrorCodeException, ActivationException {
        checkInitialized();
        String result = client.buildRequestHeader(context, details);
        if (!result.equals("0"))
            throw new ActivationException(result);
    }

    @Override
    public String combineParts(String userName, String token, String result) throws ErrorCodeException, ActivationException {
        checkInitialized();
        // Packs the user name, token and result into the first, second and third parts, in that
        // order.
        StatusInfo statusInfo = new StatusInfo();
        statusInfo.setFirstPart(userName);
        statusInfo.setSecondPart(token);
        statusInfo.setThirdPart(result);
        StringBuffer buffer = new StringBuffer();
        String resultData = client.buildStatus(context, statusInfo, buffer);
        if (!resultData.equals("0"))
            throw new ActivationException(resultData);
        else
            return buffer.toString();
    }

    @Override
    public InfoHolder getKeyStore(String userName) throws ErrorCodeException, ActivationException {
        // Wraps the user name in a RequestInfo and returns the key pair the client fills for it.
        return getKeyPair(new RequestInfo(userName));
    }

    @Override
    public void writeRecord(RequestData details, String deviceName, String info, String hardwareToken) throws ErrorCodeException, ActivationException {
        checkInitialized();
        String result = client.buildActivationRequest(context, details, deviceName, info, hardwareToken);
        if (!result.equals("0"))
            throw new ActivationException(result);
    }

    @Override
    public void setActive(RequestInfo requestInfo, boolean disabled) throws ErrorCodeException, ActivationException {
        checkInitialized();
        // The flag goes to the client under its own name, with no inversion here.
        String result = client.buildInfoStatus(context, requestInfo, disabled);
        if (!result.equals("0"))
            throw new ActivationException(result);
    }

    @Override
    public void saveSignature(SessionInfo info, RequestData details, String requestId) throws ErrorCodeException, ActivationException {
        checkInitialized();
        // Two client calls run in order. buildSessionBody (the same call as in getSignature) runs
        // only if the first returns "0", and its buffer output is not returned.
        String result = client.buildSessionTokenRequest(context, info, details, requestId);
        if (!result.equals("0"))
            throw new ActivationException(result);
        StringBuffer buffer = new StringBuffer();
        result = client.buildSessionBody(context, info, details, buffer);
        if (!result.equals("0"))
            throw new ActivationException(result);
    }

    @Override
    public void setFlag(SessionInfo info, boolean flag) throws ErrorCodeException, ActivationException {
        checkInitialized();
        String result = client.buildSessionStatus(context, info, flag);
        if (!result.equals("0"))
            throw new ActivationException(result);
    }

    @Override
    @SneakyThrows
    public RequestData getCurrentSession(){
        checkInitialized();
        RequestData information = new RequestData();
        // The client fills the new RequestData from the stored context; a non-"0" status is thrown
        // through @SneakyThrows.
        String result = client.buildRequestData(context, information);
        if (!result.equals("0"))
            throw new ActivationException(result);
        else
            return information;
    }

    @Override
    public TransactionResponse getUserInfo(SessionInfo info, String id) throws ErrorCodeException, ActivationException {
        checkInitialized();
        TransactionResponse response = new TransactionResponse();
        // This client call takes no context; it fills the new response for the session and id.
        String result = client.buildTransaction(info, id, response);
        if (!result.equals("0"))
            throw new ActivationException(result);
        else
            return response;
    }

    @Override
    public String extractValue(Realm realm, RequestData details, String signature) throws ErrorCodeException, ActivationException {
        checkInitialized();
        // The device id is saved before the check, and on success the method returns the status
        // string itself, which is then "0".
        String result = client.buildRequestString(context, details, signature);
        TokenRepository.getInstance().saveDevice(realm, details.getDeviceId());
        if (!result.equals("0"))
            throw new ActivationException(result);
        else
            return result;
    }

    @Override
    @SneakyThrows
    public String formatOutput(RequestData detailsInfo, StringBuffer request, String template, boolean silent){
        checkInitialized();
        StringBuffer buffer = new StringBuffer();
        // A fresh device-state snapshot goes with each request. The caller's request buffer is
        // passed in beside the new output buffer.
        SessionStatus sessionStatus = createSettings(context);
        String result = client.buildSessionXml(context, detailsInfo, buffer, request, template, silent, sessionStatus);
        // "999" is accepted alongside "0" as a non-error result
        if (!result.equals("0") && !result.equals("999"))
            throw new ActivationException(result);
        else
            return buffer.toString();
    }

    @Override
    public SessionInfo toRequest(AccountConfig config) {
        // Builds the SessionInfo from the account name only; no client call is made.
        return new SessionInfo(config.getAccountName());
    }
}
