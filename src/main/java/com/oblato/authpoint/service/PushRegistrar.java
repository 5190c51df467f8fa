/*
 * Sends approve and deny answers for push transactions to the server and keeps the device
 * registration in step with the replies. approveRequest and denyRequest are deferred, so
 * initializeClient runs at subscription. It creates the API client, loads the registration,
 * uploads the current push token, and fails when offline. A verification posts an answer, fetches
 * the challenge, and passes the final response to the gateway, which writes it into the
 * registration before the registration is saved. A 404 reply triggers one registration renewal and
 * a restart with a fresh token.
 */
package com.oblato.authpoint.service;

import android.content.Context;

import app.remote.config.RequestData;
import app.remote.config.SdkSettings;
import app.remote.config.SessionInfo;

import io.reactivex.Observable;

import com.google.firebase.iid.FirebaseInstanceId;
import com.oblato.authpoint.R;
import com.oblato.authpoint.infrastructure.ApiClient;
import com.oblato.authpoint.infrastructure.AuthRemoteApi;
import com.oblato.authpoint.infrastructure.TokenRepository;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.model.error.ActivationException;
import com.oblato.authpoint.model.error.ErrorCodeException;
import com.oblato.authpoint.model.error.GenericException;
import com.oblato.authpoint.model.error.ApiException;
import com.oblato.authpoint.util.AppUtils;
import com.oblato.authpoint.util.Constants;

import okhttp3.ResponseBody;

import io.realm.Realm;

import retrofit2.Response;

