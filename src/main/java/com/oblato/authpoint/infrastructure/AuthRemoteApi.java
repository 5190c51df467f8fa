/*
 * Declares the app's server operations behind one interface: each network call returns an RxJava
 * Observable that emits the raw Retrofit Response around an OkHttp ResponseBody, so the subscriber
 * checks the status and parses the body itself. Connectivity and restriction sit beside the calls
 * as plain synchronous checks.
 */
package com.oblato.authpoint.infrastructure;

import io.reactivex.Observable;

import com.oblato.authpoint.model.error.ErrorCodeException;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Remote calls of the app. Every call except isRestricted, isConnected and isOnline returns an Observable over
 * Response<ResponseBody>. Only sendActivation declares ErrorCodeException, so the other calls raise no checked error
 * through this interface.
 */
public interface AuthRemoteApi {
    Observable<Response<ResponseBody>> registerDevice(String deviceId, long accountId, String pushToken);
    Observable<Response<ResponseBody>> fetchChallenge(String deviceId, long timestamp);
    Observable<Response<ResponseBody>> verifyChallenge(String deviceId, long timestamp, String pushToken);
    Observable<Response<ResponseBody>> login(String email, String image);
    Observable<Response<ResponseBody>> postVerification(String email, String pin);
    Observable<Response<ResponseBody>> postReceipt(String email, String username);
    Observable<Response<ResponseBody>> startVerification(String email, String code);
    Observable<Response<ResponseBody>> changePassword(String email, String currentPass, String newPass);
    Observable<Response<ResponseBody>> sendRemoteConfigRequest(String email, String serialNumber);
    Observable<Response<ResponseBody>> deleteNotification(String deviceId, long timestamp, String messageId);
    Observable<Response<ResponseBody>> sendActivation(String deviceId, String messageId, String accessToken) throws ErrorCodeException;
    Observable<Response<ResponseBody>> resendCode(String deviceId, String messageId);
    Observable<Response<ResponseBody>> requestChallenge(String email,String blob);
    Observable<Response<ResponseBody>> logout(String email);
    /**
     * Unlike the other members, these checks answer at once as booleans instead of through a
     * subscription.
     */
    boolean isRestricted();
    boolean isConnected();
    /**
     * isOnline adds no logic of its own: unless an implementation overrides it, its result is
     * exactly what isConnected returns.
     */
    default boolean isOnline() { return isConnected(); }
    Observable<Response<ResponseBody>> download(String accountId);
    Observable<Response<ResponseBody>> sendResponse(String name,String message);
    Observable<Response<ResponseBody>> refreshSession(String email, String token);

}
