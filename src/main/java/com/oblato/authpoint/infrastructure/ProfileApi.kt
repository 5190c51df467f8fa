/*
 * Retrofit POST of a prebuilt request body to a caller-supplied URL, returning the full raw
 * response.
 */
package com.oblato.authpoint.infrastructure

import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

interface ProfileApi {
    @POST
    fun postPayload(@Url profileUrl: String, @Body payload: RequestBody): Observable<Response<ResponseBody>>
}
