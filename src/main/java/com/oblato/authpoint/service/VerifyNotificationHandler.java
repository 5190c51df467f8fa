/*
 * Handles verify push notifications. findApprovalTarget parses the payload with the counter buffer
 * and stores the message in the inherited transaction field. createChallenge then posts a receipt,
 * and verifyTransaction posts the signed approve or deny answer. Both authorize with a value built
 * from every stored account name plus the counter, and both throw 103 when no message has been
 * stored. handleError logs failures and shows them to the user as a notification.
 */
package com.oblato.authpoint.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import app.remote.config.RequestData;
import app.device.DeviceRegistrationResponse;
import app.device.MessageMeta;

import io.reactivex.Completable;
import io.reactivex.Observable;

import com.oblato.authpoint.R;
import com.oblato.authpoint.WASApplication;
import com.oblato.authpoint.infrastructure.TokenRepository;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.model.ErrorCategory;
import com.oblato.authpoint.model.PushMessage;
import com.oblato.authpoint.model.error.ActivationException;
import com.oblato.authpoint.model.error.ErrorCodeException;
import com.oblato.authpoint.model.error.ApiException;
import com.oblato.authpoint.util.Constants;
import com.oblato.authpoint.util.NotificationHelper;
import com.oblato.authpoint.util.PrefsHelper;
import com.oblato.authpoint.view.activity.BaseActivity;
import com.oblato.authpoint.view.activity.VerifyNotificationActivity;

import okhttp3.ResponseBody;

import io.realm.Realm;

