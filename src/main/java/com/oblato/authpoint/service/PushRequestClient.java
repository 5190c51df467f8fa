package com.oblato.authpoint.service;

import c.d.h_2;

import com.oblato.authpoint.model.error.AppException;

public interface PushRequestClient {
    /**
     * Only this call declares checked exceptions; approve and deny declare none.
     */
    h_2<Boolean> awaitResponse() throws AppException, InterruptedException;

    h_2<Boolean> approveRequest(String orderNo);

    h_2<Boolean> denyRequest(String orderNo);
}
