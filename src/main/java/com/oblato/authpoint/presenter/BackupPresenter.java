/*
 * Runs the backup screen: Google sign-in through driveClient, backups to and restores from Drive,
 * and the matching view updates. Calls come in through onConfirmRequest, which shows a confirm
 * dialog for action 102 (backup) or 103 (restore), through onPositionChanged, which runs the
 * chosen action, through setBackupEnabled, and through onActivityResult. onActivityResult maps the
 * request codes back to actions: 5001 sign-in, 5002 backup, 5003 restore, 5004 auto backup. The
 * signed-in label, the sync flag and the stored backup size and time live in backupPreferences.
 * The last backup error lives in the PushNotificationRegistry entry R.id.action_token_backup,
 * which showBackupStatus reads. During a restore, tokens whose device id already exists locally go
 * through OverrideCheckSingle dialogs, one at a time, before onRestoreSuccess.
 */
package com.oblato.authpoint.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.format.Formatter;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.oblato.authpoint.R;
import com.oblato.authpoint.WASApplication;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.adapter.OnPositionChangeListener;
import com.oblato.authpoint.infrastructure.ApiClient;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.model.ErrorCategory;
import com.oblato.authpoint.model.error.ErrorCodeException;
import com.oblato.authpoint.service.AccountTokenStore;
import com.oblato.authpoint.service.ActivationManager;
import com.oblato.authpoint.service.DeviceBackupManager;
import com.oblato.authpoint.service.DeviceStore;
import com.oblato.authpoint.service.ErrorReporter;
import com.oblato.authpoint.service.GoogleDriveBackup;
import com.oblato.authpoint.service.PushNotificationRegistry;
import com.oblato.authpoint.util.AppUtils;
import com.oblato.authpoint.util.Constants;
import com.oblato.authpoint.view.fragment.ConfirmBackupRestoreFragment;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Class that aggregates all functionality for backup background tasks
 */
public class BackupPresenter implements BackupController, OnPositionChangeListener {

    /**
     * View which attached to this view controller
     */
    ViewContract.BackupView view;

    /**
     * Device info store
     */
    DeviceStore accountRepository;

    /**
     * Connectivity check
     */
    private ApiClient googleServices;

    /**
     * Google Drive client and settings
     */
    private GoogleDriveBackup driveClient;

    /**
     * Backup settings store
     */
    private DeviceBackupManager backupPreferences;

    /**
     * Mode passed in by the creator; only the value 100 is checked, in onRestoreSuccess, where it
     * records a successful restore in ActivationManager.
     */
    private int mode;

    /**
     * Stores the backup's config under the id of the local entry it matched, which replaces that
     * entry; OverrideConfirmCallback.onConfirm calls this after the user accepts. A storage
     * failure goes to handleError as a restore error with retry code 5003, so a recoverable auth
     * failure would rerun the restore through onActivityResult.
     */
    final void overwriteBackup(AccountConfig anotherDevice, AccountConfig accountConfig) {
        OnFailureListener failureListener = e -> handleError(e, ErrorCategory.RESTORE, 5003);
        try {
            accountRepository.putDevice(anotherDevice.getDeviceId(), accountConfig);
        } catch (Exception e) {
            failureListener.onFailure(e);
        }
    }

    /**
     * Constructor for an object controller
     *
     * @param view View to control
     */
    public BackupPresenter(ViewContract.BackupView view, int mode) {
        // Every store and the Drive client are built from the view's realm and context, so the
        // view must already supply both when the presenter is constructed.
        this.view = view;
        this.backupPreferences = new DeviceBackupManager(view.getRealm());
        this.accountRepository = new AccountTokenStore(view.getRealm());

        this.googleServices = new ApiClient(view.getContext());
        this.driveClient = new GoogleDriveBackup(view.getRealm(), view.getContext());
        this.mode = mode;
    }

    /**
     * Returns a cold Observable: nothing happens until it is subscribed, and then it shows the
     * override dialog for this device.
     */
    private Observable<AccountConfig> createOverrideCheck(AccountConfig device, OnFailureListener failureListener) {
        return new OverrideCheckSingle(this, device, failureListener);
    }

