/*
 * Retrofit interface whose three methods each send a RequestBody to a caller-supplied URL.
 * putDevice and putDeviceChange use PATCH despite their names, and postDevice uses POST.
 */
package com.oblato.authpoint.infrastructure;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Url;
import retrofit2.http.PATCH;
import retrofit2.http.POST;

public interface DeviceApi {

    @PATCH
    Observable<Response<ResponseBody>> putDevice(@Url String url, @Body RequestBody body);

    @POST
    Observable<Response<ResponseBody>> postDevice(@Url String url, @Body RequestBody body);

    @PATCH
    Observable<Response<ResponseBody>> putDeviceChange(@Url String url, @Body RequestBody body);
}
