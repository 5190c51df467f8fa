package com.oblato.authpoint.service;

import android.content.Context;

import com.oblato.authpoint.model.Config;
import com.oblato.authpoint.model.NotificationType;

import java.util.Map;

/**
 * Both builders take the same string map, and only getConfig also takes a token.
 */
public interface HttpRequestFactory {

    NotificationType getType(Context context, Map<String, String> failedAttempts);

    Config getConfig(Context context, Map<String, String> failedAttempts, String token);

    String getContent(Map<String, String> params);
}