import retrofit2.Response;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class VerifyNotificationHandler extends BaseAuthenticator {

    /**
     * The counter is kept as text. findApprovalTarget hands the buffer to parseMessage, and getExpiry
     * parses it as a long, so it must hold a valid long. It starts at "0".
     */
    private StringBuffer counter = new StringBuffer("0");

    /**
     * Holds the single handler built with the first context passed to getInstance; later calls
     * ignore their context argument.
     */
    private static VerifyNotificationHandler instance;

    private VerifyNotificationHandler(Context context) {
        super(context);
    }

    /**
     * Emits denyRequest whatever the response body holds. transaction.getId() requires that
     * findApprovalTarget has already stored a message.
     */
    private Observable<Boolean> onVerifyResult(Context context, Response<ResponseBody> response, boolean denyRequest) throws java.io.IOException {
        // Reads the response body once and hands it to the gateway together with the stored
        // message's notification id.
        AuthPointGateway.getInstance().showMessage(context, response.body().string(), transaction.getNotificationId());
        return Observable.just(denyRequest);
    }

    public static VerifyNotificationHandler getInstance(Context context) {
        if (instance == null) {
            instance = new VerifyNotificationHandler(context);
        }
        return instance;
    }

    /**
     * Sends the signed answer for the stored message. The Boolean it emits is denyRequest itself,
     * not a server verdict.
     */
    @Override
    protected Observable<Boolean> verifyTransaction(Realm realm, Context context, Boolean denyRequest, String account) throws ErrorCodeException, ActivationException, ConnectException {
        // The push value is written before any check, so it is recorded even when the method goes
        // on to throw.
        PrefsHelper.putPushValue(context, 201);

        // When offline, a restricted connection gives error 312; otherwise a ConnectException is
        // thrown.
        if (!api.isConnected()) {
            if (api.isRestricted()) {
                throw new ErrorCodeException("312");
            } else {
                throw new ConnectException();
            }
        }
        if (transaction != null) {
            // Account names are read from a realm of their own, which finally closes even when
            // reading fails.
            Realm devicesRealm = TokenRepository.openRealm();
            List<String> accountIdentifiers = new ArrayList<>();
            try {
                List<AccountConfig> allTOtpDevices = new AccountTokenStore(devicesRealm).getAllDevices();

                for (AccountConfig otpDevice : allTOtpDevices) {
                    accountIdentifiers.add(otpDevice.getAccountName());
                }
            } finally {
                TokenRepository.closeQuietly(devicesRealm);
            }

            // An empty authorization from the gateway stops with 353 before anything is signed or
            // sent.
            String messageAuthorization = AuthPointGateway.getInstance().pickValue(accountIdentifiers, counter.toString());

            if (!messageAuthorization.isEmpty()) {

                // The settings realm is opened only to read the key pair and is closed before the
                // request is posted.
                Realm settingsRealm = TokenRepository.openRealm();
                String postBody;
                try {
                    SettingsStore settings = new SettingsStoreImpl(settingsRealm);
                    // The cast requires findApprovalTarget to have stored a DeviceRegistrationResponse. Any
                    // other MessageMeta type throws ClassCastException.
                    DeviceRegistrationResponse response = (DeviceRegistrationResponse) this.transaction;
                    postBody = AuthPointGateway.getInstance().fetchSignedResponse(context, settings.getKeyPair(), counter.toString(), response.getNotificationId(), response.getThreadId(), response.getUserId2(), denyRequest);
                } finally {
                    TokenRepository.closeQuietly(settingsRealm);
                }

                // Each reply goes through onVerifyResult, which shows the response and then emits
                // denyRequest.
                return api.postVerification(messageAuthorization, postBody).flatMap(request -> onVerifyResult(context, request, denyRequest));
            } else {
                throw new ErrorCodeException("353");
            }
        } else {
            throw new ErrorCodeException("103");
        }
    }

    /**
     * Gathers account names the same way as verifyTransaction, but joins them with
     * joinWithSeparator. It posts a receipt built from the notification and thread ids, and the
     * Completable discards whatever the post emits.
     */
    @Override
    protected Completable createChallenge() throws ErrorCodeException, ActivationException {
        if (transaction != null) {
            Realm realm = TokenRepository.openRealm();
            List<String> accountIdentifiers = new ArrayList<>();
            try {
                List<AccountConfig> allTOtpDevices = new AccountTokenStore(realm).getAllDevices();

                for (AccountConfig otpDevice : allTOtpDevices) {
                    accountIdentifiers.add(otpDevice.getAccountName());
                }
            } finally {
                TokenRepository.closeQuietly(realm);
            }

            String messageAuthorization = AuthPointGateway.getInstance().joinWithSeparator(accountIdentifiers, counter.toString());
            if (!messageAuthorization.isEmpty()) {

                String hashParameters = AuthPointGateway.getInstance().decryptValue(transaction.getNotificationId(), transaction.getThreadId());

                return Completable.fromObservable(api.postReceipt(messageAuthorization, hashParameters));
            } else {
                throw new ErrorCodeException("353");
            }
        } else {
            throw new ErrorCodeException("103");
        }
    }

    /**
     * API error 201005001 gets a retry message, and every other error is described under
     * VERIFICATION. The notification always uses the app name and the confirmation-failed title.
     */
    @Override
    public void handleError(Realm realm, WASApplication application, Exception error) {
        ErrorReporter.logException(error);

        String errorMessage;

        if (error instanceof ApiException && ((ApiException) error).getErrorCode().equals("201005001")) {
            errorMessage = application.getString(R.string.try_again_to_send_verify);
        } else {
            errorMessage = ErrorReporter.describeError(application, ErrorCategory.VERIFICATION, error);
        }

        String title = application.getString(R.string.push_response_confirmation_failed);
        NotificationHelper.showBasicNotification(application, application.getString(R.string.app_name), title, errorMessage, null);
    }

    @Override
    protected Class getActivityClass() {
        return VerifyNotificationActivity.class;
    }

    /**
     * Parses the counter text, so a non-numeric value throws NumberFormatException. Before any
     * message has been parsed, it returns 0 from the initial "0".
     */
    @Override
    public long getExpiry() {
        return Long.parseLong(counter.toString());
    }

    @Override
    protected Intent createTransactionIntent(WASApplication application, BaseActivity activity, String transactionId, boolean shouldFinish, boolean denyRequest) {
        // The transaction id and deny flag travel as extras for VerifyNotificationActivity to
        // read.
        Intent launchIntent = new Intent(activity, VerifyNotificationActivity.class);
        launchIntent.putExtra(Constants.EXTRA_TRANSACTION_ID, transactionId);
        launchIntent.putExtra(Constants.EXTRA_DENY_REQUEST, denyRequest);
        launchIntent.addFlags(67108864);
        return launchIntent;
    }

    /**
     * Requires the device check for every message.
     */
    @Override
    protected boolean needsDeviceCheck(WASApplication application, Realm realm, PushMessage values) {
        return true;
    }

    /**
     * Launches the activity for every message, whatever the deny flag.
     */
    @Override
    protected boolean shouldLaunchActivity(WASApplication application, Realm realm, PushMessage values, boolean denyRequest) {
        return true;
    }

    /**
     * The payload is parsed only when at least one account exists. The result is also kept in
     * transaction for verifyTransaction and createChallenge. With no accounts, ErrorCodeException 102 is thrown.
     */
    @Override
    public MessageMeta findApprovalTarget(Application application, Realm realm, PushMessage values) throws ErrorCodeException, ActivationException {
        List<AccountConfig> accounts = new AccountTokenStore(realm).getAllDevices();

        if (accounts != null && !accounts.isEmpty()) {
            try {
                SettingsStore settings = new SettingsStoreImpl(realm);
                RequestData registration = settings.getKeyPair();
                return transaction = AuthPointGateway.getInstance().registerDeviceResponse(application, registration, values.getPayload(), counter);
            } catch (ActivationException e) {
                // Activation error 158 is swallowed and falls through to 102, so it is reported
                // the same way as having no accounts. Any other code is rethrown.
                if (!"158".equals(e.getCode())) {
                    throw e;
                }
            }
        }
        throw new ErrorCodeException("102");
    }

    @Override
    public void startApproval(Realm realm, WASApplication application) {

    }
}