import lombok.SneakyThrows;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class PushRegistrar implements PushRequestClient {
    private Context appContext;
    /**
     * Replaced by initializeClient on every request.
     */
    private AuthRemoteApi connection;
    /**
     * Loaded by initializeClient and replaced by refreshRegistration after a successful renewal.
     * handleVerifyResponse saves its data after the gateway has written to it.
     */
    private RequestData registration;
    /**
     * May be null; getRealm then opens a realm from TokenRepository.
     */
    private Realm realm;

    public PushRegistrar(Context context, Realm realm) {
        appContext = context;
        this.realm = realm;
    }

    private boolean refreshRegistration(String accountId) {
        // Works on a copy, so a failed check leaves registration untouched. Only a successful
        // check replaces registration with the copy's data.
        RequestData deviceLogin = new RequestData(registration.getData());
        boolean renewed = AuthPointGateway.getInstance().isValid(deviceLogin, accountId);
        if (renewed) {
            registration = new RequestData(deviceLogin.getData());
        }
        return renewed;
    }

    private void registerFcmToken() throws ErrorCodeException, ActivationException {
        String pushToken = FirebaseInstanceId.getInstance().getToken();
        // A null or empty token skips both the upload and the save.
        if (pushToken != null && !pushToken.isEmpty()) {
            AuthPointGateway.getInstance().saveSession(registration, pushToken);
            TokenRepository.getInstance().saveDevice(getRealm(), registration.getData());
        }
    }

    private Observable<Boolean> sendVerification(String deviceId, String authToken) {
        StringBuffer buffer = new StringBuffer();
        // processChallenge appends the id from the first response to buffer, and the second step
        // reads that buffer. Both flatMaps must therefore run in this order on the same buffer.
        Observable<Boolean> observable = connection.startVerification(deviceId, authToken)
                .flatMap(challengeResponse -> processChallenge(challengeResponse, deviceId, buffer))
                .flatMap(onChallenge -> handleVerifyResponse(onChallenge, buffer.toString(), deviceId));
        return observable;
    }

    private Observable<Boolean> verifyTransaction(String transactionId, String theIssuer, String theChallenge, boolean denyTransaction) {

        // With an empty issuer, the flow starts a new verification using the challenge as its
        // token instead of posting to an existing id.
        if (theIssuer.isEmpty()) {
            return sendVerification(transactionId, theChallenge);
        }

        // Long.parseLong runs while the chain is built, so a non-numeric issuer throws before any
        // request is sent.
        Observable<Boolean> observable = connection.verifyChallenge(transactionId, Long.parseLong(theIssuer), theChallenge)
                .flatMap(onVerifyChallenge -> fetchChallenge(transactionId, Long.valueOf(theIssuer)))
                .flatMap(onChallenge -> handleVerifyResponse(onChallenge, theIssuer, transactionId))
                .onErrorResumeNext(verifyResponse -> {
                    // Only an ApiException whose code is 404, followed by a successful renewal,
                    // leads to a retry. Every other error passes on unchanged.
                    if (verifyResponse instanceof ApiException) {
                        if (Integer.valueOf(((ApiException) verifyResponse).getErrorCode()) == 404) {
                            boolean renewed = refreshRegistration(transactionId);
                            if (renewed) {
                                StringBuffer buffer = new StringBuffer();
                                // The retry formats a new token with the same deny flag. Its
                                // sendVerification has no error handler of its own, so renewal
                                // happens at most once per call.
                                String newToken = AuthPointGateway.getInstance().formatOutput(registration, buffer, transactionId, denyTransaction);
                                return sendVerification(transactionId, newToken);
                            }
                        }
                    }
                    return Observable.error(verifyResponse);
                });

        return observable;
    }

    private Observable<Boolean> handleVerifyResponse(Response<ResponseBody> verifyResponse, String stringBuffer, String pushMessage) throws GenericException, ErrorCodeException, ActivationException, java.io.IOException {
        // A response that is not successful throws GenericException. On success the body is read
        // once and written through the gateway. A null registration then gives error 351.
        if (verifyResponse.isSuccessful()) {
            String message = verifyResponse.body().string();
            AuthPointGateway.getInstance().writeRecord(registration, message, stringBuffer, pushMessage);
            if (registration != null) {
                TokenRepository.getInstance().saveDevice(getRealm(), registration.getData());
                return Observable.just(Boolean.TRUE);
            } else {
                throw new ErrorCodeException("351");
            }
        } else {
            throw new GenericException();
        }
    }

    private Observable<Boolean> verifyAndAcknowledge(String pushMessage) {
        Observable<Boolean> verifyResponse = Observable.empty();
        initializeClient();
        StringBuffer stringBuffer = new StringBuffer();
        // formatOutput fills stringBuffer, which becomes the issuer argument. A null or empty
        // token leaves the Observable empty, so nothing is sent and subscribers only see
        // completion.
        String token = AuthPointGateway.getInstance().formatOutput(registration, stringBuffer, pushMessage, false);
        if (token != null && !token.isEmpty()) {
            verifyResponse = verifyTransaction(pushMessage, stringBuffer.toString(), token, false);
        }
        return verifyResponse;
    }

    private Observable<Boolean> verifyAndSend(String pushPayload, boolean trxCache) throws ErrorCodeException, InterruptedException {
        initializeClient();
        StringBuffer buffer = new StringBuffer();
        // Unlike verifyAndAcknowledge, this waits for the gateway to sync and calls
        // verifyTransaction whatever token comes back.
        AuthPointGateway.getInstance().waitForSync();
        String account = AuthPointGateway.getInstance().formatOutput(registration, buffer, pushPayload, trxCache);
        return verifyTransaction(pushPayload, buffer.toString(), account, trxCache);
    }

    private Observable<Boolean> verifyNotification(String pushMessage) {
        return verifyAndAcknowledge(pushMessage);
    }

    private Observable<Boolean> verifyAllDevices() throws ErrorCodeException, InterruptedException {

        List<AccountConfig> allDevices = new AccountTokenStore(getRealm()).getAllDevices();
        // Tokens are collected in a HashSet, so a duplicate token is sent once and the sending
        // order is not fixed.
        Set<String> devices = new HashSet<>();

        AuthPointGateway.getInstance().waitForSync();
        // 1. Collect valid devices
        for (AccountConfig device : allDevices) {
            String authToken = AuthPointGateway.getInstance().getRecordFor(new SessionInfo(device.getAccountName())).getPush().getToken();
            if (!authToken.isEmpty()) {
                devices.add(authToken);
            }
        }

        // 2. No valid devices
        if (devices.isEmpty()) {
            return Observable.empty();
        }

        // 3. At least one valid device
        Iterator<String> it = devices.iterator();
        String device = it.next();
        // The token that starts the chain is removed so the loop below does not send it a second
        // time.
        devices.remove(device);

        // This first call runs at once, including initializeClient. The remaining tokens run
        // lazily through defer.
        Observable<Boolean> results = verifyAndAcknowledge(device);

        for (final String trx : devices) {
            // Each verification starts only after the previous one completes, also when it sent
            // nothing. The previous result is ignored.
            results = results.concatWith(Observable.defer(() -> verifyAndAcknowledge(trx)));
        }

        return results;
    }


    private String yesNo(Boolean state) {
        return AppUtils.getString(state ? R.string.txt_yes : R.string.txt_no);
    }

    private String yesNoFromInt(int value) {
        // Only 1 counts as yes; 0 or 2, for example, give no.
        return AppUtils.getString(value == 1 ? R.string.txt_yes : R.string.txt_no);
    }

    private Realm getRealm() {
        return realm != null ? realm : TokenRepository.openRealm();
    }

    private Observable<Response<ResponseBody>> fetchChallenge(String pushMsg, long transactionId) {
        return connection.fetchChallenge(pushMsg, transactionId);
    }

    private Observable<Response<ResponseBody>> processChallenge(Response<ResponseBody> challengeResponse, String pushMessage, StringBuffer buffer) throws GenericException, ErrorCodeException {
        if (challengeResponse.isSuccessful()) {
            // The parsed id is appended to buffer, and sendVerification later passes it to
            // handleVerifyResponse as the issuer text.
            long transactionId = parseTransactionId(challengeResponse);
            buffer.append(transactionId);
            return fetchChallenge(pushMessage, transactionId);
        } else {
            throw new GenericException();
        }
    }

    /**
     * Takes the last PATH_SEPARATOR segment of the Location header as the id; a last segment of 42
     * gives 42. A failed response throws GenericException. Missing headers give 300, a missing or
     * empty Location gives 301, and a non-numeric segment is logged and gives 302.
     */
    private long parseTransactionId(Response<ResponseBody> challengeResponse) throws ErrorCodeException, GenericException {
        if (!challengeResponse.isSuccessful()) {
            throw new GenericException();
        }

        if (challengeResponse.headers() == null) {
            throw new ErrorCodeException("300");
        }

        String location = challengeResponse.headers().get(Constants.LOCATION_HEADER);

        if (location != null && !location.isEmpty()) {
            String[] path = location.split(Constants.PATH_SEPARATOR);
            // -1 marks an id that was not parsed, so a Location whose last segment is -1 is also
            // rejected with 302.
            long transactionId = -1;

            if (path.length > 0) {
                try {
                    transactionId = Long.parseLong(path[path.length - 1]);
                } catch (Exception ex) {
                    ErrorReporter.logThrowable(ex);
                }
            }
            if (transactionId == -1) {
                throw new ErrorCodeException("302");
            }

            return transactionId;
        } else {
            throw new ErrorCodeException("301");
        }
    }

    @SneakyThrows
    private void initializeClient() {
        connection = new ApiClient(appContext);
        registration = new SettingsStoreImpl(getRealm()).getKeyPair();
        registerFcmToken();

        if (!connection.isConnected()) {
            throw new ConnectException();
        }
    }

    @Override
    public Observable<Boolean> approveRequest(String accountId) {
        // Deferred so that client setup and token formatting happen separately for each
        // subscription.
        return Observable.defer(() -> verifyNotification(accountId));
    }

    @Override
    public Observable<Boolean> refreshRegistration() throws ErrorCodeException, InterruptedException {
        return verifyAllDevices();
    }

    @Override
    public Observable<Boolean> denyRequest(String accountId) {
        // Passes true as trxCache, which verifyTransaction also uses as the deny flag for a
        // renewal retry.
        return Observable.defer(() -> verifyAndSend(accountId, true));
    }

    public SdkSettings initSdk() {
        // initialize the sdk
        AuthPointGateway.getInstance().initialize(appContext.getApplicationContext());
        // load the settings
        return AuthPointGateway.getInstance().getConfig();
    }

    /**
     * The LinkedHashMap keeps the labels in insertion order behind the HashMap return type. Flags
     * become yes or no text, and passcode counts as yes only when it equals 1.
     */
    public HashMap<String, String> buildDeviceRiskInfo(SdkSettings settings) {
        // setup the risk settings
        LinkedHashMap<String, String> riskInfo = new LinkedHashMap<>();
        riskInfo.put(AppUtils.getString(R.string.device_risk_model), settings.getModel());
        riskInfo.put(AppUtils.getString(R.string.device_risk_os), settings.getOs());
        riskInfo.put(AppUtils.getString(R.string.device_risk_os_version), settings.getOsVersion());
        riskInfo.put(AppUtils.getString(R.string.device_risk_manufacturer), settings.getManufacturer());

        riskInfo.put(AppUtils.getString(R.string.device_risk_rooted), yesNo(settings.isRooted()));
        riskInfo.put(AppUtils.getString(R.string.device_risk_push_permission), yesNo(settings.hasPushPermission()));
        riskInfo.put(AppUtils.getString(R.string.device_risk_camera_permission), yesNo(settings.hasCameraPermission()));
        riskInfo.put(AppUtils.getString(R.string.device_risk_passcode), yesNoFromInt(settings.getPasscode()));
        riskInfo.put(AppUtils.getString(R.string.device_risk_emulator), yesNo(settings.isEmulator()));
        riskInfo.put(AppUtils.getString(R.string.device_risk_app_version), settings.getAppVersion());

        return riskInfo;
    }
}
