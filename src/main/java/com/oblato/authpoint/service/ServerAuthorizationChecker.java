package com.oblato.authpoint.service;

import android.content.Context;

import com.oblato.authpoint.model.AccountConfig;

import io.reactivex.Observable;
import io.realm.Realm;

/**
 * The server side of migrating every token: each token is released on its server (one emission on
 * success, an error otherwise).
 */
public class ServerAuthorizationChecker implements AuthorizationChecker {

    private final TokenMigrator migrator;

    public ServerAuthorizationChecker(Realm realm, Context context) {
        this.migrator = new TokenMigrator(realm, context);
    }

    @Override
    public Observable<Boolean> checkAuthorization(AccountConfig accountDevice) {
        return migrator.migrate(accountDevice);
    }
}
