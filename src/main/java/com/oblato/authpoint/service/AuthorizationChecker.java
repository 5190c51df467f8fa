package com.oblato.authpoint.service;

import c.d.h_2;

import com.oblato.authpoint.model.AccountConfig;

/**
 * Takes one account per call.
 */
public interface AuthorizationChecker {
    h_2<Boolean> checkAuthorization(AccountConfig accountDevice);

}
