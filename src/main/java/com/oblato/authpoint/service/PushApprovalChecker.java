package com.oblato.authpoint.service;

import io.reactivex.Observable;

import com.oblato.authpoint.model.AccountConfig;

public interface PushApprovalChecker {
    /**
     * Checks a single account; the Boolean outcome comes back wrapped in an Observable.
     */
    Observable<Boolean> checkPushApproval(AccountConfig account);
}
