/*
 * Retrofit interface for session calls, each sent to a caller-supplied URL. deleteSession sends a
 * body with PUT despite its name, postSession uses POST, and getSession is a plain GET.
 */
package com.oblato.authpoint.infrastructure;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Url;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface SessionApi {

    @PUT
    Observable<Response<ResponseBody>> deleteSession(@Url String url, @Body RequestBody body);

    @POST
    Observable<Response<ResponseBody>> postSession(@Url String url, @Body RequestBody body);

    @GET
    Observable<Response<ResponseBody>> getSession(@Url String url);
}
