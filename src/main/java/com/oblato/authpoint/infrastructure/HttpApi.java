package com.oblato.authpoint.infrastructure;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

import java.util.Map;

/**
 * Every method takes its url per call. Payloads are either a String header map or a RequestBody.
 */
public interface HttpApi {

    @GET
    Observable<Response<ResponseBody>> getResource(@Url String url);

    @DELETE
    Observable<Response<ResponseBody>> deleteWithHeaders(@Url String url, @HeaderMap Map<String, String> headers);

    @POST
    Observable<Response<ResponseBody>> postBody(@Url String url, @Body RequestBody body);

    @POST
    Observable<Response<ResponseBody>> putBody(@Url String url, @Body RequestBody body);

}
