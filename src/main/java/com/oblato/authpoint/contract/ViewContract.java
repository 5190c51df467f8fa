package com.oblato.authpoint.contract;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.vision.Detector;
import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;
import com.oblato.authpoint.adapter.TokenEventListener;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.model.ChangeType;
import com.oblato.authpoint.model.Contact;
import com.oblato.authpoint.model.Presentable;
import com.oblato.authpoint.model.Record;
import com.oblato.authpoint.model.TokenDetails;
import com.oblato.authpoint.model.Tuple;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Screen contracts that presenters drive. The shared members at the bottom apply to every nested
 * view except ActivateBiometricsContract, which does not extend ViewContract and declares its own
 * getContext and getHostActivity.
 * Each member carries the name its presenter calls; "view:" names the view method that was written
 * for it under another name. Where the presenter's name clashes with a framework or shared member,
 * the view's name is kept and "presenter:" names the call it replaces.
 */
public interface ViewContract {
    interface EnablePinView extends DismissibleView {
        void clearPinFields(); // view: clearPinError

        void showLengthError(String message); // view: showPinError (first field)

        void showPinError(String message); // view: showConfirmPinError

        void showValid(); // view: clearConfirmPinError
    }

    /**
     * Chain: VerificationContract, TransactionListener, AuthContract, ValidationContract, ViewContract.
     * Implementers must provide every level.
     */
    interface VerificationContract extends TransactionListener{
        void showSummary(String title, Record record); // view: showVerification
    }

    interface VerifyListener extends VerificationContract {
    }

    interface BackupView extends ViewContract{
        void showProgress(String message);
        void hideLoading(); // view: bindListeners
        void showEnabledView(); // view: enableBackup
        void showDisabledView(); // view: disableBackup
        void showAccount(String label, boolean primary); // view: showSignedIn
        void showErrorMessage(String errorMessage); // view: showBackupError
        void resetScreen(); // view: hideBackupError
        void setBackupChecked(boolean enable); // view: setAutoBackupChecked
        void clearBackupState(); // view: showSignedOut
        void showNoBackup(); // view: hideLastBackup
        void dismissProgress();
        void showBackupInfo(String time, String size); // view: showLastBackup
    }

    /**
     * PushApprovalPresenter's getTransaction() is the realm its store reads: it calls getRealm().
     */
    interface TransactionListener extends AuthContract{
        void showProgress(); // view: showSendingDialog
        void showPinDialog(AccountConfig config, final TokenEventListener listener); // view: showPinPukDialog
        void onTransactionDiscarded();
        void resumeTransaction(int requestCode, AccountConfig config, TokenEventListener listener);
        void finishWithResult(int answer); // view: finishWithAnswer
        void hideProgress(); // view: hideSendingDialog
    }

    interface ActivateBiometricsContract {
        void onAuthenticationError(); // view: onCancel
        void onAuthenticationSucceeded(); // view: onAuthenticated
        void onAuthenticationFailed(); // view: stopFingerprint
        void onResume();
        void showMessage(String message); // presenter: showError
        Context getContext();
        void onPause();
        Activity getHostActivity();
    }

    /**
     * Also inherits the contact and validation callbacks through AuthContract.
     * Its getTransaction() is the realm the OTP is read from: the presenter calls getRealm().
     */
    interface OfflineTransactionContract extends AuthContract{
        void setProgress(float value); // view: onProgressChanged
        void showCode(String code); // view: showOtp
        void openCamera(); // view: openQrCodeReader

    }

    interface OfflineTransactionScreen extends OfflineTransactionContract {
    }

    interface AuthContract extends ValidationContract{
        void showContact(String title, Contact contact); // view: showTransaction
        void unlock();
    }

    interface TransactionView extends AuthContract {
        void cancelTransaction();
    }

    interface MigrateContract extends DismissibleView {
    }

    interface CropView extends ViewContract {
        void startCropActivity(CropIwaSaveConfig params); // view: setCropConfig

        void showLoading(); // view: showProgressDialog

        void showCroppedImage(Uri uri); // view: returnCroppedUri

        void hideLoading(); // view: hideProgressDialog
    }

    interface LaunchView extends ViewContract {

        void startNextScreen(Intent intent); // presenter: startActivity (Activity's would not finish)

        Context getAppContext();

        Application getApplication(); // Activity's own; SplashActivity.getApp is no longer needed
    }

    interface AboutContract extends ViewContract {
        void setVersion(String title);

        void setReleaseDate(String note);
    }

    interface AboutView extends AboutContract {
    }

    interface InfoContract extends ViewContract {
        void onInfo(Tuple tuple); // view: showThirdPartyInfo

        void onDetails(TokenDetails info); // view: showOblaToInfo(OblaToInfo)
    }

    interface MainView extends ViewContract {
        void showNextScreen(); // view: showTipFragment
    }

    interface DeleteContract extends DismissibleView {
        void showConfirmPrompt(); // view: tintAgreementText

