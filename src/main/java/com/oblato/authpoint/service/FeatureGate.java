package com.oblato.authpoint.service;

import c.d.h_2;

/**
 * DeviceSync passes the first account name as token and false as fallback.
 */
public interface FeatureGate {
    public h_2<Boolean> isFeatureEnabled(String token, boolean fallback);
}
