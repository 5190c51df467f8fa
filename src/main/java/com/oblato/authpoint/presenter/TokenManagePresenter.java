/*
 * Runs the token list screen. It loads native and third-party tokens from the inherited
 * deviceStore, shows them in the view, and reloads them after menu actions, dialog results and
 * list changes. onIntentReceived does the first setup: view, token lists, background backup, badge
 * observer and the opening prompts. onResume refreshes the screen and, once the application is
 * initialized and tokens exist, checks stored or pending push requests, syncs remote config and
 * refreshes push registration. Activation results from the inner BaseActivationPresenter come back
 * through the listener callbacks, and guarded actions resume in onValidationResult.
 */
package com.oblato.authpoint.presenter;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import app.config.ErrorType;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.oblato.authpoint.R;
import com.oblato.authpoint.WASApplication;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.infrastructure.realm.TokenListListener;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.model.ErrorCategory;
import com.oblato.authpoint.model.FlowableSchedulerTransformer;
import com.oblato.authpoint.model.NotificationType;
import com.oblato.authpoint.model.Presentable;
import com.oblato.authpoint.model.PushMessage;
import com.oblato.authpoint.model.error.ErrorCodeException;
import com.oblato.authpoint.model.error.ApiException;
import com.oblato.authpoint.service.DeviceBackupManager;
import com.oblato.authpoint.service.DeviceSync;
import com.oblato.authpoint.service.DeviceSyncListener;
import com.oblato.authpoint.service.ErrorReporter;
import com.oblato.authpoint.service.GoogleDriveBackup;
import com.oblato.authpoint.service.ItemSyncer;
import com.oblato.authpoint.service.Messages;
import com.oblato.authpoint.service.OtpSession;
import com.oblato.authpoint.service.PushNotificationRegistry;
import com.oblato.authpoint.service.PushRegistrar;
import com.oblato.authpoint.service.PushTransactionAuthenticator;
import com.oblato.authpoint.service.RemoteConfigRepository;
import com.oblato.authpoint.service.SettingsStoreImpl;
import com.oblato.authpoint.service.TokenDeleter;
import com.oblato.authpoint.service.TokenMigrator;
import com.oblato.authpoint.service.TokenRequester;
import com.oblato.authpoint.service.VerifyNotificationHandler;
import com.oblato.authpoint.util.AppUtils;
import com.oblato.authpoint.util.Constants;
import com.oblato.authpoint.util.Navigator;
import com.oblato.authpoint.util.PrefsHelper;
import com.oblato.authpoint.view.activity.BaseActivity;
import com.oblato.authpoint.view.fragment.DeleteFragment;
import com.oblato.authpoint.view.fragment.EditFragment;
import com.oblato.authpoint.view.fragment.InfoFragment;
import com.oblato.authpoint.view.fragment.MigrateAllFragment;
import com.oblato.authpoint.view.fragment.MigrateFragment;
import com.oblato.authpoint.view.fragment.ThirdPartyMigrateFragment;

import java.util.List;

/**
 * Acts as the TokenView for the activity, as a TokenListListener for the store queries, and as the
 * activation listener of its own tokenPresenter.
 */
public class TokenManagePresenter extends BaseValidationPresenter implements TokenView, TokenListListener, BaseActivationPresenter.ActivationListener {

    private ViewContract.TokenManageView view;
    private VerifyNotificationHandler verifyNotificationHandler;

    /**
     * Both lists are set only by loadTokens. migrateAllTokens, showTrustPrompt, lastToken and
     * onResume read tokens, so onIntentReceived must have loaded it first.
     */
    private List<AccountConfig> thirdPartyTokens;
    private List<AccountConfig> tokens;
    /**
     * Built from the same view cast to ViewContract.TokenActivationView, so the view must
     * implement that contract too, or the constructor throws ClassCastException.
     */
    private AuthFragmentView tokenPresenter;
    private PushTransactionAuthenticator pushManager;

    /**
     * Kept in a field so that the same instance is added in registerListener and removed in
     * unregisterListener.
     */
    private PushNotificationRegistry.ChangeObserver listener = new PushNotificationRegistry.ChangeObserver() {
        @Override
        public void onChanged() {
            //refresh statuses when the count changes
            view.refreshStatus();
        }
    };

