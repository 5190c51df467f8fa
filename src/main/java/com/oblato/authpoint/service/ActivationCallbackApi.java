package com.oblato.authpoint.service;

/**
 * sync takes only the callback, so cancellation refers to the callback object, not the
 * input.
 */
public interface ActivationCallbackApi {
    void requestToken(String input, RemoteConfigRepository.RemoteConfigCallback remoteConfigCallback);

    void sync(RemoteConfigRepository.RemoteConfigCallback remoteConfigCallback);
}
