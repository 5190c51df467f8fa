package com.oblato.authpoint.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.zxing.integration.android.IntentIntegrator;
import com.oblato.authpoint.R;
import com.oblato.authpoint.contract.SnackbarHelper;
import com.oblato.authpoint.model.Presentable;
import com.oblato.authpoint.service.ErrorReporter;
import com.oblato.authpoint.view.activity.AboutActivity;
import com.oblato.authpoint.view.activity.BaseActivity;
import com.oblato.authpoint.view.activity.CameraActivity;
import com.oblato.authpoint.view.activity.HelpActivity;
import com.oblato.authpoint.view.activity.ManualActivationActivity;
import com.oblato.authpoint.view.activity.ThirdPartyBackupActivity;
import com.oblato.authpoint.view.activity.WelcomeActivity;
import com.oblato.authpoint.view.component.CustomCaptureActivity;

public class Navigator {

    /**
     * Starts the about activity.
     *
     * @param activity The source activity
     */
    public static void openAbout(Activity activity) {
        Intent intent = new Intent(activity, AboutActivity.class);
        activity.startActivity(intent);
    }
   /**
     * Starts the camera activity.
     *
     * @param activity The source activity
     */
    private static void openCamera(Activity activity, boolean isRequestFromTransaction ) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra(Constants.EXTRA_IS_CAMERA_OPENED_FROM_TRANSACTION, isRequestFromTransaction);
        // Request code 2001 is what the caller's onActivityResult sees.
        activity.startActivityForResult(intent, 2001);
    }

    /**
     * Requests the camera permission through the {@link PermissionHelper} and opens the camera
     * activity once it is granted.
     * @param activity
     * @param isRequestFromTransaction
     */
    public static void requestCameraPermission(Activity activity, boolean isRequestFromTransaction){
        // The camera opens only from the grant callback.
        PermissionHelper.requestPermission(activity, Manifest.permission.CAMERA, ()-> Navigator.openCamera(activity, isRequestFromTransaction));
    }

    /**
     * Checks if auto start is available on this device and enabled in the preferences.
     * If so, shows the Auto Start alert for the user.
     * @param context The source context.
     */
    public static void startAutoStart(Context context){
        if (AutoStartHelper.isAutoStartAvailable(context)
                && PrefsHelper.getFlag(context, AppUtils.getString2(R.string.auto_start_preference))) {
                // The returned handler may be null, and is run only when present.
                SnackbarHelper.ActionHandler actionHandler = AutoStartHelper.showAutoStartAlert(context);
                if (actionHandler != null) {
                    actionHandler.show();
                }
        }
    }

    /**
     * Shows a modal snack bar.
     *
     */
    public static void showDialog(Activity activity,       String message) {
        showDialogWithListener(activity, message, null);
    }

    /**
     * Shows a modal snack bar with a handler for the action.
     * @param activity
     * @param message The message
     * @param listener the OnClickListener on the action button.
     */
    public static void showDialogWithListener (Activity activity,
                                               String message,
                                               View.OnClickListener listener) {


        // Every dialog carries the last error summary. showDialog passes a null listener here.
        SnackbarHelper.MessageDialog dialog = SnackbarHelper.createInfoDialog(activity, message, ErrorReporter.lastErrorSummary(activity));
        dialog.setOkListener(listener);

        dialog.show();
    }



    /**
     * Starts the help activity.
     *
     * @param activity The source activity.
     */
    public static void openHelp (Activity activity) {
        Intent intent = new Intent(activity, HelpActivity.class);
        activity.startActivity(intent);
    }
    /**
     * Shows an alert modal alert.
     *
     * @param activity The source activity.
     * @param message  The message.
     */
    public static void showAlert (Activity activity, String message) {
        showAlertWithListener(activity, message, null);
    }

    /**
     * Shows an alert dialog with a handler for the action.
     *
     * @param activity The source activity.
     * @param message  The message.
     * @param listener the OnClickListener on the action button.
     */
    public static void showAlertWithListener (Activity activity,
                                              String message,
                                              View.OnClickListener listener) {

        SnackbarHelper.MessageDialog dialog =
                SnackbarHelper.createErrorDialog(activity, message, ErrorReporter.lastErrorSummary(activity));
        dialog.setOkListener(listener);

        dialog.show();
    }

    /** Opens the manual activation.*/
    public static void openManualActivation(Activity activity) {
        Intent intent = new Intent(activity, ManualActivationActivity.class);
        // Result comes back under request code 2002.
        activity.startActivityForResult(intent, 2002);
    }

    /** Opens the third party backup.
     */
    public static void openThirdPartyBackup(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ThirdPartyBackupActivity.class);
        // The caller's requestCode travels as an extra, while the result always returns under
        // 2003.
        intent.putExtra(Constants.PARAM_REQUEST_CODE, requestCode);
        activity.startActivityForResult(intent, 2003);
    }


    /**
     * Shows the activating message.
     *
     * @param activity The source activity
     */
    public static void showActivating(BaseActivity activity) {
        // Needs a BaseActivity because the progress dialog lives there.
        activity.showProgressDialog(R.string.activating);
    }


    /**
     * Opens the welcome activity with the presentable.
     * and closes the source activity
     *
     * @param activity The source activity
     */
    public static void openWelcome(Activity activity, Presentable toPresent) {
        Intent intent = new Intent(activity, WelcomeActivity.class);
        // NEW_TASK with CLEAR_TASK replaces the whole task, so back cannot return to earlier
        // screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if (toPresent != null) {
            intent.putExtra(Constants.EXTRA_PRESENTABLE, toPresent);
        }

        activity.startActivity(intent);
        // finish is posted to the main thread so callers on a worker thread also close the
        // activity.
        activity.runOnUiThread(() -> {
            // Make sure to close this instance so users can't use back button to navigate.
            activity.finish();
        });
    }
    /**
     * Launch activity for Zxing Scan
     *
     * @param activity The source activity
     */
    public static void startQrScan(Activity activity, int requestCode) {
        // Orientation is unlocked and the beep is off. The result reaches the caller's
        // onActivityResult under requestCode.
        new IntentIntegrator(activity)
                .setOrientationLocked(false)
                .setCaptureActivity(CustomCaptureActivity.class)
                .setBeepEnabled(false)
                .setRequestCode(requestCode)
                .initiateScan();
    }
}
