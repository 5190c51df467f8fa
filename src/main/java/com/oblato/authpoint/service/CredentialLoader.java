/*
 * Runs a login handshake for one account as a single deferred Observable in which each server
 * reply feeds the next request. The SessionInfo built for the login is kept in a field and reused
 * by every later step, including the timestamp lookup, and it is cleared when any reply fails.
 */
package com.oblato.authpoint.service;

import app.remote.config.RequestData;
import app.remote.config.SessionInfo;

import io.reactivex.Observable;

import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.infrastructure.ApiClient;
import com.oblato.authpoint.infrastructure.AuthRemoteApi;
import com.oblato.authpoint.model.error.ErrorCodeException;
import com.oblato.authpoint.model.error.GenericException;

import okhttp3.ResponseBody;

import retrofit2.Response;

import java.net.ConnectException;

public class CredentialLoader {
    private ViewContract view;
    private AuthRemoteApi api;
    private String sessionId;
    /**
     * Set only by prepareRequestBody; getTimestamp and the parse steps read it, so they must run
     * after the login request is built.
     */
    private SessionInfo request;

    public Observable<Object> start(ViewContract view, String accountName) {
        this.view = view;
        // Deferral makes the profile lookups, the network check and request creation happen on
        // each subscription, not when start is called; exceptions thrown inside become an error on
        // the returned stream.
        return Observable.defer(() -> {
            api = new ApiClient(this.view.getContext());
            sessionId = AuthPointGateway.getInstance().loadProfile(this.view.getContext(), accountName).getSessionId();
            if (!api.isConnected()) {
                throw new ConnectException();
            }
            PushRequestClient registerService = new PushRegistrar(this.view.getContext(), this.view.getRealm());
            // The profile is loaded a second time here for its token; an empty token ends the flow
            // with error code 353 before any server call.
            String token = AuthPointGateway.getInstance().loadProfile(this.view.getContext(), accountName).getToken();
            if (token.isEmpty()) {
                throw new ErrorCodeException("353");
            }
            // The steps run strictly in this order: the deny call, the login, the signature
            // confirmation, token submission and result handling. Each item denyRequest emits
            // starts the login, and each flatMap reads the previous reply.
            return registerService.denyRequest(token).flatMap(b -> requestAuth(accountName))
                    .flatMap(r -> confirmSignature(r)).flatMap(r -> submitToken(r)).flatMap(r -> handleAuthResult(r));
        });

    }


    private Observable<Response<ResponseBody>> requestAuth(String accountName) {
        String payload = prepareRequestBody(accountName);
        return api.login(sessionId, payload);
    }

    private String prepareRequestBody(String accountName) {
        request = AuthPointGateway.getInstance().createRequest();
        String encrypted = AuthPointGateway.getInstance().buildRequestBody(request, createCallContext(), accountName);
        return encrypted;
    }

    private RequestData createCallContext() {
        return SettingsStoreImpl.getDeviceId(view.getRealm());
    }

    private Observable<Response<ResponseBody>> confirmSignature(Response<ResponseBody> response) throws Exception {
        String signature = parseSignatureResponse(response);
        return api.deleteNotification(
                sessionId,
                getTimestamp(),
                signature
        );
    }

    private Observable<Response<ResponseBody>> submitToken(Response<ResponseBody> response) throws Exception {
        String token = parseTokenResponse(response);
        return api.registerDevice(sessionId,
                getTimestamp(), token);
    }


    private Observable<SessionInfo> handleAuthResult(Response<ResponseBody> response) throws Exception {
        if (response.isSuccessful()) {
            // The body bytes are turned into text with the platform default charset.
            String sessionKey = new String(response.body().bytes());
            RequestData context = createCallContext();
            AuthPointGateway.getInstance().saveSignature(request, context, sessionKey);
            // Only after the signature is saved is the device context stored as the key pair.
            new SettingsStoreImpl(view.getRealm()).setKeyPair(context);
            return Observable.just(request);
        } else {
            // After a failure the request is cleared, so no later step can reuse it; the two parse
            // methods do the same.
            request = null;
            throw new GenericException();
        }

    }

    private String parseTokenResponse(Response<ResponseBody> response) throws Exception {
        if (response.isSuccessful()) {
            String token = new String(response.body().bytes());
            return AuthPointGateway.getInstance().getTokenValue(request, token);
        } else {
            request = null;
            throw new GenericException();
        }
    }

    private String parseSignatureResponse(Response<ResponseBody> response) throws Exception {
        if (response.isSuccessful()) {
            String sessionKey = new String(response.body().bytes());
            return AuthPointGateway.getInstance().getSessionKey(request, sessionKey);
        } else {
            request = null;
            throw new GenericException();
        }
    }

    private long getTimestamp() {
        return AuthPointGateway.getInstance().getRecordFor(request).getTime();

    }


}
