/*
 * Fetches the pending push messages for every stored account, one account after another, and hands
 * the newest one to a callback. create keeps one live instance and cancels the previous instance's
 * subscriptions. onResult rebuilds the collaborators and resets state, and syncDevices waits for
 * the feature gate to complete before it fetches each account id in sequence. Messages and errors
 * are gathered in the shared devices and errors lists, which SyncObserver reads when the sequence
 * completes.
 */
package com.oblato.authpoint.service;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;

import com.oblato.authpoint.infrastructure.ApiClient;
import com.oblato.authpoint.infrastructure.AuthRemoteApi;
import com.oblato.authpoint.model.FlowableSchedulerTransformer;
import com.oblato.authpoint.model.Message;
import com.oblato.authpoint.model.PushMessage;
import com.oblato.authpoint.model.error.ErrorCodeException;
import com.oblato.authpoint.model.error.ApiException;

import okhttp3.ResponseBody;

import io.realm.Realm;

import retrofit2.Response;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class DeviceSync implements ResultListener {

    private AuthRepository authRepo;
    private DeviceStore storage;
    private OtpSession profileSource;
    private FeatureGate featureGate;
    private AuthRemoteApi network;
    private Disposable subscription = null;
    private Predicate filter;
    /**
     * Set by cancelSubscriptions and read by filter, so takeWhile stops both streams and the
     * completion hook skips the per-account fetch.
     */
    private boolean cancelled;
    Realm realm;
    /**
     * Package-private so that SyncObserver can read them after the sequence completes; onResult
     * clears both before each run.
     */
    List<Throwable> errors = new ArrayList<>();
    List<Message> devices = new ArrayList<>();
    private Context context;
    private static DeviceSync instance;
    /**
     * Set by SyncObserver.onSubscribe, so cancelSubscriptions can dispose the per-account sequence
     * as well.
     */
    Disposable retrySubscription = null;

    private DeviceSync(Realm realm, Context context) {
        this.realm = realm;
        this.context = context;
    }

    private void syncDevices(ResultCallback callback) {
        try {
            List<String> tokens = storage.getNames();
            List<Long> ids = storage.getIds();
            // With no stored ids the callback gets onEmpty and no server call is made.
            if (ids.size() == 0) {
                callback.onEmpty();
                return;
            }
            Long[] idArray = new Long[ids.size()];
            for (int i = 0; i < idArray.length; i++) {
                idArray[i] = ids.get(i);
            }
            // Only the first stored name goes to the feature gate; if names is empty while ids is
            // not, get(0) throws and the catch below reports it through onError.
            subscription = featureGate.isFeatureEnabled(tokens.get(0), false).takeWhile(filter)
                    .doOnComplete(() -> {
                        if (cancelled) return;
                        // concat subscribes to one wrapped fetch at a time, so accounts are
                        // queried in id order, and one failure does not stop the rest.
                        Observable.concat(Observable.fromArray(idArray).map(
                                id -> wrapDevice(fetchDevice(id, tokens))
                        )).takeWhile(filter).subscribe(new SyncObserver(this,callback));
                    }).subscribe(b -> {
                    }, (e -> {
                        ErrorReporter.logThrowable((Throwable) e);
                        callback.onError((Throwable) e);
                    }));

        } catch (Exception e) {
            callback.onError(e);
        }
    }

    private Observable<Message> fetchDevice(Long id, List<String> names) {
        try {
            // Failures here become Observable.error rather than thrown exceptions, so wrapDevice
            // can absorb them for each account separately.
            if (!network.isConnected()) return Observable.error(new ConnectException());
            String accountId = String.valueOf(id);
            String accName = authRepo.pickValue(names, accountId);
            if (accName.isEmpty()) {
                throw new ErrorCodeException("353");
            }
            String deviceId = authRepo.hashValue(accountId, profileSource.getKeyPair());
            return network.refreshSession(accName, deviceId).flatMap(
                    r -> parseDevice(r)
            ).compose(new FlowableSchedulerTransformer<Message>());
        } catch (Exception e) {
            return Observable.error(e);
        }
    }

    public interface ResultCallback {
        void onSuccess(PushMessage result);

        void onError(Throwable error);

        void onEmpty();

    }

    private void cancelSubscriptions() {
        if (!cancelled) {
            cancelled = true;
            if (subscription != null) {
                subscription.dispose();
            }
            if (retrySubscription != null) {
                retrySubscription.dispose();
            }
        }
    }

    private Observable<Message> parseDevice(Response<ResponseBody> response) throws ErrorCodeException {
        if (response.isSuccessful()) {
            Message data = null;
            try {
                String details = response.body().string();
                data = new Message(details);
                return Observable.just(data);
            } catch (Exception e) {
                throw new ErrorCodeException("329");
            }
        }
        // An unsuccessful HTTP reply yields neither a message nor an error, so it is not counted
        // in errors; only an unreadable body raises code 329.
        return Observable.empty();
    }


    /**
     * Cancels the previous instance before replacing it, so this factory leaves at most one
     * instance's streams running.
     */
    public static ResultListener create(Realm realm, Context context) {
        if (instance != null) {
            instance.cancelSubscriptions();
        }
        return instance = new DeviceSync(realm, context);
    }

    private Observable<Message> wrapDevice(Observable<Message> toWrap) {
        return new Observable<Message>() {
            @Override
            protected void subscribeActual(Observer<? super Message> response) {
                // Messages go into the devices list rather than downstream, and errors become
                // completion, so the returned Observable never emits items or errors.
                toWrap.subscribe(
                        e_ -> devices.add(e_),
                        e -> {
                            ErrorReporter.logThrowable(e);
                            if (!isRetryableError(e)) {
                                ErrorReporter.logMessage("ERROR_DEVICE_NOT_FOUND");
                                errors.add(e);
                            }
                            response.onComplete();
                        },
                        response::onComplete
                );
            }

        };
    }

    /**
     * Four ApiException codes count as retryable and are left out of errors: code 206025000, for
     * example, returns true, while any other exception type returns false.
     */
    private boolean isRetryableError(Throwable e) {
        if (e instanceof ApiException) {
            ApiException apiEx = (ApiException) e;
            String code = apiEx.getErrorCode();
            switch (code) {
                case "206025002":
                case "206025000":
                case "206025003":
                case "206035001":
                    return true;
            }
        }
        return false;
    }

    @Override
    public void onResult(ResultCallback callback) {
        authRepo = AuthPointGateway.getInstance();
        profileSource = new SettingsStoreImpl(realm);
        storage = new AccountTokenStore(realm);
        network = new ApiClient(context);
        featureGate = new TokenRequester(realm, context);
        devices.clear();
        errors.clear();
        filter = new Predicate() {
            @Override
            public boolean test(Object o) {
                return !cancelled;
            }
        };
        cancelled = false;
        syncDevices(callback);
    }
}
