/*
 * Retrofit interface of three POST calls. Each sends a prepared RequestBody to a caller-supplied
 * URL or path and returns the whole Response wrapped in an RxJava Observable.
 */
package com.oblato.authpoint.infrastructure;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Url;
import retrofit2.http.POST;

public interface PostRequestApi {

    @POST
    Observable<Response<ResponseBody>> postVerify(@Url String url, @Body RequestBody body);

    @POST
    Observable<Response<ResponseBody>> postRegister(@Url String url, @Body RequestBody body);

    @POST
    Observable<Response<ResponseBody>> postUpdate(@Url String url, @Body RequestBody body);
}