    public TokenManagePresenter(ViewContract.TokenManageView view) {
        super(view);
        this.view = view;
        this.pushManager = PushTransactionAuthenticator.getInstance(view.getApplication().getApplicationContext());
        this.verifyNotificationHandler = VerifyNotificationHandler.getInstance(view.getApplication().getApplicationContext());
        this.tokenPresenter = new BaseActivationPresenter((ViewContract.TokenActivationView) view);
        this.tokenPresenter.setListener(this);
    }

    private void loadTokens() {
        // Passes this presenter, a TokenListListener, to both queries, then hands both lists to
        // the view together.
        tokens = deviceStore.findDevices(this);
        thirdPartyTokens = deviceStore.findByFilter(this);
        view.showTokens(tokens, thirdPartyTokens);
    }

    @Override
    public void onListEmptyChanged(boolean isEmpty) {
        refreshTokens();
    }

    private void migrateAllTokens() {
        view.showProgressDialog(R.string.migrating_all_tokens);
        DeviceSyncListener syncer = new ItemSyncer(view.getRealm(), view.getContext());
        // The count is taken before the upload, so a failure total equal to it picks the
        // all-failed text. Example: with 3 tokens, 3 failures give the all-failed message and 1
        // failure gives the partial one.
        final int count = tokens.size();
        syncer.uploadDevices(tokens, new ItemSyncer.FailureCallback() {
            @Override
            public void onFailureCount(int failures) {
                view.dismissProgressDialog();
                String message;
                if (failures == count) {
                    message = AppUtils.getStringResource(R.string.all_tokens_migration_failed_all);
                } else {
                    message = AppUtils.getStringResource(R.string.all_tokens_migration_failed);
                }
                showMessage(message);
            }

            @Override
            public void onException(java.lang.Exception error) {
                showError(error, ErrorCategory.MIGRATE);
            }

            @Override
            public void onSuccess() {
                view.dismissProgressDialog();
                String message = AppUtils.getStringResource(R.string.all_tokens_migration_success);
                showPresentable(Presentable.Factory.createHeading(message));
            }
        });

    }

    @Override
    public void migrateAll() {
        try {
            // If checkAndProceed returns false, migration starts at once. A confirmed request 1011
            // in onValidationResult reaches the same migrateAllTokens.
            if (!checkAndProceed(1011, null)) {
                migrateAllTokens();
            }
        } catch (Exception e) {
            showError(e, ErrorCategory.MIGRATE);
        }
    }

    private void showMigrateAllScreen() {
        MigrateAllFragment fragment = new MigrateAllFragment();
        // The fragment is given this presenter as its migration target.
        fragment.setMigrationTarget(this);
        view.showDialogFragment(fragment);
    }

    private void deleteTokenAndNotify(AccountConfig token) {
        deviceStore.addDevice(token);
        showPresentable(Presentable.Factory.createNote(AppUtils.getStringResource(R.string.delete_token_successful)));
    }

    private void registerListener() {
        PushNotificationRegistry.getInstance().addObserver(this.listener);
    }

    private void refreshTokens() {
        loadTokens();
        view.refreshTokenList();
    }

    private void showActivationMessage(boolean success) {

        String message = success
                ? view.getContext().getResources().getString(R.string.third_party_activation_successful)
                : view.getContext().getResources().getString(R.string.activation_successful);
        view.showSnackbar(message);
    }

    /**
     * When the store is empty, the view displays the presentable itself, even a null one.
     * Otherwise a non-null presentable binds to the view, and a null one is skipped.
     */
    private void showPresentable(Presentable presentable) {
        if (deviceStore.isEmpty()) {
            view.displayPresentable(presentable);
        } else if (presentable != null) {
            presentable.bind(this.view);
        }
    }


    /**
     * The trust dialog is shown at most once per stored preference, and only with a non-empty
     * token list; the flag is set as soon as the dialog is shown. Returns true when it is shown,
     * so the caller skips its own message and leaves the runnable to the dialog.
     */
    private boolean showTrustPrompt(boolean isAfterActivation, Runnable runnable) {
        if (!tokens.isEmpty() && !PrefsHelper.isAnimationSeen(view.getContext())) {
            view.showTrustDialog(isAfterActivation, runnable);
            PrefsHelper.setAnimationSeen(view.getContext(), true);
            return true;
        }
        return false;
    }

