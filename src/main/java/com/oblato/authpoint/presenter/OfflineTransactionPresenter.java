/*
 * Presents an offline one-time code. Construction gets the shared authenticator singleton and
 * builds a ProgressTimer for the selected token's account. The timer's progress and finish
 * callbacks then drive the view's progress bar and the displayed code. If construction fails, the
 * timer stays null, the host activity shows a fatal error, and pause and stop skip the timer. The
 * camera menu item asks for camera permission before opening the camera.
 */
package com.oblato.authpoint.presenter;

import app.remote.config.SessionInfo;

import com.oblato.authpoint.R;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.model.ErrorCategory;
import com.oblato.authpoint.service.ErrorReporter;
import com.oblato.authpoint.service.NotificationStateManager;
import com.oblato.authpoint.service.PushRequestHandler;
import com.oblato.authpoint.service.PushTransactionAuthenticator;
import com.oblato.authpoint.util.AppUtils;
import com.oblato.authpoint.util.PermissionHelper;
import com.oblato.authpoint.util.ProgressTimer;
import com.oblato.authpoint.view.activity.OfflineTransactionActivity;

public class OfflineTransactionPresenter extends BaseAuthPresenter implements OfflineTransactionView, ProgressTimer.ProgressListener {
    private ViewContract.OfflineTransactionContract view;
    protected PushTransactionAuthenticator store;
    private ProgressTimer cameraSource;

    public OfflineTransactionPresenter(ViewContract.OfflineTransactionContract view) {
        super(view);
        this.view = view;
        this.activationService = NotificationStateManager.getInstance();
        this.store = PushTransactionAuthenticator.getInstance(this.view.getHostActivity().getApplicationContext());
        try {
            this.cameraSource = new ProgressTimer(this, new SessionInfo(this.store.getSelectedToken().getAccountName()));
        } catch (Exception e) {
            // A failure here leaves cameraSource null, and the cast assumes the host activity is
            // an OfflineTransactionActivity.
            String message = ErrorReporter.describeError(this.view.getContext(), ErrorCategory.AUTHENTICATION, e);
            ((OfflineTransactionActivity) this.view.getHostActivity()).showFatalError(message);
        }
    }

    @Override
    public void pause() {
        ProgressTimer progressTimer = this.cameraSource;
        if (progressTimer != null) {
            progressTimer.start();
        }
    }

    @Override
    public boolean onMenuItemSelected(Integer id) {
        // Returns true for the camera item whether or not permission is then granted; any other id
        // returns false so that other handlers can take it.
        if (id.intValue() != R.id.action_camera) {
            return false;
        }
        PermissionHelper.requestPermission(this.view.getHostActivity(), "android.permission.CAMERA", () -> {
            this.view.openCamera();
        });
        return true;
    }

    @Override
    public void refreshOnResume() {
        updateLockState(this.store.getSelectedToken());
    }

    @Override
    public void onProgress(Float progress) {
        // The shown progress is the reported value plus one step size, so 0.4 with a step of 0.1
        // shows 0.5.
        this.view.setProgress(progress + this.cameraSource.getStepSize());
    }

    @Override
    public void stop() {
        ProgressTimer progressTimer = this.cameraSource;
        if (progressTimer != null) {
            progressTimer.stop();
        }
    }

    @Override
    public boolean isAuthenticationReady() {
        return true;
    }

    @Override
    protected PushRequestHandler getPinController() {
        return this.store;
    }

    @Override
    public void onFinished() {
        try {
            // The code is generated for the view's realm and grouped by formatCode; a failure is
            // only logged and the view is not updated.
            String pass = this.store.getOtpCode(this.view.getRealm());
            this.view.showCode(AppUtils.formatCode(pass));
        } catch (Exception e) {
            ErrorReporter.logThrowable(e);
        }
    }

    @Override
    protected void onAuthCancelled() {
        abortAndFinish();
    }

    @Override
    public String getMaskedPin() {
        int pinLength;
        StringBuilder codeBuilder = new StringBuilder("");
        try {
            // The number of asterisks comes from getTimeRemaining; if that throws, the error is
            // shown and 6 is used, giving six asterisks before formatting.
            pinLength = this.store.getTimeRemaining();
        } catch (Exception ex) {
            String errorMessage = buildErrorMessage(ex, ErrorCategory.AUTHENTICATION);
            this.view.showMessage(errorMessage);
            pinLength = 6;
        }
        for (int i = 0; i < pinLength; i++) {
            codeBuilder.append("*");
        }
        return AppUtils.formatCode(codeBuilder.toString());
    }
}
