package com.oblato.authpoint.infrastructure;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import c.d.h_2;

import com.oblato.authpoint.R;
import com.oblato.authpoint.model.error.ApiException2;
import com.oblato.authpoint.util.AppUtils;
import com.oblato.authpoint.util.Constants;

import g.d0;

import j.r;

import java.util.HashMap;
import java.util.Map;

/**
 * Every call sets RetrofitClient's static base URL and then creates its service, in that order.
 * The URL therefore stays in effect for any service created before the next change.
 */
public class ApiClient implements AuthRemoteApi {

    private Context context;

    public ApiClient(Context context) {
        this.context = context;
    }

    /**
     * Wraps the string unchanged as the body, with the media type read from a string resource.
     */
    private g.b0 buildJsonBody(String data) {
        return g.b0.d(g.v.d(AppUtils.getString2(R.string.media_type_json)), data);
    }

    /**
     * The first argument of most methods becomes the server base URL, whatever that parameter is
     * named.
     */
    private void applyBaseUrl(String config) {
        RetrofitClient.setBaseUrl(config);
    }

    @Override
    public h_2<r<d0>> fetchAccount(String resource) {
        return RetrofitClient.createService(ChallengeApi.class).fetch(resource);
    }

    @Override
    public h_2<r<d0>> registerDevice(String serverUrl, long deviceId, String body) {
        applyBaseUrl(serverUrl);
        // Path is a resource prefix, "/" and the id: device 42 gives "<prefix>/42".
        return RetrofitClient.createService(DeviceApi.class).putDeviceChange(context.getString(R.string.wg75).concat("/").concat(String.valueOf(deviceId)), buildJsonBody(body));
    }

    @Override
    public h_2<r<d0>> fetchNotifications(String config, long deviceId) {
        applyBaseUrl(config);
        return RetrofitClient.createService(SessionApi.class).getSession(context.getString(R.string.wg77).concat("/").concat(String.valueOf(deviceId)));
    }

    @Override
    public h_2<r<d0>> updateDevice(String serverUrl, long deviceId, String body) {
        applyBaseUrl(serverUrl);
        // Same path as fetchNotifications, sent through deleteSession with a JSON body.
        return RetrofitClient.createService(SessionApi.class).deleteSession(context.getString(R.string.wg77).concat("/").concat(String.valueOf(deviceId)), buildJsonBody(body));
    }

    @Override
    public h_2<r<d0>> login(String endpoint, String body) {
        applyBaseUrl(endpoint);
        return RetrofitClient.createService(DeviceApi.class).postDevice(context.getString(R.string.wg75), buildJsonBody(body));
    }

    @Override
    public h_2<r<d0>> verifyPin(String accountId, String pin) {
        applyBaseUrl(accountId);
        // pin is sent as the whole JSON body.
        return RetrofitClient.createService(HttpApi.class).postBody(context.getString(R.string.wg102), buildJsonBody(pin));
    }

    @Override
    public h_2<r<d0>> requestReset(String endpoint, String prefs) {
        applyBaseUrl(endpoint);
        // Same service method as fetchConfig, with a different path resource.
        return RetrofitClient.createService(PostRequestApi.class).postRegister(context.getString(R.string.wg105), buildJsonBody(prefs));
    }

    @Override
    public h_2<r<d0>> activateAccount(String account, String identifier) {
        applyBaseUrl(account);
        return RetrofitClient.createService(SessionApi.class).postSession(context.getString(R.string.wg77), buildJsonBody(identifier));
    }

    @Override
    public h_2<r<d0>> changePassword(String accountId, String pathSuffix, String newEmail) {
        applyBaseUrl(accountId);
        // pathSuffix is appended directly, with no separator added.
        return RetrofitClient.createService(HttpApi.class).putBody(context.getString(R.string.wg76) + pathSuffix, buildJsonBody(newEmail));
    }

    @Override
    public h_2<r<d0>> fetchConfig(String endpoint, String prefs) {
        applyBaseUrl(endpoint);
        return RetrofitClient.createService(PostRequestApi.class).postRegister(context.getString(R.string.wg111), buildJsonBody(prefs));
    }

    @Override
    public h_2<r<d0>> deleteNotification(String accountId, long device, String macLength) {
        applyBaseUrl(accountId);
        // Same path as registerDevice, sent through putDevice instead of putDeviceChange.
        return RetrofitClient.createService(DeviceApi.class).putDevice(context.getString(R.string.wg75).concat("/").concat(String.valueOf(device)), buildJsonBody(macLength));
    }

    @Override
    public h_2<r<d0>> authenticate(String accountId, String label, String authHeader) throws ApiException2 {

        // A null or empty label fails with code "361" before the base URL is changed.
        if(label == null || label.isEmpty()){
            throw new ApiException2("361");
        }

        applyBaseUrl(accountId);
        HttpApi httpApi = RetrofitClient.createService(HttpApi.class);
        String url = context.getString(R.string.wg103).concat("/").concat(label);

        Map<String, String> headers = new HashMap<>();
        // HashMap accepts a null authHeader, so a null value is sent as given.
        headers.put(Constants.WGC_AUTH_HEADER, authHeader);

        if(!headers.containsKey(Constants.WGC_AUTH_HEADER)) {
            throw new ApiException2("301");
        }
        return httpApi.postForm(url, headers);
    }

    @Override
    public h_2<r<d0>> resendCode(String endpoint, String prefs) {
        applyBaseUrl(endpoint);
        // Path is the wg122 resource with one resource string replaced by another. refreshSession
        // uses wg122 unchanged.
        String path = context.getString(R.string.wg122).replace(context.getString(R.string.wg78), context.getString(R.string.wg123));
        return RetrofitClient.createService(ProfileApi.class).send(path, buildJsonBody(prefs));

    }

    @Override
    public h_2<r<d0>> syncBackup(String endpoint, String prefs) {
        applyBaseUrl(endpoint);
        // Shares postVerify with submitFeedback, with a different path resource.
        return RetrofitClient.createService(PostRequestApi.class).postVerify(context.getString(R.string.wg112), buildJsonBody(prefs));
    }

    @Override
    public h_2<r<d0>> logout(String endpoint) {
        applyBaseUrl(endpoint);
        return RetrofitClient.createService(HttpApi.class).getResource(context.getString(R.string.wg79));
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public boolean hasPendingSync() {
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
    public boolean isOffline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if(manager != null) {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
        }
        return false;
    }

    @Override
    public h_2<r<d0>> submitFeedback(String serverUrl, String body) {
        applyBaseUrl(serverUrl);
        return RetrofitClient.createService(PostRequestApi.class).postVerify(context.getString(R.string.wg78), buildJsonBody(body));
    }

    @Override
    public h_2<r<d0>> refreshSession(String endpoint, String prefs) {
        applyBaseUrl(endpoint);
        return RetrofitClient.createService(PostRequestApi.class).postUpdate(context.getString(R.string.wg122), buildJsonBody(prefs));
    }
}