    /**
     * Signs in silently, then shows the confirm dialog for actionId. An ApiException is mapped to
     * a ConnectException for NETWORK_ERROR, to code "701" for SIGN_IN_REQUIRED, or to "702"
     * otherwise, always with retry code 5001. Any other exception is kept, and its retry code
     * follows the category: an IOException during BACKUP becomes handleError(e, BACKUP, 5002),
     * during RESTORE 5003. Offline, the caller's retryCode is used with a ConnectException.
     */
    private void signInAndRetry(int actionId, ErrorCategory category, int retryCode) {
        if (googleServices.isOnline()) {
            OnSuccessListener<GoogleSignInAccount> signInListener = googleSignInAccount -> {
                // The Drive service must be initialised with the fresh account before the dialog
                // can start a backup or restore through driveClient.
                driveClient.initDriveService(googleSignInAccount, view.getContext());
                ConfirmBackupRestoreFragment f = new ConfirmBackupRestoreFragment();
                f.init(actionId, this);
                view.showDialogFragment(f);
            };
            OnFailureListener failureListener = v -> {
                Exception error;
                int code = 5001;
                if (v instanceof ApiException) {
                    ApiException e = (ApiException) v;
                    if (e.getStatusCode() == CommonStatusCodes.NETWORK_ERROR) {
                        error = new ConnectException();
                    } else if (e.getStatusCode() == CommonStatusCodes.SIGN_IN_REQUIRED) {
                        error = new ErrorCodeException("701");
                    } else {
                        error = new ErrorCodeException("702");
                    }
                } else {
                    error = v;
                    if (category == ErrorCategory.BACKUP) {
                        code = 5002;
                    } else if (category == ErrorCategory.RESTORE) {
                        code = 5003;
                    }
                }
                handleError(error, category, code);
            };
            driveClient.createSignInClient().silentSignIn()
                    .addOnSuccessListener(signInListener)
                    .addOnFailureListener(failureListener);

        } else {
            handleError(new ConnectException(), category, retryCode);
        }
    }

    /**
     * Reached only after every conflicting token has been resolved by restoreBackups.
     */
    private void onRestoreSuccess() {
        view.dismissProgress();
        view.showSnackbar(view.getContext().getString(R.string.restore_success));

        // The opener (request 2003) learns of the restore through RESULT_OK.
        view.getHostActivity().setResult(android.app.Activity.RESULT_OK);
        // The enabled view is shown again only when auto backup is on; otherwise the screen is
        // left as it is.
        if (mode == 100) {
            ActivationManager.setActivationStatus(ActivationManager.ActivationStatus.ACTIVATION_STATUS_BACKUP_RESTORE_WITH_SUCCESS);
        }
        if (isAutoBackupEnabled()) {
            view.showEnabledView();
        }
    }

    /**
     * Needs both texts; if either stored value is zero or negative its getter returns null and the
     * screen shows the no-backup state instead.
     */
    private void updateBackupInfo() {
        if (getTotalSizeText() != null && getLastBackupText() != null) {
            view.showBackupInfo(getLastBackupText(), getTotalSizeText());
        } else {
            view.showNoBackup();
        }
    }

    /**
     * Only a UserRecoverableAuthIOException that carries a resolution intent launches that intent,
     * using retryCode as the request code, so that onActivityResult can rerun sign-in, backup,
     * restore or auto backup once the user consents. Every other error is logged and shown as text
     * for its category.
     */
    private void handleError(Exception e, ErrorCategory category, int retryCode) {
        view.dismissProgress();
        if (e instanceof UserRecoverableAuthIOException) {
            UserRecoverableAuthIOException e2 = (UserRecoverableAuthIOException) e;
            if (e2.getIntent() != null) {
                view.getHostActivity().startActivityForResult(e2.getIntent(), retryCode);
            } else {
                ErrorReporter.logException(e);
                showError(ErrorReporter.describeError(view.getContext(), category, e));
            }
        } else {
            ErrorReporter.logException(e);
            showError(ErrorReporter.describeError(view.getContext(), category, e));
        }
    }

    /**
     * A null or empty description shows no message, but the progress is still dismissed.
     */
    private void showError(String error) {
        view.dismissProgress();
        if (error != null && !error.isEmpty()) {
            view.showMessage(error);
        }
    }

