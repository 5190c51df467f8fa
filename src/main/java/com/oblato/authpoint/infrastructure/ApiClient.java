/*
 * Implements AuthRemoteApi by turning each operation into a single Retrofit call built through
 * RetrofitClient, and answers connectivity questions through ConnectivityManager. Every request
 * method except download first stores its first argument as the calling thread's base URL, then
 * creates a fresh service so that URL takes effect. The relative path comes from string resources,
 * often followed by "/" and a device id or label. Request bodies are the given strings sent with
 * the JSON media type. Retrofit's RxJava Observables send nothing until they are subscribed.
 */
package com.oblato.authpoint.infrastructure;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.oblato.authpoint.R;
import com.oblato.authpoint.model.error.ErrorCodeException;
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
 * Every call sets RetrofitClient's base URL for its own thread and then creates its service, in
 * that order.
 */
public class ApiClient implements AuthRemoteApi {

    /**
     * Used to read string resources and system services for as long as the client exists.
     */
    private Context context;

    public ApiClient(Context context) {
        this.context = context;
    }

    /**
     * Wraps the string as a request body using the media type from the media_type_json resource.
     * The text is sent exactly as given, with no JSON check.
     */
    private RequestBody buildJsonBody(String data) {
        return RequestBody.create(MediaType.parse(AppUtils.getString2(R.string.media_type_json)), data);
    }

    /**
     * Only the current thread is affected, because RetrofitClient keeps the URL in a ThreadLocal.
     * A call made later on another thread uses that thread's last URL or the default.
     */
    private void applyBaseUrl(String config) {
        RetrofitClient.setBaseUrl(config);
    }

    @Override
    public Observable<Response<ResponseBody>> download(String resource) {
        // No base URL is set here, so a relative resource resolves against the URL this thread
        // last set, or against api_base_url if none was set.
        return RetrofitClient.createService(ChallengeApi.class).fetchResource(resource);
    }

    @Override
    public Observable<Response<ResponseBody>> registerDevice(String serverUrl, long deviceId, String body) {
        applyBaseUrl(serverUrl);
        // The path is the wg75 string, then "/", then the id. For example, deviceId 42 gives the
        // wg75 text followed by "/42".
        return RetrofitClient.createService(DeviceApi.class).putDeviceChange(context.getString(R.string.wg75).concat("/").concat(String.valueOf(deviceId)), buildJsonBody(body));
    }

    @Override
    public Observable<Response<ResponseBody>> fetchChallenge(String config, long deviceId) {
        applyBaseUrl(config);
        // This is a GET with no body. verifyChallenge later reuses the same path.
        return RetrofitClient.createService(SessionApi.class).getSession(context.getString(R.string.wg77).concat("/").concat(String.valueOf(deviceId)));
    }

    @Override
    public Observable<Response<ResponseBody>> verifyChallenge(String serverUrl, long deviceId, String body) {
        applyBaseUrl(serverUrl);
        // Same path as fetchChallenge, sent through deleteSession with a JSON body.
        return RetrofitClient.createService(SessionApi.class).deleteSession(context.getString(R.string.wg77).concat("/").concat(String.valueOf(deviceId)), buildJsonBody(body));
    }

    @Override
    public Observable<Response<ResponseBody>> login(String endpoint, String body) {
        applyBaseUrl(endpoint);
        // Posts to the bare wg75 path with no device id, unlike registerDevice and
        // deleteNotification.
        return RetrofitClient.createService(DeviceApi.class).postDevice(context.getString(R.string.wg75), buildJsonBody(body));
    }

    @Override
    public Observable<Response<ResponseBody>> postVerification(String accountId, String pin) {
        applyBaseUrl(accountId);
        // accountId is used as the base URL and pin as the raw JSON body.
        return RetrofitClient.createService(HttpApi.class).postBody(context.getString(R.string.wg102), buildJsonBody(pin));
    }

    @Override
    public Observable<Response<ResponseBody>> postReceipt(String endpoint, String prefs) {
        applyBaseUrl(endpoint);
        // Same service method as sendRemoteConfigRequest, with a different path resource.
        return RetrofitClient.createService(PostRequestApi.class).postRegister(context.getString(R.string.wg105), buildJsonBody(prefs));
    }

    @Override
    public Observable<Response<ResponseBody>> startVerification(String account, String identifier) {
        applyBaseUrl(account);
        // Posts to the bare wg77 path, while fetchChallenge and verifyChallenge add "/" and the
        // device id.
        return RetrofitClient.createService(SessionApi.class).postSession(context.getString(R.string.wg77), buildJsonBody(identifier));
    }