    private void verifySecurity() {
        try {
            // If checkAndProceed returns false, the security screen opens directly. A confirmed
            // request 1001 in onValidationResult comes back into this method.
            if (!checkAndProceed(1001, null)) {
                view.showSecurityScreen();
            }
        } catch (Exception e) {
            showError(e, ErrorCategory.TOKEN_MANAGEMENT);
        }
    }

    private void refreshPushAccounts() {
        try {
            // The registration refresh needs Play Services. Errors from the stream and from
            // setting it up are only logged, never shown to the user.
            if (AppUtils.isPlayServicesAvailable(view.getActivity())) {
                new PushRegistrar(view.getApplication(), view.getRealm())
                        .refreshRegistration()
                        .compose(new FlowableSchedulerTransformer<>())
                        .subscribe(r -> {
                        }, throwable -> ErrorReporter.logException((Exception) throwable));
            }
        } catch (Exception ex) {
            ErrorReporter.logThrowable(ex);
        }
    }

    private void handleQrCode(String data) {
        Application application = view.getApplication();
        // An offline transaction needs a WASApplication, with the view used as a BaseActivity.
        // With any other application type the scanned data is ignored.
        if (application instanceof WASApplication) {
            try {
                pushManager.startOfflineTransaction((WASApplication) application, (BaseActivity) view, data);
            } catch (Exception e) {
                showError(e, ErrorCategory.QRCODE);
            }
        }
    }

    private boolean checkStoredAuth() {
        try {
            OtpSession session = new SettingsStoreImpl(view.getRealm());
            PushMessage message = session.getSettings();
            if (message != null) {
                // A stored request expires after 60 seconds. Example: stored at time t and resumed
                // at t plus 75 s, the elapsed 75000 ms exceeds 60000, so it is dropped, its policy
                // cleared, and the server is polled quietly instead.
                long timeElapsed = System.currentTimeMillis() - message.getTimestamp();
                long expire = 60 * 1000L; // 60 seconds
                if (timeElapsed > expire) {
                    message = null;
                    session.setPolicy(null);
                }
            }

            //no auth request was stored within the last minute
            if (message == null) {
                checkPendingPush(false);
                return false;
            }

            //an auth request was stored within the last minute
            return handlePushAuth(message, false);

        } catch (Exception e) {
            showError(e, ErrorCategory.AUTHENTICATION);
        }
        return false;
    }

    private void syncPendingLogs() {
        RemoteConfigRepository repository = new RemoteConfigRepository(view.getRealm(), view.getContext());
        repository.sync(new RemoteConfigRepository.RemoteConfigCallback() {
            @Override
            public void onSuccess() {
                //do nothing
            }

            @Override
            public void onError(Throwable error) {
                ErrorReporter.logThrowable(error);
            }
        });
    }

    /**
     * Removes activation data left in the intent when the activity is recreated from a saved state
     *
     * @param intent Intent passed from another activity
     * @param savedInstanceState saved state of the activity, null on a fresh start
     */
    private void cleanExtras(Intent intent, Bundle savedInstanceState) {
        // Only runs when the activity is recreated from saved state. Removing these keys keeps
        // handleIntentExtras from passing them to tokenPresenter.restoreState again; a fresh
        // launch keeps them.
        if (savedInstanceState != null &&
                intent != null &&
                intent.getExtras() != null) {

            if (intent.getExtras().containsKey(Constants.ACTIVATION_STATE_KEY)) {
                intent.removeExtra(Constants.ACTIVATION_STATE_KEY);
            }
            if (intent.getExtras().containsKey(Constants.EXTRA_ACTIVATION_DATA)) {
                intent.removeExtra(Constants.EXTRA_ACTIVATION_DATA);
            }
        }
    }

    private void showMessage(String message) {
        // Null or empty texts are dropped, so an error whose description resolves to nothing shows
        // no presentable.
        if (message != null && !message.isEmpty()) {
            showPresentable(Presentable.Factory.createOption(message));
        }
    }

