/*
 * Runs device activation as an RxJava chain. activate stores the calling view and defers
 * performActivation until subscription. The trusted path saves a photo for the account. The normal
 * path loads session records, registers each session with the server, handles the reply and then
 * requests a token. The instance field pendingDevice carries the session from registerDevice to
 * handleActivationResponse and sendDeviceUpdate, so those steps must run in that order. The
 * activation token and status are static and shared by all instances.
 */
package com.oblato.authpoint.service;

import android.graphics.Bitmap;

import app.remote.config.CertResult;
import app.remote.config.DetailsInfo;
import app.remote.config.RequestData;
import app.remote.config.RequestInfo;
import app.remote.config.ResponseHolder;
import app.remote.config.SessionInfo;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposables;

import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.infrastructure.ApiClient;
import com.oblato.authpoint.infrastructure.AuthRemoteApi;
import com.oblato.authpoint.model.FlowableSchedulerTransformer;
import com.oblato.authpoint.model.error.ActivationException;
import com.oblato.authpoint.model.error.ErrorCodeException;
import com.oblato.authpoint.model.error.ApiException;

import okhttp3.ResponseBody;

import java.net.ConnectException;

import lombok.SneakyThrows;

public class ActivationManager {

    /**
     * Each status carries a numeric code: NONE is 0 and the others run from 101 to 104 in
     * declaration order.
     */
    public enum ActivationStatus {
        ACTIVATION_STATUS_NONE(0),
        ACTIVATION_STATUS_STARTED(101),
        ACTIVATION_STATUS_FINISHED_WITH_SUCCESS(102),
        ACTIVATION_STATUS_FINISHED_WITH_ERROR(103),
        ACTIVATION_STATUS_BACKUP_RESTORE_WITH_SUCCESS(104);

        private final int code;

        ActivationStatus(int statusCode) {
            code = statusCode;
        }

        public int getCode() {
            return code;
        }
    }

    private ViewContract host;
    private SessionInfo pendingDevice;

    /**
     * Static, so a token set through setActivationToken is seen by every ActivationManager until
     * clearActivationToken sets it back to null.
     */
    private static String activationToken = null;
    private static ActivationStatus activationStatus = ActivationStatus.ACTIVATION_STATUS_NONE;

    private AuthRemoteApi deviceStore;

    public static void clearActivationToken() {
        activationToken = null;
    }

    public static void resetActivationStatus() {
        activationStatus = ActivationStatus.ACTIVATION_STATUS_NONE;
    }

    /**
     * An invalid token throws ErrorCodeException "575". The trusted-device branch never checks
     * connectivity and never assigns deviceStore.
     */
    private Observable<Object> performActivation(final String token, Boolean useTrustedDevice, Bitmap photo, boolean isSelfie) throws ErrorCodeException,
            ActivationException, ConnectException {
        if (new RequestBuilder().isValid(token)) {
            if (useTrustedDevice) {
                return activateWithPhoto(token, photo, isSelfie);
            } else {
                // The client is built per call from the view's context, and registerDevice later
                // sends through it, so it must be assigned before the chain below runs.
                deviceStore = new ApiClient(host.getContext());
                if (!deviceStore.isConnected()) {
                    throw new ConnectException();
                }

                // retry up to two times while the server reports this error code
                return queryDevices(token)
                        .retry((integer, throwable) -> integer <= 2 && (throwable instanceof ApiException) && ((ApiException) throwable).getErrorCode()
                                .equalsIgnoreCase("206035000")
                        )
                        .flatMap(this::verifyDevice)
                        .flatMap(this::sendDeviceUpdate);
            }
        } else {
            throw new ErrorCodeException("575");
        }
    }

    /**
     * The token from performActivation arrives here as accountName and is used to load the device
     * record. An error from isFeatureEnabled is replaced by true, so the photo is still saved for
     * each emitted item, and every item ends as true.
     */
    private Observable<Object> activateWithPhoto(String accountName, Bitmap photo, boolean isNewFormat) throws ErrorCodeException, ActivationException {
        RequestInfo info = AuthPointGateway.getInstance().loadDevice(accountName);
        DeviceStore store = new AccountTokenStore(host.getRealm());
        return new TokenRequester(host.getRealm(), host.getContext())
                .isFeatureEnabled(info.getAccountName(), true)
                .onErrorReturn(o -> true)
                .doOnNext(r -> store.saveImage(info.getAccountName(), host.getContext(), photo, isNewFormat))
                .flatMap(result -> Observable.just(true));
    }

    private Observable<Boolean> verifyDevice(Object object) {
        return registerDevice(object)
                .flatMap(this::handleActivationResponse);

    }

