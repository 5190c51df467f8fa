package com.oblato.authpoint.model;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Applies the two operators in a fixed order, so keep the order when editing.
 * Also serves Observables (the callers that named it SchedulerTransformer or WorkerOperator).
 */
public class FlowableSchedulerTransformer<T> implements io.reactivex.SingleTransformer<T, T>,
        io.reactivex.ObservableTransformer<T, T> {

    @Override
    public io.reactivex.SingleSource<T> apply(io.reactivex.Single<T> upstream) {
        return upstream
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public io.reactivex.ObservableSource<T> apply(io.reactivex.Observable<T> upstream) {
        return upstream
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
