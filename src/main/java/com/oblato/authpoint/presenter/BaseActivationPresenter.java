/*
 * Drives account activation from a scanned, typed or passed-in code. Intent extras, scanner
 * results and typed codes all reach startActivation. It classifies the code through
 * RequestBuilder.createSession and then either calls activate or passes the result to the
 * registered ActivationListener. activate runs ActivationManager's asynchronous activation and
 * records progress in ActivationManager's static status, so an outcome reached in the background
 * is kept there and replayed later by isReady. Extras are removed from both the bundle and the
 * host activity's intent once read, so each is acted on once. setListener should be called before
 * results arrive, since every listener call is skipped while it is null.
 */
package com.oblato.authpoint.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.config.ErrorType;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.oblato.authpoint.WASApplication;
import com.oblato.authpoint.contract.SnackbarHelper;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.model.ErrorCategory;
import com.oblato.authpoint.model.error.ErrorCodeException;
import com.oblato.authpoint.model.error.GenericException;
import com.oblato.authpoint.service.AccountTokenStore;
import com.oblato.authpoint.service.ActivationManager;
import com.oblato.authpoint.service.ActivationManager.ActivationStatus;
import com.oblato.authpoint.service.ErrorReporter;
import com.oblato.authpoint.service.RequestBuilder;
import com.oblato.authpoint.util.Constants;
import com.oblato.authpoint.util.Navigator;
import com.oblato.authpoint.view.activity.MainActivity;

public class BaseActivationPresenter extends BasePresenter implements AuthFragmentView {
    public interface ActivationListener {
        void onActivationFinished(boolean thirdParty);
        void onRecognitionResult(ErrorType result, String code);
        void onActivationFailed();
        void onBackupRestored();
    }

    private ViewContract.ActivationView view;
    private ActivationListener listener;
    /**
     * Set by activate to the third-party flag, and set to true by results 2002/2003 or a backup
     * restore; isReady passes it to onActivationFinished when a success was reached in the
     * background.
     */
    private boolean activationSucceeded;

    public BaseActivationPresenter(ViewContract.ActivationView view) {
        super(view);
        this.view = view;
        activationSucceeded = false;
    }

    /**
     * Codes from extras and showMessage are reported under the ACTIVATION category and are never
     * treated as transaction scans, so the 577 rejection in startActivation never applies to them.
     */
    private void activateWithCode(String code) { startActivation(ErrorCategory.ACTIVATION, code, false); }

    /**
     * The extra is consumed even when it is null or empty, so a blank code is dropped without
     * starting anything; true is returned only when an activation was started.
     */
    private boolean handleActivationExtra(Bundle extra) {
        if(extra.containsKey(Constants.EXTRA_ACTIVATION_DATA)) {
            String activationCode = extra.getString(Constants.EXTRA_ACTIVATION_DATA);
            consumeExtra(extra, Constants.EXTRA_ACTIVATION_DATA);
            if (activationCode != null && !activationCode.isEmpty()) {
                activateWithCode(activationCode);
                return true;
            }
        }
        return false;
    }

    /**
     * The message key is removed whether or not it holds text; only a non-empty message is shown
     * and counted as handled.
     */
    private boolean handleMessageExtra(Bundle extra) {
        String errorMsg = extra.getString(Constants.ACTIVATION_STATE_ERROR_MESSAGE_KEY);
        consumeExtra(extra, Constants.ACTIVATION_STATE_ERROR_MESSAGE_KEY);
        if (errorMsg != null && !errorMsg.isEmpty()) {
            view.reportError(errorMsg);
            return true;
        }
        return false;
    }

    private boolean handleRestoreStatus(Bundle extra) {
        // Only the success code counts; any other stored state leaves the key in place and returns
        // false. The third-party flag defaults to false when absent, per Bundle.getBoolean.
        if(extra.containsKey(Constants.ACTIVATION_STATE_KEY) && extra.getInt(Constants.ACTIVATION_STATE_KEY) == ActivationStatus.ACTIVATION_STATUS_FINISHED_WITH_SUCCESS.getCode()) {
            consumeExtra(extra, Constants.ACTIVATION_STATE_KEY);
            boolean isThirdPartyAccount = extra.getBoolean(Constants.EXTRA_IS_THIRD_PARTY);
            if(listener != null) listener.onActivationFinished(isThirdPartyAccount);
            return true;
        }
        return false;
    }

