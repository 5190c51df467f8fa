package com.oblato.authpoint.service;

/**
 * cancelRequest takes only the callback, so cancellation refers to the callback object, not the
 * input.
 */
public interface ActivationCallbackApi {
    void requestToken(String input, RemoteConfigRepository.RemoteConfigCallback remoteConfigCallback);

    void cancelRequest(RemoteConfigRepository.RemoteConfigCallback remoteConfigCallback);
}
