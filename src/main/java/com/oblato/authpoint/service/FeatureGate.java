/*
 * Reports, as an Observable, whether a token has a feature enabled.
 */
package com.oblato.authpoint.service;

import io.reactivex.Observable;

public interface FeatureGate {
    public Observable<Boolean> isFeatureEnabled(String token, boolean fallback);
}