        boolean isConfirmed(); // view: isAgreementChecked
    }

    interface MigrateAllContract extends DismissibleView {
        void tintAgreementText();

        boolean isAgreementChecked();
    }

    interface ConfirmBackupContract extends DismissibleView {
        void showBackupConfirm(); // view: showBackupQuestion

        void showBackupWarning(); // view: showRestoreQuestion
    }

    interface EditTokenContract extends DismissibleView {
        void showTokenImage(Bitmap bitmap);

        void showToken(String token, String keyType, Bitmap bitmap);

        void startImageCrop(Uri uri); // view: startCrop

        void showBiometricEnabled(); // view: showUserIdField

        void showBiometricDisabled(); // view: hideUserIdField

        void showNameError(String name);

        void hideNameError(); // view: clearNameError
    }

    interface HelpPageContract extends ViewContract {
        void loadPage(String url, WebViewClient webViewClient);
    }

    interface DeviceInfoView extends ViewContract {
        void showDeviceInfo(HashMap<String, String> map);
    }

    /**
     * BaseActivationPresenter's calls: showProgress is openSupport, hideProgress is
     * dismissProgressDialog, showError(String) is reportError, showErrorSnackbar is the shared
     * showActionSnackbar, getStorage is getRealm.
     */
    interface ActivationView extends ViewContract {
        void openSupport();

        void reportError(String message);

        void dismissProgressDialog();
    }

    interface TokenActivationView extends ActivationView {
    }

    interface ModeView extends ViewContract {
        void closeView(); // view: setupTipList

        void resetProgress(int count); // view: onTipSelected

        void updateProgress(int maximum); // view: onTipClicked
    }

    interface ConfirmOverrideContract extends DismissibleView {
        void openLink(String summary); // view: showTokenName
    }

    /**
     * WelcomeView and ManualActivationView inherit openSupport, reportError and
     * dismissProgressDialog from ActivationView.
     */
    interface WelcomeView extends ActivationView {
        void onRecognitionResult(String greeting); // view: setVersion

        void openManualActivation(); // view: openTerms

        void openThirdPartyBackup(); // view: openPermissionRequest

        void openAbout(); // view: openPrivacy

        void openTips(); // view: openTipsList

        void openHelp();

        void initViews(); // presenter: showProgress (MainMenuPresenter's first call)
    }

    interface ManualActivationView extends ActivationView {
        void showKeyError(String serial); // view: showSeedError

        void setCroppedImage(Uri uri); // view: showTokenImage

        void finishWithResult(int step); // presenter: setResult (Activity's would not close)

        void initView(); // view: initViews

        void startCrop(Uri uri); // view: cropImage

        void clearKeyError(); // view: hideSeedError

        void clearNameError(); // view: hideNameError

        void showNameError(String code);

    }

    interface ThirdPartyMigrateView extends ViewContract {
        void showQrCode(Bitmap bitmap, String token);

        /**
         * Re-declares ViewContract.showMessage without changing its signature (presenter: showError).
         */
        @Override
        void showMessage(String message);

        View getCaptureView(); // view: getSaveContentView

        void showQrCodeWithEmail(Bitmap image, String token, String email); // view: showTokenDetails

        void onTokenImageSaved(); // view: showSaveSuccess
    }

    /**
     * ActivateBiometricsFragment's setBiometricSwitchChecked is setBiometricChecked and its
     * setBiometricsActivated is onBiometricToggled.
     */
    interface BiometricSettingsView extends ValidationContract {
        void showTokens(List<AccountConfig> accounts);

        void setBiometricChecked(boolean value);

        void setChangePinVisible(boolean value);

        void openChangePin(final TokenEventListener listener);

        void setScreenshotChecked(boolean value);

        void setScreenshotAllowed(boolean value);

        void close();

        void setBiometricSectionVisible(boolean visible);

        void openValidatePin(int index, final TokenEventListener listener);

        void openBiometricsSetup();

        void setBiometricInfo(String token);

        void setupTokenList();

        void onBiometricToggled(boolean flag);
    }

    interface ScannerContract extends ViewContract {
        void onScanFailed(); // view: finishWithCancel

        /**
         * Callers must handle the IOException.
         */
        void setDetector(Detector detector) throws IOException;

        void close();

        void onScanResult(int requestCode, String result, boolean success); // view: returnResult
    }

    interface CameraView extends ScannerContract {
    }

    /**
     * ValidatePinFragment: onPinCancelled is showDisableBiometricsTexts, onPinReset is
     * showPinValidationTexts.
     */
    interface DisablePinContract extends DismissibleView {
        void clearPinError();

        void onPinCancelled();

        void onPinReset();

        void showPinError(String text);
    }

    /**
     * MainActivity's view names: updateTitle and showBanner are loadTokens and
     * refreshVisibleTokens (the list restarts and relocks on resume).
     */
    interface TokenManageView extends ValidationContract {
        void showProgress(); // view: showQrProgress

        void showLoading(); // view: showSynchronizingProgress

