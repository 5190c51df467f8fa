/*
 * Makes a Completable subscribe on the RxJava io scheduler and deliver its completion or error on
 * the Android main thread; apply it with compose.
 */
package com.oblato.authpoint.model;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class CompletableSchedulerTransformer implements io.reactivex.CompletableTransformer {

    @Override
    public io.reactivex.CompletableSource apply(Completable upstream) {
        return upstream
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