    /**
     * createSession classifies the code against the stored devices. For example, an
     * ACTIVATION_QRCODE result while isTransaction is true is rejected with error 577 instead of
     * activating. Any exception, including the ones raised here, is shown through showError under
     * the caller's category.
     */
    private void startActivation(ErrorCategory category, String code, boolean isTransaction) {
        try {
            RequestBuilder requestBuilder = new RequestBuilder();
            ErrorType analysisResult = requestBuilder.createSession(code, new AccountTokenStore(view.getRealm()).getAllDevices());
            // throwUnchecked always throws; the catch below reports the error
            switch (analysisResult) {
                case INVALID:
                    ErrorCodeException.throwUnchecked("576");
                case UNSUPPORTED:
                    ErrorCodeException.throwUnchecked("575");
                case ACTIVATION_QRCODE:
                    if(!isTransaction) activate(code, false, null, false);
                    else ErrorCodeException.throwUnchecked("577");
                    break;
                case THIRD_PARTY_ACTIVATION:
                    if (!isTransaction) activate(code, true, null, false);
                    else ErrorCodeException.throwUnchecked("577");
                    break;
                // Results other than the four listed cases are not handled here and go to the
                // listener together with the original code.
                default:
                    if(listener != null) listener.onRecognitionResult(analysisResult, code);
                    break;
            }
        } catch (Exception ex) {
            showError(ex, category);
        }
    }

    private void activateFromQrCode(String data, boolean isTransaction) {
        startActivation(ErrorCategory.QRCODE, data, isTransaction);
    }

    /**
     * Removing the key from the host intent as well stops a later read of the same intent, such as
     * after recreation, from acting on it again.
     */
    private void consumeExtra(Bundle extra, String key) {
        Intent intent = view.getHostActivity().getIntent();
        if (intent != null && intent.hasExtra(key)) {
            intent.removeExtra(key);
        }
        if (extra != null && extra.containsKey(key)) {
            extra.remove(key);
        }
    }

    @Override
	public boolean restoreState(Bundle bundle) {
        // Short-circuit evaluation means only the first handler that returns true runs. With both
        // an error message and an activation code in the bundle, the error is shown and the
        // activation extra stays unconsumed.
        return handleMessageExtra(bundle) || handleActivationExtra(bundle) || handleRestoreStatus(bundle);
    }

    @Override
    public void setListener(ActivationListener listener) {
        this.listener = listener;
    }

    /**
     * The status is set to STARTED before subscribing, so isReady can call openSupport again if
     * the screen is rebuilt mid-run. A success in the background leaves FINISHED_WITH_SUCCESS for
     * isReady. A failure in the background stores its message with setActivationToken for isReady
     * to show.
     */
    public void activate(String code, Boolean isThirdParty, Bitmap icon, boolean cleanExtraData) {
        activationSucceeded = isThirdParty;
        view.openSupport();
        WASApplication.setCurrentOperation(ErrorCategory.ACTIVATION);
        ActivationManager.setActivationStatus(ActivationStatus.ACTIVATION_STATUS_STARTED);
        ActivationManager manager = new ActivationManager();
        manager.activate(code, isThirdParty, view, icon, cleanExtraData)
        .subscribe(activation -> {
            ActivationManager.setActivationStatus(ActivationStatus.ACTIVATION_STATUS_FINISHED_WITH_SUCCESS);
            if(WASApplication.isForeground) {
                ActivationManager.resetActivationStatus();
                view.dismissProgressDialog();
            }
            WASApplication.clearCurrentOperation();
            if(WASApplication.isForeground && listener != null) listener.onActivationFinished(isThirdParty);
        }, ex -> {
            // A GenericException resets the status to NONE without logging or showing a message;
            // the listener is still told of the failure below.
            if(ex instanceof GenericException) {
                ActivationManager.setActivationStatus(ActivationStatus.ACTIVATION_STATUS_NONE);
                WASApplication.clearCurrentOperation();
            } else {
                ActivationManager.setActivationStatus(ActivationStatus.ACTIVATION_STATUS_FINISHED_WITH_ERROR);
                ErrorReporter.logException((Exception) ex);
                String errorMsg = ErrorReporter.describeError(view.getContext(), ErrorCategory.ACTIVATION, ex);
                if(WASApplication.isForeground) {
                    ActivationManager.resetActivationStatus();
                    view.dismissProgressDialog();
                    reportError(errorMsg);
                } else {
                    ActivationManager.setActivationToken(errorMsg);
                }

                WASApplication.clearCurrentOperation();
            }

            if(listener != null) listener.onActivationFailed();
        });
    }

    /**
     * The stored activation token is cleared even when the message is empty, so a pending
     * background error is shown once at most.
     */
    public void reportError(String errorMsg) {
        if(errorMsg != null && !errorMsg.isEmpty()) view.showActionSnackbar(errorMsg, v -> SnackbarHelper.dismiss());
        ActivationManager.clearActivationToken();
    }