    private void startGoogleBackup() {

        DeviceBackupManager backupManager = new DeviceBackupManager(view.getRealm());

        // Equivalent to: locked, and either a refresh is needed or no start time has been recorded
        // (0). Backup also requires at least one device.
        if ((backupManager.isLocked() && backupManager.isRefreshNeeded()) || backupManager.isLocked() && backupManager.getStartTime() == 0) {
            if (backupManager.hasDevices()) {
                GoogleDriveBackup backup = new GoogleDriveBackup(view.getRealm(), view.getContext());

                // A backup failure is not shown as a dialog. Instead the backup menu item gets a
                // badge of 1 and message code "704". A timeout value goes to setCheckTime.
                ErrorCallback errorCallback = new ErrorCallback() {
                    @Override
                    public void onError(Exception exception, ErrorCategory category, int requestId) {
                        PushNotificationRegistry.getInstance().setCount(R.id.action_token_backup, 1);
                        PushNotificationRegistry.getInstance().setMessage(R.id.action_token_backup, "704", true);
                    }

                    @Override
                    public void onTimeout(long timeout) {
                        backupManager.setCheckTime(timeout);
                    }
                };

                // Silent sign-in needs no user interface. On success the Drive service is built
                // for that account before backup starts; a sign-in failure goes through the same
                // errorCallback with request id 5002.
                OnSuccessListener<GoogleSignInAccount> onSuccess = account -> {
                    backup.initDriveService(account, view.getContext());
                    backup.backup(errorCallback);
                };

                OnFailureListener onFailure = exception -> {
                    errorCallback.onError(exception, ErrorCategory.BACKUP, 5002);
                };

                backup.createSignInClient().silentSignIn()
                        .addOnSuccessListener(onSuccess)
                        .addOnFailureListener(onFailure);
            }

        }
    }

    /**
     * Returns the last token of the list, or null if there is none
     */
    private AccountConfig lastToken() {
        if (tokens == null || tokens.isEmpty()) {
            return null;
        }
        return tokens.get(tokens.size() - 1);
    }

    private boolean handleIntentExtras(Intent intent) {
        if (intent == null) {
            return false;
        }
        Bundle extras = intent.getExtras();
        boolean showWasPopUp = false;
        if (extras != null) {
            showExtraMessage(extras);
            // Because of the short-circuit, when restoreState returns true the toast extra is
            // neither read nor removed.
            if (this.tokenPresenter.restoreState(extras) || this.handleTokenExtra(extras)) {
                showWasPopUp = true;
            }
        }

        return showWasPopUp;
    }

    private void showExtraMessage(Bundle extras) {
        if (extras.containsKey(Constants.EXTRA_MESSAGE_CODE)) {
            int needAttention = extras.getInt(Constants.EXTRA_MESSAGE_CODE);
            String message = Messages.getMessage(view.getContext(), needAttention);
            view.showSnackbar(message);
        }
    }

    private boolean handleTokenExtra(Bundle extras) {
        String extraMessage = extras.getString(Constants.EXTRA_TOAST_MESSAGE);
        // The toast extra is removed before it is shown, so a later call with the same bundle does
        // not repeat it.
        extras.remove(Constants.EXTRA_TOAST_MESSAGE);
        if (extraMessage != null && !extraMessage.isEmpty()) {
            view.showMessage(extraMessage);
            return true;
        }
        return false;
    }

    @Override
    public void editToken(AccountConfig config) {
        EditFragment fragment = new EditFragment();
        fragment.setToken(config);
        view.showDialogFragment(fragment);
    }

    @Override
    public void showError(Exception e, ErrorCategory category) {
        // Error paths in this class end here: the progress dialog is dismissed, the exception
        // logged, and its described text shown through showMessage.
        view.dismissProgressDialog();
        ErrorReporter.logException(e);
        showMessage(ErrorReporter.describeError(view.getContext(), category, e));
    }

    @Override
    public void onActivationFailed() {
        view.dismissProgressDialog();
    }

    @Override
    public void onBackupRestored() {
    }

    @Override
    public void onValidationResult(int requestCode, AccountConfig account, boolean isConfirmed) {
        // Unconfirmed results do nothing. Codes 1011 and 1001 resume migrateAllTokens and
        // verifySecurity. Any other confirmed code, such as 1002 from verifyToken, only reloads
        // the list.
        if (isConfirmed) {
            switch (requestCode) {
                case 1011:
                    this.migrateAllTokens();
                    break;

                case 1001:
                    verifySecurity();
                    break;

                default:
                    refreshTokens();
            }
        }
    }

