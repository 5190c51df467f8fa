/*
 * Uploads a list of accounts by checking each one with the server authorization checker in turn
 * and storing those it accepts. Failures are counted in a field shared by all the per-account
 * streams, and the callback fires once when the whole sequence completes: onSuccess when nothing
 * failed, otherwise onFailureCount with the count.
 */
package com.oblato.authpoint.service;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.oblato.authpoint.infrastructure.ApiClient;
import com.oblato.authpoint.infrastructure.AuthRemoteApi;
import com.oblato.authpoint.model.AccountConfig;

import io.realm.Realm;

import java.net.ConnectException;
import java.util.List;

public class ItemSyncer implements DeviceSyncListener {
    private DeviceStore deviceStore;
    private AuthorizationChecker serverSource;
    private AuthRemoteApi network;
    /**
     * Reset at the start of each upload and incremented by syncOne.
     */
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
        failureCount = 0;
        try {
            // Without a connection no account is checked, and the callback gets a
            // ConnectException.
            if (!network.isConnected()) {
                callback.onException(new ConnectException());
                return;
            }
            // concat runs the per-account checks one after another; for three accounts where one
            // check fails, onComplete reports onFailureCount(1).
            Observable.concat(
                    Observable.fromArray(accounts.toArray(new AccountConfig[accounts.size()]))
                            .map(account -> syncOne(account))
            ).subscribe(new Observer<AccountConfig>() {
                @Override
                public void onSubscribe(Disposable disposable) {

                }

                @Override
                public void onNext(AccountConfig accountConfig) {

                }

                @Override
                public void onError(Throwable throwable) {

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


    private Observable<AccountConfig> syncOne(AccountConfig account) {
        return new Observable<AccountConfig>() {
            @Override
            protected void subscribeActual(Observer<? super AccountConfig> response) {
                serverSource.checkAuthorization(account).subscribe(b -> {
                            deviceStore.addDevice(account);
                        }, (t -> {
                            // A failed check is counted once and then completes, so concat moves
                            // on to the next account instead of stopping.
                            failureCount++;
                            response.onComplete();
                        }
                ), response::onComplete);
            }
        };
    }

}
