/*
 * Declares three push calls, each returning an Observable of Boolean; only refreshRegistration
 * declares checked exceptions.
 */
package com.oblato.authpoint.service;

import io.reactivex.Observable;

import com.oblato.authpoint.model.error.ErrorCodeException;

public interface PushRequestClient {
    Observable<Boolean> refreshRegistration() throws ErrorCodeException, InterruptedException;

    Observable<Boolean> approveRequest(String orderNo);

    Observable<Boolean> denyRequest(String orderNo);
}