    /**
     * Unlike restoreState, both handlers run, so one new intent can report an error and start an
     * activation; the restore status is not checked here.
     */
    public void handleNewIntent(Intent intent) {
        if(intent == null) return;
        Bundle extra = intent.getExtras();
        if(extra == null) return;
        handleMessageExtra(extra);
        handleActivationExtra(extra);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == AppCompatActivity.RESULT_OK) {
            switch (requestCode) {
                case 2001 : {
                    if(data != null) {
                        // The 2001 result carries the scanned text and whether the camera was
                        // opened from a transaction.
                        activateFromQrCode(data.getStringExtra(Constants.EXTRA_QR_CODE_RESULT), data.getBooleanExtra(Constants.EXTRA_IS_CAMERA_OPENED_FROM_TRANSACTION, false));
                    }
                    break;
                }
                case 2002 :
                // Requests 2002 and 2003 count as a finished third-party activation with no
                // further checks.
                case 2003 : {
                    activationSucceeded = true;
                    if(listener != null) listener.onActivationFinished(true);
                    break;
                }
                case 1101 :
                // 1101 and 1102 are the codes passed to Navigator.startQrScan below, and 1102
                // marks a scan opened from a transaction. A serialized exception in the result
                // takes precedence over any scanned contents.
                case 1102 : {
                    if(data == null) {
                        ErrorCodeException ex = new ErrorCodeException("905");
                        showError(ex, ErrorCategory.QRCODE);
                        break;
                    }

                    Exception exception = (Exception) data.getSerializableExtra(Constants.EXTRA_ERROR_KEY);
                    if(exception != null) {
                        showError(exception, ErrorCategory.QRCODE);
                        break;
                    }
                    IntentResult result = IntentIntegrator.parseActivityResult(resultCode, data);
                    if(result != null && result.getContents() != null) {
                        activateFromQrCode(result.getContents(), requestCode == 1102);
                    }
                    break;
                }
            }
        } else if (resultCode == 100) {
            // Result code 100 restarts the scanner and keeps the transaction flag: true maps to
            // 1102, and anything else, including null data, maps to 1101.
            int scanCode = data != null && data.getBooleanExtra(Constants.EXTRA_IS_CAMERA_OPENED_FROM_TRANSACTION, false) ? 1102 : 1101;
            Navigator.startQrScan(view.getHostActivity(), scanCode);
        }
    }

    /**
     * Text passed here is treated as an activation code, not displayed.
     */
    @Override
    public void showMessage(String message) { activateWithCode(message); }

    /**
     * Opens MainActivity with no activation extras and finishes the host.
     */
    public void returnToMain() { launchMainScreen(false, false, ActivationStatus.ACTIVATION_STATUS_NONE); }

    /**
     * Polls the shared status so that results finished in the background take effect once this
     * screen returns. It returns false only for NONE or a status the switch does not list. Each
     * finished or restored state is reset after handling, so it is replayed once.
     */
    @Override
    public boolean isReady() {
        ActivationStatus status = ActivationManager.getActivationStatus();
        switch (status) {
            case ACTIVATION_STATUS_NONE:
                return false;
            case ACTIVATION_STATUS_STARTED: {
                view.openSupport();
                return true;
            }
            case ACTIVATION_STATUS_FINISHED_WITH_SUCCESS:  {
                view.dismissProgressDialog();
                ActivationManager.resetActivationStatus();
                if(listener != null) listener.onActivationFinished(activationSucceeded);
                return true;
            }
            case ACTIVATION_STATUS_FINISHED_WITH_ERROR: {
                view.dismissProgressDialog();
                reportError(ActivationManager.getActivationToken());
                ActivationManager.resetActivationStatus();
                return true;
            }
            case ACTIVATION_STATUS_BACKUP_RESTORE_WITH_SUCCESS: {
                ActivationManager.resetActivationStatus();
                activationSucceeded = true;
                if(listener != null) listener.onBackupRestored();
                return true;
            }

        }

        return false;
    }

    /**
     * Extras are added only on success; they are the keys handleRestoreStatus reads to run
     * onActivationFinished with the third-party flag.
     */
    public void launchMainScreen(boolean finishWithSuccess, boolean isThirdParty, ActivationStatus status) {
        Intent intent = new Intent(view.getHostActivity(), MainActivity.class);
        if(finishWithSuccess) {
            intent.putExtra(Constants.ACTIVATION_STATE_KEY, status.getCode());
            intent.putExtra(Constants.EXTRA_IS_THIRD_PARTY, isThirdParty);
        }
        view.getHostActivity().startActivity(intent);
        view.getHostActivity().finish();
    }

    public void finishWithSuccess(boolean isThirdParty) {
        launchMainScreen(true, isThirdParty, ActivationStatus.ACTIVATION_STATUS_FINISHED_WITH_SUCCESS);
    }

    /**
     * Starts the camera-permission flow; scanning and activation continue in onActivityResult.
     */
    public void onActivateClicked() {
        Navigator.requestCameraPermission(view.getHostActivity(), false);
    }
}
