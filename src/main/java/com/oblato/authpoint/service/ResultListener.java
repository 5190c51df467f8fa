/*
 * Single-method callback that receives a DeviceSync.ResultCallback.
 */
package com.oblato.authpoint.service;

public interface ResultListener {
    void onResult(DeviceSync.ResultCallback resultCallback);
}
