package com.oblato.authpoint.infrastructure;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.oblato.authpoint.R;
import com.oblato.authpoint.model.error.ApiException2;
import com.oblato.authpoint.util.AppUtils;
import com.oblato.authpoint.util.Constants;

import io.reactivex.Observable;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * Every call creates its service against the base URL it is given.
 */
public class ApiClient implements AuthRemoteApi {

    private Context context;

    public ApiClient(Context context) {
        this.context = context;
    }

    /**
     * Wraps the string unchanged as the body, with the media type read from a string resource.
     */
    private RequestBody buildJsonBody(String data) {
        return RequestBody.create(MediaType.parse(AppUtils.getString2(R.string.media_type_json)), data);
    }

    /**
     * The first argument of most methods is the server base URL, whatever that parameter is
     * named.
     */
    @Override
    public Observable<Response<ResponseBody>> download(String resource) {
        return RetrofitClient.createService(null, ChallengeApi.class).fetchResource(resource);
    }

    @Override
    public Observable<Response<ResponseBody>> registerDevice(String serverUrl, long deviceId, String body) {
        // Path is a resource prefix, "/" and the id: device 42 gives "<prefix>/42".
        return RetrofitClient.createService(serverUrl, DeviceApi.class).putDeviceChange(context.getString(R.string.wg75).concat("/").concat(String.valueOf(deviceId)), buildJsonBody(body));
    }

    @Override
    public Observable<Response<ResponseBody>> fetchChallenge(String config, long deviceId) {
        return RetrofitClient.createService(config, SessionApi.class).getSession(context.getString(R.string.wg77).concat("/").concat(String.valueOf(deviceId)));
    }

    @Override
    public Observable<Response<ResponseBody>> verifyChallenge(String serverUrl, long deviceId, String body) {
        // Same path as fetchChallenge, sent through deleteSession with a JSON body.
        return RetrofitClient.createService(serverUrl, SessionApi.class).deleteSession(context.getString(R.string.wg77).concat("/").concat(String.valueOf(deviceId)), buildJsonBody(body));
    }

    @Override
    public Observable<Response<ResponseBody>> login(String endpoint, String body) {
        return RetrofitClient.createService(endpoint, DeviceApi.class).postDevice(context.getString(R.string.wg75), buildJsonBody(body));
    }

    @Override
    public Observable<Response<ResponseBody>> postVerification(String accountId, String pin) {
        // The given string is sent as the whole JSON body.
        return RetrofitClient.createService(accountId, HttpApi.class).postBody(context.getString(R.string.wg102), buildJsonBody(pin));
    }

    @Override
    public Observable<Response<ResponseBody>> postReceipt(String endpoint, String prefs) {
        // Same service method as sendRemoteConfigRequest, with a different path resource.
        return RetrofitClient.createService(endpoint, PostRequestApi.class).postRegister(context.getString(R.string.wg105), buildJsonBody(prefs));
    }

    @Override
    public Observable<Response<ResponseBody>> startVerification(String account, String identifier) {
        return RetrofitClient.createService(account, SessionApi.class).postSession(context.getString(R.string.wg77), buildJsonBody(identifier));
    }

    @Override
    public Observable<Response<ResponseBody>> changePassword(String accountId, String pathSuffix, String newEmail) {
        // pathSuffix is appended directly, with no separator added.
        return RetrofitClient.createService(accountId, HttpApi.class).putBody(context.getString(R.string.wg76) + pathSuffix, buildJsonBody(newEmail));
    }

    @Override
    public Observable<Response<ResponseBody>> sendRemoteConfigRequest(String endpoint, String prefs) {
        return RetrofitClient.createService(endpoint, PostRequestApi.class).postRegister(context.getString(R.string.wg111), buildJsonBody(prefs));
    }

    @Override
    public Observable<Response<ResponseBody>> deleteNotification(String accountId, long device, String macLength) {
        // Same path as registerDevice, sent through putDevice instead of putDeviceChange.
        return RetrofitClient.createService(accountId, DeviceApi.class).putDevice(context.getString(R.string.wg75).concat("/").concat(String.valueOf(device)), buildJsonBody(macLength));
    }

    @Override
    public Observable<Response<ResponseBody>> sendActivation(String accountId, String label, String authHeader) throws ApiException2 {

        // A null or empty label fails with code "361" before any service is created.
        if(label == null || label.isEmpty()){
            throw new ApiException2("361");
        }

        HttpApi httpApi = RetrofitClient.createService(accountId, HttpApi.class);
        String url = context.getString(R.string.wg103).concat("/").concat(label);

        Map<String, String> headers = new HashMap<>();
        headers.put(Constants.WGC_AUTH_HEADER, authHeader);

        // A null authHeader fails with code "301"; Retrofit rejects null header values.
        if(headers.get(Constants.WGC_AUTH_HEADER) == null) {
            throw new ApiException2("301");
        }
        return httpApi.postForm(url, headers);
    }

    @Override
    public Observable<Response<ResponseBody>> resendCode(String endpoint, String prefs) {
        // Path is the wg122 resource with one resource string replaced by another. refreshSession
        // uses wg122 unchanged.
        String path = context.getString(R.string.wg122).replace(context.getString(R.string.wg78), context.getString(R.string.wg123));
        return RetrofitClient.createService(endpoint, ProfileApi.class).postPayload(path, buildJsonBody(prefs));

    }

    @Override
    public Observable<Response<ResponseBody>> requestChallenge(String endpoint, String prefs) {
        // Shares postVerify with sendResponse, with a different path resource.
        return RetrofitClient.createService(endpoint, PostRequestApi.class).postVerify(context.getString(R.string.wg112), buildJsonBody(prefs));
    }

    @Override
    public Observable<Response<ResponseBody>> logout(String endpoint) {
        return RetrofitClient.createService(endpoint, HttpApi.class).getResource(context.getString(R.string.wg79));
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public boolean isRestricted() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean isActive = false;
        if(manager != null && manager.isActiveNetworkMetered()) {
            if(manager.getActiveNetworkInfo() != null) {
                isActive = manager.getRestrictBackgroundStatus()
                        == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
            }
        }
        return isActive;
    }

    @Override
    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if(manager != null) {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
        }
        return false;
    }

    @Override
    public Observable<Response<ResponseBody>> sendResponse(String serverUrl, String body) {
        return RetrofitClient.createService(serverUrl, PostRequestApi.class).postVerify(context.getString(R.string.wg78), buildJsonBody(body));
    }

    @Override
    public Observable<Response<ResponseBody>> refreshSession(String endpoint, String prefs) {
        return RetrofitClient.createService(endpoint, PostRequestApi.class).postUpdate(context.getString(R.string.wg122), buildJsonBody(prefs));
    }
}