    /**
     * Finishes the sign-in started by launchSignIn after onActivityResult gets request 5001. On
     * failure, or when offline, the backup state on screen is cleared.
     */
    private void handleSignInResult(Intent data) {

        OnFailureListener failureListener = e -> {
            handleError(e, ErrorCategory.BACKUP, 5001);
            view.clearBackupState();
        };

        if (googleServices.isOnline()) {
            OnSuccessListener<GoogleSignInAccount> successListener = googleSignInAccount -> {
                // If a label is already stored and differs from the new account's email, sync is
                // turned off and reset before the new email is saved. A first sign-in, with a null
                // label, just saves the email.
                String deviceLabel = backupPreferences.getDeviceLabel();
                if (deviceLabel != null && !backupPreferences.getDeviceLabel().equals(googleSignInAccount.getEmail())) { // signed in with another google account
                    backupPreferences.setDeviceLabel(googleSignInAccount.getEmail());
                    backupPreferences.setSyncEnabled(false);
                    backupPreferences.resetSync();
                } else {
                    backupPreferences.setDeviceLabel(googleSignInAccount.getEmail());
                }
                // The switch shows isBackupEnabled only while auto backup is on and false
                // otherwise; refreshState and refreshMenu use the same rule.
                view.showAccount(backupPreferences.getDeviceLabel(), isAutoBackupEnabled() ? isBackupEnabled() : false);
                if (isAutoBackupEnabled()) {
                    view.showEnabledView();
                } else {
                    view.showDisabledView();
                }
                updateBackupInfo();
                driveClient.initDriveService(googleSignInAccount, view.getContext());
            };

            GoogleSignIn.getSignedInAccountFromIntent(data)
                    .addOnSuccessListener(successListener)
                    .addOnFailureListener(failureListener);
        } else {
            failureListener.onFailure(new ConnectException());
        }
    }