        void showDeleteProgress(); // view: showDeletingProgress

        void showProgressDialog(int stringRes);

        void dismissProgressDialog();

        void initView(); // view: initViews

        /**
         * Takes the managed tokens and the third-party tokens as two separate lists.
         */
        void showTokens(List<AccountConfig> activeList, List<AccountConfig> backupAvailable); // view: updateTokenLists

        void updateTitle(); // view: loadTokens

        void displayPresentable(Presentable presentable); // view: handleWelcome

        void showBanner(); // view: refreshVisibleTokens

        void refreshStatus(); // view: refreshBadge

        void refreshTokenList(); // view: refreshAdapter

        Application getApplication();

        void onItemRangeChanged(int childPosition, int count, String tokenId);

        void pause(); // view: stopTokenLoading

        void showSecurityScreen(); // view: openSecurity

        void openDeviceInformation(); // view: openDeviceInfo

        void openTips();

        void openBackup();

        void openManualActivation();

        void openAbout();

        void openHelp();

        void showTrustDialog(boolean managedOnly, Runnable onDismiss); // view: showMigrateTokensAnimation
    }

    interface TokenListView extends TokenManageView, TokenActivationView {
    }

    /**
     * BaseValidationPresenter's calls: showPinEntry is clearKeepScreenOn, showPinSetup is
     * keepScreenOn, requestPermission is showRegisterPin, showRequest is showValidatePin,
     * showDetails is showValidatePuk.
     */
    interface ValidationContract extends ViewContract {
        /**
         * Token callbacks pass the request code together with the config and a listener, so the
         * dialog can report back.
         */
        void showDisablePin(int requestCode, final AccountConfig config, final TokenEventListener listener);

        void keepScreenOn();

        void showRegisterPin(int requestCode, AccountConfig config, final TokenEventListener listener);

        void clearKeepScreenOn();

        void showValidatePin(int requestCode, AccountConfig config, final TokenEventListener listener);

        void showValidatePuk(int requestCode, AccountConfig config, final TokenEventListener listener);

        void showExceededAttempts(int requestCode, AccountConfig config, final TokenEventListener listener, ChangeType type);
    }

    interface LockView extends ValidationContract {
    }

    interface ExceededAttemptsContract extends DismissibleView {
        void setEnterPukVisibility(int visibility);

        void showAttemptsText(String title, String description);

        void setProgress(int progress);
    }

    /**
     * ChangePinContract, ChangePassContract and EnablePinView each declare clearPinFields,
     * showLengthError, showPinError and showValid, but share no common supertype for them.
     */
    interface ChangePinContract extends DismissibleView {
        void clearPinFields(); // view: clearNewPinError

        void showLengthError(String message); // view: showNewPinError

        void showPinError(String message); // view: showConfirmError

        void showValid(); // view: clearConfirmError

        void showCurrentPinValid(); // view: clearCurrentPinError

        void showCurrentPinError(final String token);

        void openChangePass(AccountConfig account, final TokenEventListener listener, ChangeType type); // view: onPinReady


    }

    interface ChangePassContract extends DismissibleView {
        void showConfirmation(); // view: plays the fast animation (onBackPressed)

        void showBiometricHint(); // view: showFingerprint

        void clearPinFields(); // view: clearNewPinError

        void showLengthError(String message); // view: showNewPinError

        void hideBiometricHint(); // view: showForm

        void showPinError(String message); // view: showConfirmError

        void showValid(); // view: clearConfirmError

        void resetFields(); // view: stopFingerprint

        void openChangePass(AccountConfig account, final TokenEventListener listener, ChangeType type); // view: onPinReady
    }

    /**
     * PukValidationPresenter's showNotice is the shared showSnackbar.
     */
    interface PukValidationContract extends DismissibleView {
        void enableSubmit(); // view: clearPukError

        void hideProgress(); // view: clearPukInput
    }

    Context getContext();

    Activity getActivity();

    /**
     * The hosting activity: the activity itself, or a fragment's getActivity().
     */
    Activity getHostActivity();

    void showSnackbar(String message); // fragments: showNotice

    /**
     * A message dialog (BaseActivity: showToast; presenters' showToast calls are this).
     */
    void showMessage(String message);

    void showDialogWithAction(String title, View.OnClickListener listener); // BaseActivity: showActionDialog

    void showDialogFragment(DialogFragment fragment); // fragments: attachFragment

    void showError(String prompt, View.OnClickListener listener); // BaseActivity: showErrorDialog; fragments: showInfo

    /**
     * A snackbar with one action (Presentable, BaseActivationPresenter's showErrorSnackbar); the action
     * may call SnackbarHelper.dismiss().
     */
    void showActionSnackbar(String message, View.OnClickListener listener);

    io.realm.Realm getRealm(); // presenters' getStorage() is this

    /**
     * Base for views the presenter can close through dismiss().
     */
    interface DismissibleView extends ViewContract {
        void dismiss();
    }
}
