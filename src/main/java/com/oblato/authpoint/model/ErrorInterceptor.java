/*
 * OkHttp interceptor that adds JSON Accept and Content-Type headers to each request. Successful
 * responses pass through unchanged; failed ones become ApiException, carrying an error code picked
 * from a 4xx JSON body. One listed code is instead turned into an empty 200 response.
 */
package com.oblato.authpoint.model;

import com.oblato.authpoint.R;
import com.oblato.authpoint.model.error.ApiException;
import com.oblato.authpoint.util.AppUtils;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ErrorInterceptor implements Interceptor {
    /**
     * Returns false only when the errors key is absent. Otherwise it returns true or throws,
     * because JSONArray.get(0) on an empty array and a first element without the code key both
     * raise JSONException.
     */
    private boolean hasErrors(String jsonStr) throws JSONException {
        boolean hasErrors = false;
        JSONObject json = new JSONObject(jsonStr);
        if (!json.has(AppUtils.getString(R.string.errors)))
            return hasErrors;
        JSONArray errors = json.getJSONArray(AppUtils.getString(R.string.errors));
        if (errors != null && errors.get(0) != null && errors != null &&
                errors.getJSONObject(0).get(AppUtils.getString(R.string.code)) != null) {
            hasErrors = true;
        }
        return hasErrors;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder request_builder = chain.request().newBuilder();
        request_builder.addHeader(AppUtils.getString(R.string.header_accept), AppUtils.getString(R.string.media_type_json));
        request_builder.addHeader(AppUtils.getString(R.string.header_content_type), AppUtils.getString(R.string.media_type_json));
        Response response = chain.proceed(request_builder.build());
        if (!response.isSuccessful()) {
            try {
                int statusCode = response.code();
                // isSuccessful covers 200–299, so 302 or 503, for example, land here: the response
                // is closed unread and ApiException carries only the status.
                if (statusCode < 400 || statusCode > 499) {
                    response.close();
                    throw new ApiException(statusCode);
                }
                // string() consumes the body, so the text is kept and parsed again below rather
                // than read twice.
                String body = response.body().string();
                JSONObject json = new JSONObject(body);
                if (hasErrors(body)) {
                    JSONArray errors = new JSONObject(body).getJSONArray(AppUtils.getString(R.string.errors));
                    List<ApiError> apiErrors = new ArrayList<>();
                    for (int i = 0; i < errors.length(); i++) {
                        JSONObject obj = errors.optJSONObject(i);
                        apiErrors.add(new ApiError(obj.optString(AppUtils.getString(R.string.code)),
                                obj.optString(AppUtils.getString(R.string.message))));
                    }
                    // The loop overwrites error on each entry, so with codes A then B and no match
                    // the exception carries B.
                    String error = apiErrors.get(0).getCode();
                    for (ApiError apiError : apiErrors) {
                        error = apiError.getCode();
                        if (error.equals("202001020")) {
                            // On a match the caller gets a copy of the response with status 200
                            // and an empty body of the original content type.
                            ResponseBody body2 = ResponseBody.create(response.body().contentType(), "");
                            Response.Builder response_builder = response.newBuilder();
                            response_builder.code(200);
                            response_builder.body(body2);
                            return response_builder.build();
                        }
                    }
                    throw new ApiException(statusCode, error);
                } else {
                    // Without an errors array, the first key the iterator yields becomes the error
                    // string, e.g. {"detail":"x"} gives "detail"; {} gives the status alone.
                    Iterator<String> keys = json.keys();
                    if (keys.hasNext()) {
                        String error_service = keys.next();
                        throw new ApiException(statusCode, error_service);
                    }
                    throw new ApiException(statusCode);
                }
            } catch (JSONException exception) {
                throw new IOException(exception.getMessage());
            } catch (IOException exception2) {
                throw exception2;
            }
        }
        return response;
    }
}
