/*
 * Receives notification action replies and raw push data payloads with their timestamp.
 */
package com.oblato.authpoint.presenter;

import com.oblato.authpoint.model.PushMessage;

import java.util.Map;

public interface PushListener {
    void onNotification(String data, PushMessage message);
    void onPushData(Map<String, String> data, long timestamp);
}
