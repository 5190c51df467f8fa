package com.oblato.authpoint.service;

import android.content.Context;

import c.d.h_2;
import c.d.k;
import c.d.o.b_2;

import com.oblato.authpoint.infrastructure.ApiClient;
import com.oblato.authpoint.infrastructure.AuthRemoteApi;
import com.oblato.authpoint.model.AccountConfig;

import io.realm.Realm;

import java.net.ConnectException;
import java.util.List;

/**
 * Checks each account with the server. An account that passes is added to the store, and one that
 * fails is only counted.
 */
public class ItemSyncer implements DeviceSyncListener {
    private DeviceStore deviceStore;
    private AuthorizationChecker serverSource;
    private AuthRemoteApi network;
    private Integer failureCount;

    public ItemSyncer(Realm realm, Context context) {
        this.serverSource = new ServerAuthorizationChecker(realm, context);
        this.deviceStore = new AccountTokenStore(realm);
        this.network = new ApiClient(context);
    }

    public interface FailureCallback {
        void onSuccess();

        void onFailureCount(int count);

        void onException(Exception e);


    }

    @Override
    public void uploadDevices(List<AccountConfig> accounts, FailureCallback callback) {
        // Reset on every call. onSuccess fires only when no account failed; otherwise
        // onFailureCount receives the total.
        failureCount = 0;
        try {
            // When offline, the whole batch fails up front with ConnectException and no account is
            // processed.
            if (!network.isConnected()) {
                callback.onException(new ConnectException());
                return;
            }
            h_2.d(
                    h_2.r(accounts.toArray(new AccountConfig[accounts.size()]))
                            .v(account -> syncOne(account))
            ).a(new k<AccountConfig>() {
                @Override
                public void c(b_2 disposable) {

                }

                @Override
                public void b(AccountConfig accountConfig) {

                }

                @Override
                public void a(Throwable throwable) {

                }

                @Override
                public void onComplete() {
                    if (failureCount == 0) {
                        callback.onSuccess();
                    } else {
                        callback.onFailureCount(failureCount);
                    }
                }
            });
        } catch (Exception e) {
            callback.onException(e);
        }

    }


    private h_2<AccountConfig> syncOne(AccountConfig account) {
        return new h_2<AccountConfig>() {
            @Override
            protected void G(k<? super AccountConfig> response) {
                serverSource.checkAuthorization(account).E(b -> {
                            deviceStore.addDevice(account);
                            response.onComplete();
                        }, (t -> {
                            // Counting and then completing normally keeps one rejected account
                            // from stopping the rest.
                            failureCount++;
                            response.onComplete();
                        }
                ));
            }
        };
    }

}