    /**
     * A null or empty list completes at once. Otherwise concat subscribes to each override check
     * only after the previous one completes, so the dialogs appear one after another. The checks
     * emit no items, so onNext has nothing to do, and completion of the whole chain means every
     * dialog was answered.
     */
    private void restoreBackups(List<AccountConfig> devices, ErrorRetryCallbacks callbacks) {

        if (devices != null && devices.size() > 0) {
            Observable.concat(Observable.fromArray(devices.toArray(new AccountConfig[devices.size()]))
                    .map(device -> createOverrideCheck(device, e -> callbacks.onError(new Exception(e), ErrorCategory.RESTORE, 5003))))
                    .subscribe(new Observer<AccountConfig>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(AccountConfig s) {
                        }

                        @Override
                        public void onError(Throwable e) {
                            callbacks.onError(new Exception(e), ErrorCategory.RESTORE, 5003);
                        }

                        @Override
                        public void onComplete() {
                            callbacks.onComplete();
                        }
                    });
        } else {
            callbacks.onComplete();
        }
    }

    /**
     * The sign-in result comes back through onActivityResult with request code 5001. Offline, the
     * failure path shows the error and clears and unloads the backup view.
     */
    public void launchSignIn(Activity hostActivity) {

        OnFailureListener failureListener = e -> {
            handleError(e, ErrorCategory.BACKUP, 5001);
            view.clearBackupState();
            view.hideLoading();
        };

        if (googleServices.isOnline()) {
            hostActivity.startActivityForResult(driveClient.createSignInClient().getSignInIntent(), 5001);
        } else {
            failureListener.onFailure(new ConnectException());
        }
    }

    /**
     * Backup (102) is offered only while auto backup is on, restore (103) always, and any other
     * code is ignored. If Drive is not ready, signInAndRetry shows the same dialog after a silent
     * sign-in. The dialog gets this presenter as its listener.
     */
    @Override
    public void onConfirmRequest(int actionCode) {
        if ((actionCode == 102 && isAutoBackupEnabled()) || actionCode == 103) {
            if (!driveClient.isDriveReady()) {
                signInAndRetry(actionCode, (actionCode == 102) ? ErrorCategory.BACKUP : ErrorCategory.RESTORE, (actionCode == 102) ? 5002 : 5003);
            } else {
                ConfirmBackupRestoreFragment f = new ConfirmBackupRestoreFragment();
                f.init(actionCode, this);
                view.showDialogFragment(f);
            }
        }
    }

    /**
     * Loading is hidden for every result, including request codes not handled below.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        view.hideLoading();

        switch (requestCode) {
            case 5002:
                // 5002 and 5003 arrive after a consent screen opened by handleError; on RESULT_OK
                // the interrupted backup or restore runs again.
                if (resultCode == Activity.RESULT_OK) {
                    onPositionChanged(102);
                }
                break;

            case 5003:
                if (resultCode == Activity.RESULT_OK) {
                    onPositionChanged(103);
                }
                break;

            case 5001:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    handleSignInResult(data);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    driveClient.setSignInClient(null);
                    view.clearBackupState();
                }
                break;
            case 5004:
                // 5004 comes from setBackupEnabled's consent request: approval retries enabling,
                // while cancelling switches sync off and updates the menu toggle.
                if (resultCode == Activity.RESULT_OK) {
                    setBackupEnabled(true);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    setBackupEnabled(false);
                    refreshMenu();
                }
                break;
        }

    }

    @Override
    public void refreshState() {

        // A stored label means an account is signed in.
        String oldDeviceLabel = backupPreferences.getDeviceLabel();

        if (oldDeviceLabel != null) {
            view.hideLoading();
            view.showAccount(oldDeviceLabel, isAutoBackupEnabled() ? isBackupEnabled() : false);
            if (isAutoBackupEnabled()) {
                view.showEnabledView();
            } else {
                view.showDisabledView();
            }
            updateBackupInfo();
        } else {
            view.hideLoading();
            view.clearBackupState();
            view.showDisabledView();
        }
    }

    @Override
    public void signOut(Activity hostActivity) {

        // Three cases: with an existing sign-in client the sign-out runs at once, passing a null
        // account the listener never reads. With no client and no stored label, sign-in starts
        // instead. Otherwise a silent sign-in first creates the client and then signs out. Signing
        // out clears the label, the sync state and the stored backup error.
        if (googleServices.isOnline()) {
            OnSuccessListener<GoogleSignInAccount> successListener = googleSignInAccount -> {
                driveClient.getSignInClient().signOut();
                PushNotificationRegistry.getInstance().setCount(R.id.action_token_backup, 0);
                PushNotificationRegistry.getInstance().clearEntry(R.id.action_token_backup);
                backupPreferences.setDeviceLabel(null);
                backupPreferences.setSyncEnabled(false);
                backupPreferences.resetSync();
                driveClient.setSignInClient(null);
                view.clearBackupState();
                view.resetScreen();
            };

            OnFailureListener failureListener = e -> handleError(e, ErrorCategory.BACKUP, 5001);

            if (driveClient.getSignInClient() != null) {
                successListener.onSuccess(null);
            } else if (backupPreferences.getDeviceLabel() == null) {
                launchSignIn(hostActivity);
            } else {
                driveClient.createSignInClient().silentSignIn()
                        .addOnSuccessListener(successListener)
                        .addOnFailureListener(failureListener);
            }
        } else {
            handleError(new ConnectException(), ErrorCategory.BACKUP, 5001);
        }
    }

    @Override
    public void showBackupStatus() {
        // The stored message is an error code string; it is turned into text for the BACKUP
        // category.
        if (PushNotificationRegistry.getInstance().getMessage(R.id.action_token_backup) != null) {
            String appError = new ErrorCodeException(PushNotificationRegistry.getInstance().getMessage(R.id.action_token_backup)).describe(view.getContext(), ErrorCategory.BACKUP);
            view.showErrorMessage(appError);
        }
    }

    @Override
    public void setBackupEnabled(boolean enabled) {

        // The flag is stored first and then read back through isBackupEnabled, so the branch
        // follows the stored state, not the argument.
        backupPreferences.setSyncEnabled(enabled);

        if (isBackupEnabled()) {
            // A backup runs only when the stored value that getTotalSizeText shows as a size is 0,
            // or when backupPreferences reports that a refresh is needed; otherwise enabling only
            // saves the flag.
            if (backupPreferences.getStartTime() == 0 || backupPreferences.isRefreshNeeded()) {
                ErrorCallback backupResultCallbacks2 = new ErrorCallback() {

                    @Override
                    public void onError(Exception exception, ErrorCategory source, int actionCode) {
                        // A recoverable auth error opens the consent screen with request 5004, so
                        // the result comes back to onActivityResult. Any other error stores count
                        // 1 and code "704" in the registry, where showBackupStatus can show it
                        // again later.
                        if (exception instanceof UserRecoverableAuthIOException) {
                            UserRecoverableAuthIOException e2 = (UserRecoverableAuthIOException) exception;
                            if (e2.getIntent() != null) {
                                view.getHostActivity().startActivityForResult(e2.getIntent(), 5004);
                            }
                        } else {
                            PushNotificationRegistry.getInstance().setCount(R.id.action_token_backup, 1);
                            PushNotificationRegistry.getInstance().setMessage(R.id.action_token_backup, "704", true);
                            String appError = new ErrorCodeException(PushNotificationRegistry.getInstance().getMessage(R.id.action_token_backup)).describe(view.getContext(), source);
                            view.showErrorMessage(appError);
                        }
                    }

                    @Override
                    public void onTimeout(long timeout) {
                        // The value passed to onTimeout is saved with setCheckTime, and the backup
                        // info on screen is refreshed.
                        backupPreferences.setCheckTime(timeout);
                        updateBackupInfo();
                    }
                };

                OnSuccessListener<GoogleSignInAccount> successListener = googleSignInAccount -> {
                    driveClient.initDriveService(googleSignInAccount, view.getContext());
                    driveClient.backup(backupResultCallbacks2);
                };

                OnFailureListener failureListener = v -> {
                    PushNotificationRegistry.getInstance().setCount(R.id.action_token_backup, 1);
                    PushNotificationRegistry.getInstance().setMessage(R.id.action_token_backup, "704", true);
                    String appError = new ErrorCodeException(PushNotificationRegistry.getInstance().getMessage(R.id.action_token_backup)).describe(view.getContext(), ErrorCategory.BACKUP);
                    view.showErrorMessage(appError);
                };
                // Without a ready Drive service a silent sign-in comes first, and the backup
                // starts from its success listener.
                if (!driveClient.isDriveReady()) {
                    driveClient.createSignInClient().silentSignIn()
                            .addOnSuccessListener(successListener)
                            .addOnFailureListener(failureListener);
                } else {
                    driveClient.backup(backupResultCallbacks2);
                }
            }
        } else {
            // Turning sync off clears any stored backup error.
            PushNotificationRegistry.getInstance().setCount(R.id.action_token_backup, 0);
            PushNotificationRegistry.getInstance().clearEntry(R.id.action_token_backup);
            view.resetScreen();
        }
    }

    @Override
    public void resumeRestore() {
        // Picks up conflicting tokens that onPositionChanged left in the host intent. The extra is
        // removed before the restore starts, so a later call does not show the same override
        // dialogs again.
        if (view.getHostActivity().getIntent() != null && view.getHostActivity().getIntent().hasExtra(Constants.TOKENS_CONFLICTEDS)) {
            List<AccountConfig> devices = new ArrayList<>(view.getHostActivity().getIntent().getParcelableArrayListExtra(Constants.TOKENS_CONFLICTEDS));
            view.getHostActivity().getIntent().removeExtra(Constants.TOKENS_CONFLICTEDS);
            restoreBackups(devices, new ErrorRetryCallbacks() {
                @Override
                public void onError(Exception e, ErrorCategory source, int retryCode) {
                    handleError(e, ErrorCategory.RESTORE, 5003);
                }

                @Override
                public void onComplete() {
                    (BackupPresenter.this).onRestoreSuccess();
                }
            });
        }
    }

    @Override
    public void refreshMenu() {
        view.setBackupChecked(isAutoBackupEnabled() ? isBackupEnabled() : false);
    }

    /**
     * Reads backupPreferences.isLocked, which is the state that the switch and the backup
     * conditions use.
     */
    public boolean isBackupEnabled() {
        return backupPreferences.isLocked();
    }

    /**
     * The value from getStartTime is read as a byte count and formatted with Android's file-size
     * Formatter after the localised label; zero or negative gives null.
     */
    public String getTotalSizeText() {
        long totalSize =  backupPreferences.getStartTime();
        if (totalSize <= 0) {
            return null;
        }
        return AppUtils.getString2(R.string.total_size) + Constants.SPACE_UTF_8 + Formatter.formatFileSize(view.getContext(), totalSize);
    }

    public String getLastBackupText() {
        // getFirstLaunchTime is read as epoch milliseconds and formatted as a date and time after
        // the localised label; zero or negative gives null.
        long startTime = backupPreferences.getFirstLaunchTime();
        if (startTime <= 0) {
            return null;
        }
        return AppUtils.getString2(R.string.last_successful_backup) + Constants.SPACE_UTF_8
                + AppUtils.formatDateTime(view.getContext(), startTime, 3, 3, TimeUnit.MILLISECONDS);
    }

    /**
     * Auto backup counts as on when backupPreferences.hasDevices returns true.
     */
    public boolean isAutoBackupEnabled() {
        return backupPreferences.hasDevices();
    }

    @Override
    public void onPositionChanged(int commandActionOrPosition) {
        // 102 runs a backup; any other value runs a restore.
        if (commandActionOrPosition == 102) {
            ErrorCallback backupResultCallbacks2 = new ErrorCallback() {

                @Override
                public void onError(Exception exception, ErrorCategory source, int actionCode) {
                    handleError(exception, source, actionCode);
                }

                @Override
                public void onTimeout(long timeout) {
                    backupPreferences.setCheckTime(timeout);
                    view.dismissProgress();
                    view.showSnackbar(view.getContext().getString(R.string.backup_success));
                    view.showBackupInfo(getLastBackupText(), getTotalSizeText());
                }
            };
            // The stored backup error is cleared and the screen reset before a manual backup
            // starts, so the old error does not show during the new backup.
            PushNotificationRegistry.getInstance().setCount(R.id.action_token_backup, 0);
            PushNotificationRegistry.getInstance().clearEntry(R.id.action_token_backup);
            view.resetScreen();
            view.showProgress(view.getContext().getString(R.string.creating_backup));
            driveClient.backup(backupResultCallbacks2);
        } else {
            TokenLoadCallbacks callbacks = new TokenLoadCallbacks() {

                @Override
                public void onError(Exception exception, ErrorCategory source, int actionCode) {
                    handleError(exception, source, actionCode);
                }

                @Override
                public void onTokensLoaded(List<AccountConfig> accountConfigs) {
                    // Each downloaded token with no local entry for its device id is stored
                    // encrypted at once, and each token that matches one is kept for an override
                    // dialog. For example, with three tokens of which one exists locally, two are
                    // stored and one dialog follows. A failure on one token reports "707", and the
                    // loop moves on to the next. If every token was new, the list is empty and
                    // restoreBackups reports success at once.
                    if (accountConfigs != null && !accountConfigs.isEmpty()) {
                        List<AccountConfig> devices = new ArrayList();
                        for (AccountConfig device : accountConfigs) {
                            try {
                                AccountConfig existingDevice = accountRepository.getDevice(device.getDeviceId());
                                if (existingDevice == null) {
                                    accountRepository.storeEncrypted(
                                            device.getAccountName(),
                                            view.getHostActivity().getApplicationContext(),
                                            device.getSecret(),
                                            device.getServerUrl(),
                                            device.getDomain(),
                                            device.isBiometricEnabled());
                                } else {
                                    devices.add(device);
                                }
                            } catch (Exception e) {
                                onError(new ErrorCodeException("707"), ErrorCategory.RESTORE, 5003);
                            }
                        }
                        // Depending on WASApplication.f, the conflicts are resolved now, or they
                        // are stored in the host intent for resumeRestore.
                        if (WASApplication.f) {
                            restoreBackups(devices, new ErrorRetryCallbacks() {
                                @Override
                                public void onError(Exception e, ErrorCategory source, int actionCode) {
                                    handleError(e, ErrorCategory.RESTORE, 5003);
                                }

                                @Override
                                public void onComplete() {
                                    (BackupPresenter.this).onRestoreSuccess();
                                }
                            });
                        } else {
                            view.getHostActivity().getIntent().putExtra(Constants.TOKENS_CONFLICTEDS, new ArrayList<>(devices));
                        }
                    } else {
                        // A null or empty download is reported as code "700" with retry code 5001.
                        onError(new ErrorCodeException("700"),
                                ErrorCategory.RESTORE, 5001);
                    }
                }
            };
            view.showProgress(view.getContext().getString(R.string.restoring_backup));
            driveClient.restore(callbacks);
        }
    }
}
