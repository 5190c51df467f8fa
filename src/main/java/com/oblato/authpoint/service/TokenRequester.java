/*
 * Logs a session out remotely and stores the server's reply as a credential. isFeatureEnabled
 * checks connectivity and gets a token from the shared gateway. It then calls logout, and
 * handleResponse saves the response body through persistCredential against the repository's key
 * pair, emitting true, or false for an unsuccessful response. Failures before the network call are
 * emitted as Observable.error instead of being thrown.
 */
package com.oblato.authpoint.service;

import android.content.Context;

import app.remote.config.RequestData;
import app.remote.config.SessionInfo;

import io.reactivex.Observable;

import com.oblato.authpoint.infrastructure.ApiClient;
import com.oblato.authpoint.infrastructure.AuthRemoteApi;
import com.oblato.authpoint.model.FlowableSchedulerTransformer;
import com.oblato.authpoint.model.error.ActivationException;
import com.oblato.authpoint.model.error.ErrorCodeException;

import okhttp3.ResponseBody;

import io.realm.Realm;

import retrofit2.Response;

import java.net.ConnectException;

public class TokenRequester implements FeatureGate {

    private AuthRemoteApi networkMonitor;
    private AuthRepository gateway;
    private OtpSession repository;
    private Realm realm;

    public TokenRequester(Realm realm, Context context) {
        this.realm = realm;
        this.networkMonitor = new ApiClient(context);
        // The shared gateway must already be initialized; otherwise the token lookup fails with
        // "355".
        this.gateway = AuthPointGateway.getInstance();
        this.repository = new SettingsStoreImpl(this.realm);
    }

    /**
     * With hasError set, the token comes from the key store entry for deviceId; otherwise it comes
     * from the payload of the record's certificate result. An empty token in either case throws
     * ErrorCodeException "353".
     */
    private String resolveToken(String deviceId, boolean hasError) throws ErrorCodeException, ActivationException {
        String token;
        if(hasError)
            token = gateway.getKeyStore(deviceId).getToken();
        else {
            SessionInfo sessionInfo = new SessionInfo(deviceId);
            token = gateway.getResponse(sessionInfo).getPayload();
        }
        if(token.isEmpty())
            throw new ErrorCodeException("353");
        return token;
    }

    /**
     * When flowable.isSuccessful() is true, stores the string from flowable.body().string() as a credential against
     * the repository's key pair. Otherwise it emits false.
     */
    private Observable<Boolean> handleResponse(Response<ResponseBody> flowable) throws Exception {
        if(flowable.isSuccessful()){
            String token = flowable.body().string();
            RequestData info = repository.getKeyPair();
            // Saves the device id only when the client reports success, and throws otherwise,
            // which ends the stream with an error.
            gateway.persistCredential(realm, info, token);
            return Observable.just(true);
        }
        return Observable.just(false);
    }

    @Override
    public Observable<Boolean> isFeatureEnabled(String deviceId, boolean hasFailure) {
        try {
            // A ConnectException is emitted when there is no connection.
            if (!networkMonitor.isConnected())
                return Observable.error(new ConnectException());
            String sessionId = resolveToken(deviceId, hasFailure);
            // The resolved token is sent as the logout argument; scheduling comes from
            // FlowableSchedulerTransformer.
            return networkMonitor.logout(sessionId)
                    .flatMap(flowable -> handleResponse(flowable))
                    .compose(new FlowableSchedulerTransformer<>());
        } catch (Exception ex) {
            return Observable.error(ex);
        }
    }
}
