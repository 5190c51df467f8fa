package com.oblato.authpoint.service;

import android.content.Context;

import app.remote.config.SessionInfo;

import com.oblato.authpoint.infrastructure.ApiClient;
import com.oblato.authpoint.infrastructure.AuthRemoteApi;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.model.FlowableSchedulerTransformer;
import com.oblato.authpoint.model.error.ErrorCodeException;
import com.oblato.authpoint.model.error.ApiException;

import io.reactivex.Observable;
import io.realm.Realm;

import java.net.ConnectException;
import java.util.Collections;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Removes a managed token from its account server, before the local copy is deleted: the token's
 * record on the server is deleted with a header signed by the device key pair.
 */
public class TokenDeleter {

    private final Realm realm;
    private final AuthRemoteApi api;

    public TokenDeleter(Realm realm, Context context) {
        this.realm = realm;
        this.api = new ApiClient(context);
    }

    public Observable<Boolean> deleteToken(AccountConfig token) {
        return Observable.defer(() -> {
            if (!api.isConnected()) {
                throw new ConnectException();
            }
            AuthRepository gateway = AuthPointGateway.getInstance();
            SessionInfo session = gateway.toRequest(token);
            String url = serverUrl(gateway, token);
            String header = gateway.encodeSignature(new SettingsStoreImpl(realm).getKeyPair(), session);
            return api.sendActivation(url, token.getDeviceId(), header).flatMap(TokenDeleter::toResult);
        }).compose(new FlowableSchedulerTransformer<>());
    }

    /** The token's account server, "353" when it has none. */
    static String serverUrl(AuthRepository gateway, AccountConfig token) throws ErrorCodeException {
        long time = gateway.getRecordFor(gateway.toRequest(token)).getTimestamp();
        String url = gateway.pickValue(Collections.singletonList(token.getAccountName()), String.valueOf(time));
        if (url.isEmpty()) {
            throw new ErrorCodeException("353");
        }
        return url;
    }

    static Observable<Boolean> toResult(Response<ResponseBody> response) {
        if (response.isSuccessful()) {
            return Observable.just(true);
        }
        return Observable.error(new ApiException(response.code()));
    }
}
