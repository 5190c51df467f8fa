/*
 * Runs Android runtime permission requests with request code 1001 and keeps one static callback
 * for the outcome. requestPermission and requestPermissions run the callback at once when
 * everything is granted; otherwise they start the system request. onRequestPermissionsResult then
 * classifies the permission with checkPermission and either runs the callback or shows a denied
 * snackbar. A PrefsHelper flag, true by default, separates the first refusal from later ones.
 */
package com.oblato.authpoint.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.oblato.authpoint.R;
import com.oblato.authpoint.contract.SnackbarHelper;

public class PermissionHelper {

    public enum PermissionState {
        GRANTED(0), DENIED(-1), NEVER(2);

        PermissionState(int value) {
        }
    }

    public interface PermissionCallback {
        void onComplete();
    }

    /**
     * Shared by all requests; each new request replaces the previous callback.
     */
    private static PermissionCallback callback;

    /**
     * Only the camera and storage permissions have a message; any other permission shows nothing.
     */
    private static void showDeniedMessage(Activity activity,String permission) {
        String message = "";
        switch (permission) {
            case Manifest.permission.CAMERA:
                message = activity.getString(R.string.camera_permission_denied);
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                message = activity.getString(R.string.storage_permission_denied);
                break;
        }
        if (!message.isEmpty()) {
            SnackbarHelper.createPermissionDialog(activity, message).show();
        }
    }

    /**
     * Order matters: a permission that needs a rationale is DENIED before the grant is even
     * checked. A refused permission whose flag is still set returns DENIED once and clears the
     * flag, so the next refusal without a rationale returns NEVER.
     */
    public static PermissionState checkPermission(Activity activity, String permission) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            return PermissionState.DENIED;
        }
        else if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return PermissionState.GRANTED;
        }
        else if (PrefsHelper.getFlag(activity.getApplicationContext(), permission)) {
            PrefsHelper.putFlag(activity.getApplicationContext(), permission, false);
            return PermissionState.DENIED;
        }
        else {
            return PermissionState.NEVER;
        }
    }

    public static void requestPermission(Activity activity, String permission, PermissionCallback permissionCallback) {
        callback = permissionCallback;
        if (isNotGranted(activity.getApplicationContext(),permission)) {
            ActivityCompat.requestPermissions(activity, new String[] { permission }, 1001);
        }
        else {
            callback.onComplete();
        }
    }

    public static void requestPermissions(Activity activity, String[] permissions, PermissionCallback permissionCallback) {
        callback = permissionCallback;
        // If any permission is missing, the whole array is requested again, including the ones
        // already granted.
        for (int i = 0; i < permissions.length; i++) {
            if (isNotGranted(activity.getApplicationContext(),permissions[i])) {
                ActivityCompat.requestPermissions(activity, permissions, 1001);
                return;
            }
        }
        callback.onComplete();
    }

    /**
     * Only code 1001 is handled; DENIED leaves the callback uncalled and shows no message.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode,  String permission) {
        switch (requestCode) {
            case 1001: {
                switch (checkPermission(activity, permission)) {
                    case GRANTED:
                        if (callback != null) {
                            callback.onComplete();
                        }
                        break;
                    case NEVER:
                        showDeniedMessage(activity, permission);
                        break;
                }
            }
        }
    }

    private static boolean isNotGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }
}
