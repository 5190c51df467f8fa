package com.oblato.authpoint.service;

import android.content.Context;

import com.oblato.authpoint.infrastructure.ApiClient;
import com.oblato.authpoint.infrastructure.AuthRemoteApi;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.model.FlowableSchedulerTransformer;

import io.reactivex.Observable;
import io.realm.Realm;

import java.net.ConnectException;

/**
 * Releases a managed token on its account server so that it can be activated on another device;
 * the caller then deletes the local copy.
 */
public class TokenMigrator {

    private final Realm realm;
    private final AuthRemoteApi api;

    public TokenMigrator(Realm realm, Context context) {
        this.realm = realm;
        this.api = new ApiClient(context);
    }

    /** Emits true once, when the server has released the token. */
    public Observable<Boolean> migrate(AccountConfig token) {
        return Observable.defer(() -> {
            if (!api.isConnected()) {
                throw new ConnectException();
            }
            AuthRepository gateway = AuthPointGateway.getInstance();
            String url = TokenDeleter.serverUrl(gateway, token);
            String body = gateway.decodeSignature(new SettingsStoreImpl(realm).getKeyPair(), gateway.toRequest(token));
            return api.changePassword(url, token.getDeviceId(), body).flatMap(TokenDeleter::toResult);
        }).compose(new FlowableSchedulerTransformer<>());
    }
}