    @Override
    public Observable<Response<ResponseBody>> changePassword(String accountId, String pathSuffix, String newEmail) {
        applyBaseUrl(accountId);
        // pathSuffix is appended directly with no "/" in between, so it must carry its own
        // separator if one is needed.
        return RetrofitClient.createService(HttpApi.class).putBody(context.getString(R.string.wg76) + pathSuffix, buildJsonBody(newEmail));
    }

    @Override
    public Observable<Response<ResponseBody>> sendRemoteConfigRequest(String endpoint, String prefs) {
        applyBaseUrl(endpoint);
        return RetrofitClient.createService(PostRequestApi.class).postRegister(context.getString(R.string.wg111), buildJsonBody(prefs));
    }

    @Override
    public Observable<Response<ResponseBody>> deleteNotification(String accountId, long device, String macLength) {
        applyBaseUrl(accountId);
        // Uses the same path shape as registerDevice, but goes through putDevice instead of
        // putDeviceChange.
        return RetrofitClient.createService(DeviceApi.class).putDevice(context.getString(R.string.wg75).concat("/").concat(String.valueOf(device)), buildJsonBody(macLength));
    }

    @Override
    public Observable<Response<ResponseBody>> sendActivation(String accountId, String label, String authHeader) throws ErrorCodeException {

        // The label check runs before the base URL is changed, so a rejected call leaves this
        // thread's URL untouched.
        if(label == null || label.isEmpty()){
            throw new ErrorCodeException("361");
        }

        applyBaseUrl(accountId);
        HttpApi httpApi = RetrofitClient.createService(HttpApi.class);
        String url = context.getString(R.string.wg103).concat("/").concat(label);

        Map<String, String> headers = new HashMap<>();
        // A HashMap accepts a null value, so a null authHeader is stored here and caught by the
        // check below.
        headers.put(Constants.WGC_AUTH_HEADER, authHeader);

        // A null authHeader fails with code "301"; Retrofit rejects null header values.
        if(headers.get(Constants.WGC_AUTH_HEADER) == null) {
            throw new ErrorCodeException("301");
        }
        // Each map entry is sent as a header on the request.
        return httpApi.deleteWithHeaders(url, headers);
    }

    @Override
    public Observable<Response<ResponseBody>> resendCode(String endpoint, String prefs) {
        applyBaseUrl(endpoint);
        // The path is wg122 with every literal occurrence of the wg78 text replaced by the wg123
        // text, since String.replace replaces all matches.
        String path = context.getString(R.string.wg122).replace(context.getString(R.string.wg78), context.getString(R.string.wg123));
        return RetrofitClient.createService(ProfileApi.class).postPayload(path, buildJsonBody(prefs));

    }

    @Override
    public Observable<Response<ResponseBody>> requestChallenge(String endpoint, String prefs) {
        applyBaseUrl(endpoint);
        // Shares postVerify with sendResponse, with a different path resource.
        return RetrofitClient.createService(PostRequestApi.class).postVerify(context.getString(R.string.wg112), buildJsonBody(prefs));
    }

    @Override
    public Observable<Response<ResponseBody>> logout(String endpoint) {
        applyBaseUrl(endpoint);
        // A GET with no body; only the endpoint argument is used.
        return RetrofitClient.createService(HttpApi.class).getResource(context.getString(R.string.wg79));
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public boolean isRestricted() {
        // Returns true only when a ConnectivityManager exists, the active network is metered,
        // active network info is present, and background data restriction is enabled for this app.
        // Every other case gives false. getRestrictBackgroundStatus exists from API 24, the level
        // named in @TargetApi.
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
            // Requires both connected and available. A null active network counts as offline.
            return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
        }
        return false;
    }

    @Override
    public Observable<Response<ResponseBody>> sendResponse(String serverUrl, String body) {
        applyBaseUrl(serverUrl);
        // Posts to the wg78 path. resendCode uses the same resource text as the part it replaces.
        return RetrofitClient.createService(PostRequestApi.class).postVerify(context.getString(R.string.wg78), buildJsonBody(body));
    }

    @Override
    public Observable<Response<ResponseBody>> refreshSession(String endpoint, String prefs) {
        applyBaseUrl(endpoint);
        // Posts to the unmodified wg122 path, while resendCode posts to its rewritten form.
        return RetrofitClient.createService(PostRequestApi.class).postUpdate(context.getString(R.string.wg122), buildJsonBody(prefs));
    }
}
