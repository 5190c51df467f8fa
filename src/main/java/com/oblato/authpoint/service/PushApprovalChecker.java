package com.oblato.authpoint.service;

import c.d.h_2;

import com.oblato.authpoint.model.AccountConfig;

public interface PushApprovalChecker {
    /**
     * Checks a single account; the Boolean outcome comes back wrapped in h_2.
     */
    h_2<Boolean> checkPushApproval(AccountConfig account);
}
