/*
 * Validates a single token, or derives an ErrorType from a token and list of accounts.
 */
package com.oblato.authpoint.service;

import app.config.ErrorType;

import com.oblato.authpoint.model.AccountConfig;

import java.util.List;

public interface TokenValidator {
    boolean isValid(String token);
    ErrorType createSession(String token, List<AccountConfig> accounts);
}