    /**
     * Only SessionInfo responses pass the filter, so registerDevice receives SessionInfo objects
     * on this path and other responses are dropped.
     */
    private Observable<Object> queryDevices(String token) {
        return new CredentialLoader()
                .start(host, token)
                .filter(response -> response instanceof SessionInfo);
    }

    public static String getActivationToken() {
        return activationToken;
    }

    public static ActivationStatus getActivationStatus() {
        return activationStatus;
    }

    /**
     * After a failed HTTP reply pendingDevice is null, and the result passes through without a
     * token request. Otherwise the id is read once here, and each subscription starts its own
     * token request.
     */
    private Observable<Boolean> sendDeviceUpdate(Boolean result) {
        if (pendingDevice == null) {
            return Observable.just(result);
        }

        final String pendingId = pendingDevice.getId();

        return new Observable<Boolean>() {

            @Override
            protected void subscribeActual(Observer<? super Boolean> subscriber) {
                // The Observable contract needs onSubscribe before any other signal, and an empty
                // Disposable means disposing does not cancel the token request.
                subscriber.onSubscribe(Disposables.empty());

                new RemoteConfigRepository(host.getRealm(), host.getContext())
                        .requestToken(pendingId, new RemoteConfigRepository.RemoteConfigCallback() {

                            @Override
                            public void onSuccess() {
                                subscriber.onNext(result);
                                subscriber.onComplete();
                            }

                            // A failed token request is not turned into an error; the registration
                            // result is emitted either way.
                            @Override
                            public void onError(Throwable err) {
                                subscriber.onNext(result);
                                subscriber.onComplete();
                            }

                        });

            }
        };
    }

    @SneakyThrows
    private Observable<Boolean> handleActivationResponse(retrofit2.Response<ResponseBody> resp) {
        // A reply outside the 2xx range clears pendingDevice, so sendDeviceUpdate skips the token
        // request, and emits false rather than an error.
        if (!resp.isSuccessful()) {
            pendingDevice = null;
            return Observable.just(false);
        }

        // The body can be read only once. Its text is stored with the pending session before the
        // local device entry with that id is removed.
        String responseResult = resp.body().string();
        AuthPointGateway.getInstance().storeRequest(pendingDevice, responseResult);
        DeviceStore hub = new AccountTokenStore(host.getRealm());

        if (pendingDevice == null) {
            throw new ErrorCodeException("350");
        }

        hub.removeDevice(pendingDevice.getId());
        return Observable.just(true);
    }

    public static void setActivationToken(String token) {
        ActivationManager.activationToken = token;
    }

    public static void setActivationStatus(ActivationStatus activationStatus) {
        ActivationManager.activationStatus = activationStatus;
    }

    /**
     * Sets pendingDevice, which the later steps read. A non-SessionInfo object throws ErrorCodeException
     * "354". An empty record id throws InternalError, and an empty activation key throws
     * ErrorCodeException "353".
     */
    @SneakyThrows
    private Observable<retrofit2.Response<ResponseBody>> registerDevice(Object object) {
        if (object instanceof SessionInfo) {
            pendingDevice = (SessionInfo) object;
        } else {
            throw new ErrorCodeException("354");
        }

        DetailsInfo mKey = AuthPointGateway.getInstance().getRecordFor(pendingDevice);
        String recordId = mKey.getId();

        if (recordId.isEmpty()) {
            throw new InternalError("000");
        }

        OtpSession otpSession = new SettingsStoreImpl(host.getRealm());
        // getKeyPair creates and saves a key pair from the gateway's current session when none is
        // stored yet.
        String requestResult = AuthPointGateway.getInstance().getRequestId(pendingDevice, otpSession.getKeyPair());
        CertResult response = AuthPointGateway.getInstance().getResponse(pendingDevice);
        String activationKey = response.getSessionId();

        if (activationKey.isEmpty()) {
            throw new ErrorCodeException("353");
        }

        // deviceStore is the ApiClient created in the non-trusted branch of performActivation, the
        // only path that reaches this method.
        return deviceStore.sendActivation(activationKey, recordId, requestResult);
    }

    public Observable<Object> activate(String input, Boolean trusted, ViewContract view, Bitmap file, boolean param) {
        // Stored before deferring because every later step reads its context and realm from host.
        host = view;
        // defer runs performActivation at subscription, so exceptions such as ConnectException or
        // the 575 error reach subscribers through onError instead of being thrown here.
        return Observable.defer(() -> performActivation(input, trusted, file, param)).compose(new FlowableSchedulerTransformer<>());
    }
}
