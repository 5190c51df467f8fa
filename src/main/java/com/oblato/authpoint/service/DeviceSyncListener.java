/*
 * Declares a single upload call that takes a list of account configurations and an ItemSyncer
 * failure callback.
 */
package com.oblato.authpoint.service;

import com.oblato.authpoint.model.AccountConfig;

import java.util.List;

public interface DeviceSyncListener {
    void uploadDevices(final List<AccountConfig> devices, final ItemSyncer.FailureCallback failureCallback);
}
