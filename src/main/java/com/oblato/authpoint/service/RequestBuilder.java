/*
 * Builds a challenge by turning each account into a SessionInfo that holds only its name, then
 * passing content and that list to AuthRepository.buildChallenge.
 */
package com.oblato.authpoint.service;

import app.config.ErrorType;
import app.remote.config.SessionInfo;

import com.oblato.authpoint.model.AccountConfig;

import java.util.ArrayList;
import java.util.List;

public class RequestBuilder implements TokenValidator {
    @Override
    public ErrorType createSession(String content, List<AccountConfig> accounts) {
        AuthRepository authRepo = AuthPointGateway.getInstance();
        List<SessionInfo> sessions = new ArrayList<>();
        // A null account list still leads to the call, with an empty session list.
        if (accounts != null) {
            for (AccountConfig account : accounts) {
                SessionInfo i = new SessionInfo();
                i.setAccountName(account.getAccountName());
                sessions.add(i);
            }
        }
        return authRepo.buildChallenge(content, sessions);
    }


    @Override
    public boolean isValid(String payload) {
        // Null and empty payloads are invalid; any other string passes.
        return payload != null && !payload.isEmpty();
    }

}
