package com.oblato.authpoint.infrastructure;

import c.d.h_2;

import com.oblato.authpoint.model.error.ApiException2;

import g.d0;

import j.r;

/**
 * Remote calls of the app. Every call except hasPendingSync and isOffline returns an h_2 over
 * r<d0>. Only authenticate declares ApiException2, so the other calls raise no checked error
 * through this interface.
 */
public interface AuthRemoteApi {
    h_2<r<d0>> registerDevice(String deviceId, long accountId, String pushToken);
    h_2<r<d0>> fetchNotifications(String deviceId, long timestamp);
    h_2<r<d0>> updateDevice(String deviceId, long timestamp, String pushToken);
    h_2<r<d0>> login(String email, String image);
    h_2<r<d0>> verifyPin(String email, String pin);
    h_2<r<d0>> requestReset(String email, String username);
    h_2<r<d0>> activateAccount(String email, String code);
    h_2<r<d0>> changePassword(String email, String currentPass, String newPass);
    h_2<r<d0>> fetchConfig(String email, String serialNumber);
    h_2<r<d0>> deleteNotification(String deviceId, long timestamp, String messageId);
    h_2<r<d0>> authenticate(String deviceId, String messageId, String accessToken) throws ApiException2;
    h_2<r<d0>> resendCode(String deviceId, String messageId);
    h_2<r<d0>> syncBackup(String email,String blob);
    h_2<r<d0>> logout(String email);
    boolean hasPendingSync();
    boolean isOffline();
    h_2<r<d0>> fetchAccount(String accountId);
    h_2<r<d0>> submitFeedback(String name,String message);
    h_2<r<d0>> refreshSession(String email, String token);

}