    @Override
    public void onItemRemoved(int requestCode, int result, String tag) {
        refreshTokens();
    }

    @Override
    public void onItemRangeChanged(int requestCode, int result, String tag) {
        loadTokens();
        // The list is reloaded for every tag, but only the two section tags are forwarded to the
        // view; a null tag throws NullPointerException.
        if (tag.equals(Constants.TAG_SECTION_THIRD_PARTY) || tag.equals(Constants.TAG_SECTION_NATIVE)) {
            view.onItemRangeChanged(requestCode, result, tag);
        }
    }

    @Override
    public void onRequestResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK and the camera's 100 (no detector: scan again with ZXing) are
        // ignored. Code 4001 without data, and every other code, go to the activation presenter.
        if (resultCode == Activity.RESULT_OK || resultCode == 100) {
            if (requestCode == 4001 && data != null) {
                // The default of -1000 means a missing action extra matches neither case, and
                // nothing happens.
                int qraction = data.getIntExtra(Constants.TRANSACTION_RESULT_ACTION_KEY, -1000);
                switch (qraction) {
                    case 400:
                        Navigator.requestCameraPermission(view.getActivity(), true);
                        break;
                    case 401:
                        String puk_error = data.getStringExtra(Constants.EXTRA_ERROR_MESSAGE_KEY);
                        if (puk_error != null) {
                            view.showMessage(puk_error);
                        }
                        break;
                }
            } else {
                tokenPresenter.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRecognitionResult(ErrorType type, String data) {
        // Only AUTHENTICATION is handled, as an offline QR transaction; every other type throws
        // through throwUnchecked with code "575".
        switch (type) {
            case AUTHENTICATION:
                handleQrCode(data);
                return;
            default:
                ErrorCodeException.throwUnchecked("575");
                throw null;
        }
    }

    @Override
    public void chooseMigration(AccountConfig config) {
        // PIN-enabled tokens need their stored bitmap before the third-party dialog opens, so it
        // loads asynchronously behind a progress view. Other tokens open MigrateFragment directly.
        if (config.isPinEnabled()) {
            view.showProgress();
            deviceStore.loadBitmap(config.getAccountName())
                    .subscribe(bitmap -> {
                                view.dismissProgressDialog();
                                ThirdPartyMigrateFragment fragment = new ThirdPartyMigrateFragment(bitmap, config);
                                view.showDialogFragment(fragment);
                            },
                            throwable -> showError((Exception) throwable, ErrorCategory.MIGRATE));
        } else {
            MigrateFragment fragment = new MigrateFragment(this);
            fragment.setToken(config);
            view.showDialogFragment(fragment);
        }
    }

    @Override
    public void syncToken(AccountConfig token) {
        view.showLoading();
        TokenRequester requester = new TokenRequester(view.getRealm(), view.getContext());
        try {
            requester.isFeatureEnabled(token.getAccountName(), token.isPinEnabled())
                    .subscribe(r -> {
                                view.dismissProgressDialog();
                                view.refreshTokenList();
                                String message = view.getContext().getString(R.string.synchronization_successful);
                                view.showSnackbar(message);
                            },
                            throwable -> {
                                showError((Exception) throwable, ErrorCategory.SYNC);
                            });
        } catch (Exception ex) {
            showError(ex, ErrorCategory.SYNC);
        }
    }

    @Override
    public void deleteToken(AccountConfig token) {
        DeleteFragment fragment = new DeleteFragment();
        fragment.setToken(token, this);
        view.showDialogFragment(fragment);
    }

    @Override
    public void migrateToken(AccountConfig token) {
        view.showProgressDialog(R.string.migrating);
        new TokenMigrator(view.getRealm(), view.getContext())
                .migrate(token)
                .subscribe(r -> {
                            // The local store step and the success heading happen only after the
                            // server migration emits.
                            deviceStore.addDevice(token);
                            view.dismissProgressDialog();
                            showPresentable(Presentable.Factory.createHeading(AppUtils.getStringResource(R.string.token_migration_success)));
                        },
                        throwable -> this.showError((Exception) throwable, ErrorCategory.MIGRATE));

    }


    @Override
    public void onResume() {
        try {
            // tokens is set only by loadTokens, so this relies on onIntentReceived having run.
            // Without it the isEmpty check throws, and the catch logs the error and shows it.
            WASApplication.pendingResume = false;
            onRefresh();
            view.refreshTokenList();
            tokenPresenter.isReady();
            view.updateTitle();
            view.showBanner();
            view.refreshStatus();

            // Stored and pending push checks, log sync and push registration run only after
            // application init, and only with at least one token.
            if (WASApplication.initialized && !tokens.isEmpty()) {
                checkStoredAuth();
                syncPendingLogs();
                refreshPushAccounts();
            }
        } catch (Exception e) {
            ErrorReporter.logThrowable(e);
            showError(e, ErrorCategory.TOKEN_MANAGEMENT);
        }
    }

    @Override
    public void onPause() {
        view.pause();
    }

    @Override
    public Integer getStoredValue(Integer key) {
        return PushNotificationRegistry.getInstance().getCount(key);
    }

    @Override
    public boolean onMenuItemSelected(int menuItemId) {
        // The item's badge count is reset before dispatch, even for ids that fall to default and
        // return false.
        PushNotificationRegistry.getInstance().setCount(menuItemId, 0);

        switch (menuItemId) {
            case R.id.action_camera:
                Navigator.requestCameraPermission(getBaseActivity(), false);
                break;

            case R.id.action_tips:
                view.openTips();
                break;

            case R.id.action_token_backup:
                view.openBackup();
                break;

            case R.id.action_manual_activation:
                view.openManualActivation();
                break;

            case R.id.action_security:
                verifySecurity();
                break;

            case R.id.action_migrate_all:
                showMigrateAllScreen();
                break;

            case R.id.action_about:
                view.openAbout();
                break;

            case R.id.action_help:
                view.openHelp();
                break;

            case R.id.action_device_information:
                view.openDeviceInformation();
                break;

            default:
                return false;
        }

        return true;
    }

    @Override
    public Integer getCurrentId() {
        return PushNotificationRegistry.getInstance().getTotal();
    }

    @Override
    public void unregisterListener() {
        PushNotificationRegistry.getInstance().removeObserver(this.listener);
    }

    @Override
    public void removeToken(AccountConfig token) {
        // PIN-enabled tokens skip the server call and go straight to deleteTokenAndNotify.
        if (token.isPinEnabled()) {
            deleteTokenAndNotify(token);
        } else {
            //delete from the server first
            view.showDeleteProgress();
            new TokenDeleter(view.getRealm(), view.getContext())
                    .deleteToken(token)
                    .subscribe(r -> {
                                view.dismissProgressDialog();
                                deleteTokenAndNotify(token);
                            },
                            throwable -> {
                                view.dismissProgressDialog();
                                // After a failed server call the local step still runs, unless the
                                // failure is a network error. A network error that is an
                                // ErrorCodeException without a server failure also proceeds
                                // locally. Other network errors are shown and the token is kept.
                                if (!ErrorReporter.isNetworkError(throwable)) {
                                    deleteTokenAndNotify(token);
                                    return;
                                }
                                if (throwable instanceof ErrorCodeException) {
                                    ErrorCodeException apiException = (ErrorCodeException) throwable;
                                    if (!apiException.isServerFailure()) {
                                        deleteTokenAndNotify(token);
                                        return;
                                    }
                                }
                                showError((Exception) throwable, ErrorCategory.DELETE);
                            });
        }
    }

    @Override
    public void showTokenInfo(AccountConfig config) {
        InfoFragment fragment = new InfoFragment();
        fragment.setToken(config);
        view.showDialogFragment(fragment);
    }

    @Override
    public void onIntentReceived(Intent intent, Bundle savedInstanceState) {
        view.initView();
        // Cleanup and loadTokens must come before startGoogleBackup and before showTrustPrompt,
        // which reads tokens. If tryDisplayPuk(1000, null) returns true, the intent extras, the
        // trust prompt and auto-start are all skipped for this call.
        cleanExtras(intent, savedInstanceState);
        loadTokens();
        startGoogleBackup();
        registerListener();
        boolean showPukDialog = tryDisplayPuk(1000, null);
        if (!showPukDialog) {
            boolean featureMessageDisplayed = handleIntentExtras(intent);
            if (!featureMessageDisplayed) {
                showTrustPrompt(false, null);
            }
            Navigator.startAutoStart(view.getContext());
        }
    }

    @Override
    public void onActivationFinished(boolean success) {
        // Does nothing while the activity is not visible; otherwise the list refresh and any
        // dialogs run through runOnUiThread.
        if (WASApplication.activityVisible) {
            this.view.getActivity().runOnUiThread(() -> {
                refreshTokens();
                // On a failed activation, the runnable opens the editor for the last listed token,
                // which is null if the list is empty. If the trust dialog is shown it takes the
                // runnable; otherwise the message is shown and the runnable runs at once.
                Runnable runnable = () -> {
                    if (!success) {
                        editToken(lastToken());
                    }
                };
                if (!showTrustPrompt(true, runnable)) {
                    showActivationMessage(success);
                    runnable.run();
                }
            });
        }
    }

    @Override
    public void handleLink(String token) {
        this.tokenPresenter.showMessage(token);
    }

    @Override
    public void verifyToken(int requestCode, AccountConfig token) {
        if (token != null) {
            try {
                checkBiometricAndProceed(1002, token);
            } catch (Exception e) {
                showError(e, ErrorCategory.TOKEN_MANAGEMENT);
            }
        }
    }

    /**
     * Returns true when the message was passed to a handler. TRANSACTION goes to pushManager and
     * DEVICE_NOTIFICATION to verifyNotificationHandler. With showFeedback set and checkPending
     * true, a "no pending push" snackbar is shown instead and false returned. Other types, and
     * applications that are not a WASApplication, return false.
     */
    public boolean handlePushAuth(PushMessage pushMessage, boolean showFeedback) throws ErrorCodeException, ApiException {

        Application application = view.getApplication();
        if (!(application instanceof WASApplication)) {
            return false;
        }

        if (pushMessage.getType() == NotificationType.TRANSACTION.getCode().intValue()) {
            if (pushManager.checkPending((WASApplication) application, view.getRealm(), pushMessage, showFeedback) && showFeedback) {
                view.showSnackbar(AppUtils.getStringResource(R.string.check_no_pending_push));
                return false;
            } else {
                pushManager.handleMessage((WASApplication) application, (BaseActivity) view, pushMessage, false);
            }
        } else {
            if (pushMessage.getType() == NotificationType.DEVICE_NOTIFICATION.getCode().intValue()) {
                if (verifyNotificationHandler.checkPending((WASApplication) application, view.getRealm(), pushMessage, showFeedback) && showFeedback) {
                    view.showSnackbar(AppUtils.getStringResource(R.string.check_no_pending_push));
                    return false;
                } else {
                    verifyNotificationHandler.handleMessage((WASApplication) application, (BaseActivity) view, pushMessage, false);
                }
            } else {
                return false;
            }
        }

        return true;
    }

    @Override
    public void checkPendingPush(boolean showFeedback) {
        // With feedback, any open progress dialog is replaced by the connecting one. Without it,
        // as when checkStoredAuth calls on resume, empty results and errors stay silent.
        if (showFeedback) {
            view.dismissProgressDialog();
            view.showProgressDialog(R.string.connecting_check_push);
        }
        //get pending push messages
        DeviceSync.create(view.getRealm(), view.getContext())
                .onResult(new DeviceSync.ResultCallback() {
                    @Override
                    public void onSuccess(PushMessage pushMessage) {
                        view.dismissProgressDialog();
                        try {
                            // Exceptions from handlePushAuth go to onError, so they reach the user
                            // only when showFeedback is true.
                            handlePushAuth(pushMessage, showFeedback);
                        } catch (Exception e) {
                            onError(e);
                        }
                    }

                    @Override
                    public void onEmpty() {
                        if (showFeedback) {
                            view.dismissProgressDialog();
                            view.showSnackbar(AppUtils.getStringResource(R.string.check_no_pending_push));
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (showFeedback) {
                            showError((Exception) throwable, ErrorCategory.PULL_AUTHENTICATION);
                        }
                    }
                });
    }
}
