/*
 * Declares one check that answers, as an Observable of Boolean, whether an account configuration
 * is authorized.
 */
package com.oblato.authpoint.service;

import io.reactivex.Observable;

import com.oblato.authpoint.model.AccountConfig;

public interface AuthorizationChecker {
    Observable<Boolean> checkAuthorization(AccountConfig accountDevice);

}
