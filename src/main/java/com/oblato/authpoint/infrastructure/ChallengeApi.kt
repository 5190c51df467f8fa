/*
 * Retrofit GET to a caller-supplied absolute URL, returning the raw response body.
 */
package com.oblato.authpoint.infrastructure

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

interface ChallengeApi {
    @GET
    fun fetchResource(@Url requestUrl: String): Observable<Response<ResponseBody>>
}
