package com.oblato.authpoint.service;

import android.content.Context;

import com.oblato.authpoint.model.Config;
import com.oblato.authpoint.model.NotificationType;

import java.util.Map;

/**
 * Both builders take the same string map, and only buildRequestWithToken also takes a token.
 */
public interface HttpRequestFactory {

    NotificationType buildRequest(Context context, Map<String, String> failedAttempts);

    Config buildRequestWithToken(Context context, Map<String, String> failedAttempts, String token);

    String buildQueryString(Map<String, String> params);
}
