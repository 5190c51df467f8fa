/*
 * Answers push-approval transactions for the stored tokens as a singleton BaseAuthenticator.
 * findApprovalTarget tries each token until the gateway can read the push data, keeps that token
 * in selectedToken and returns the transaction, and most later steps build a SessionInfo from its
 * account name. verifyTransaction posts a signed approve or deny body to the URL from the
 * gateway's response settings, and parseApprovalResult accepts the reply only when it echoes the
 * transaction id; createChallenge and getOtpCode use the same token. Methods that check
 * selectedToken throw or do nothing when it is unset, while getTimeRemaining and getExpiry need it
 * to be set. Failures end in handleError, which posts a notification and, for one API code,
 * retries the approval.
 */
package com.oblato.authpoint.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import app.config.ResourceIds;
import app.device.MessageMeta;
import app.device.TransactionResponse;
import app.remote.config.SessionInfo;

import io.reactivex.Completable;
import io.reactivex.Observable;

import com.oblato.authpoint.R;
import com.oblato.authpoint.WASApplication;
import com.oblato.authpoint.infrastructure.TokenRepository;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.model.ErrorCategory;
import com.oblato.authpoint.model.FlowableSchedulerTransformer;
import com.oblato.authpoint.model.NotificationType;
import com.oblato.authpoint.model.PushMessage;
import com.oblato.authpoint.model.error.ActivationException;
import com.oblato.authpoint.model.error.ErrorCodeException;
import com.oblato.authpoint.model.error.ApiException;
import com.oblato.authpoint.util.Constants;
import com.oblato.authpoint.util.NotificationHelper;
import com.oblato.authpoint.util.PrefsHelper;
import com.oblato.authpoint.view.activity.BaseActivity;
import com.oblato.authpoint.view.activity.OfflineTransactionActivity;
import com.oblato.authpoint.view.activity.OnlineTransactionActivity;
import com.oblato.authpoint.view.activity.VerifyNotificationActivity;

import okhttp3.ResponseBody;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * Handles push transaction approvals and their sync with the server.
 * This class is a singleton and works with a generic Context object.
 */
public class PushTransactionAuthenticator extends BaseAuthenticator {

    /**
     * Created by the first getInstance call and kept in a static field; later calls ignore their
     * context argument.
     */
    private static PushTransactionAuthenticator instance = null;

    /**
     * Token chosen by findApprovalTarget; it stays null until a message matches and keeps its old
     * value when none does.
     */
    private AccountConfig selectedToken;

    private PushTransactionAuthenticator(Context context) {
        super(context);
    }

    public static PushTransactionAuthenticator getInstance(Context context) {
        if (instance == null) {
            instance = new PushTransactionAuthenticator(context);
        }
        return instance;
    }

    /**
     * Opens the approval screen from the background: device notifications go to
     * VerifyNotificationActivity and every other type to OnlineTransactionActivity, with approve
     * or deny sent as the intent action.
     */
    private void startTransactionActivity(WASApplication application, PushMessage pushMessage, boolean approve) {
        Class uiClass;

        if (pushMessage.getType() == NotificationType.DEVICE_NOTIFICATION.getCode().intValue()) {
            uiClass = VerifyNotificationActivity.class;
        } else {
            uiClass = OnlineTransactionActivity.class;
        }

        Intent startIntent = new Intent(application.getApplicationContext(), uiClass);
        startIntent.putExtra(Constants.EXTRA_TRANSACTION_TITLE, pushMessage.getTitle());
        startIntent.putExtra(Constants.EXTRA_IS_ONLINE_BACKGROUND, true);
        startIntent.putExtra(Constants.EXTRA_PUSH_MESSAGE_TYPE_VALUE, pushMessage.getType());
        // Needed because the activity is started from the application context rather than from an
        // activity.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (approve) {
            startIntent.setAction(Constants.ACTION_APPROVE);
        } else {
            startIntent.setAction(Constants.ACTION_DENY);
        }

        application.getApplicationContext().startActivity(startIntent);
    }

    /**
     * After the gateway finishes syncing, sends the selected token's push token through
     * PushRegistrar.approveRequest; the result is ignored, and errors, thrown or emitted, are only
     * logged. Without a selected token it does nothing.
     */
    private void syncPushToken(Realm realm, Context applicationContext) {
        if (selectedToken != null) {
            try {
                PushRequestClient registrar = new PushRegistrar(applicationContext, realm);
                AuthPointGateway.getInstance().waitForSync();
                registrar.approveRequest(AuthPointGateway.getInstance().
                        getRecordFor(new SessionInfo(selectedToken.getAccountName())).getPush().getToken())
                        .compose(new FlowableSchedulerTransformer<>())
                        .subscribe(r -> { },
                                error -> ErrorReporter.logThrowable(error));
            } catch (Throwable t) {
                ErrorReporter.logThrowable(t);
            }
        }
    }

    /**
     * SneakyThrows lets the checked ErrorCodeException below escape although the signature does not
     * declare it.
     */
    @SneakyThrows
    private Observable<Boolean> parseApprovalResult(final retrofit2.Response<ResponseBody> response, final Context context,
                                                Boolean approved, final String orderNo) {

        // A denial returns false without reading the response.
        if (approved){
            if (response.isSuccessful()) {
                try {
                    // The reply must hold the RESPONSE_KEY field equal to orderNo ignoring case:
                    // with orderNo T-7 a value t-7 passes, while a missing field or another value
                    // fails.
                    String timestampKey = context.getString(ResourceIds.RESPONSE_KEY);
                    JSONObject json = new JSONObject(response.body().string());
                    if (json.has(timestampKey) && json.getString(timestampKey).equalsIgnoreCase(orderNo)) {
                        return Observable.just(true);
                    }
                } catch (Exception ignored) {}
            }
            throw new ErrorCodeException("329");
        }
        return Observable.just(false);
    }

    @Override
    public void startApproval(Realm realm, WASApplication application) {
        syncPushToken(realm, application.getApplicationContext());
    }

    /**
     * Signs the stored transactionId with the key pair from the Realm-backed settings for the
     * selected token; throws "350" when no token is selected.
     */
    public String getOtpCode(Realm realm) throws ErrorCodeException, ActivationException {
        if (selectedToken != null) {
            OtpSession settings = new SettingsStoreImpl(realm);
            SessionInfo requestInfo = new SessionInfo(selectedToken.getAccountName());
            return AuthPointGateway.getInstance().signRequest(requestInfo, settings.getKeyPair(),
                    transactionId);
        } else {
            throw new ErrorCodeException("350");
        }
    }

    /**
     * Reads getSignatureDigits from the selected token's OTP settings; call only after a token is
     * selected, because selectedToken is used without a check.
     */
    public int getTimeRemaining() {
        return AuthPointGateway.getInstance().
                getRecordFor(new SessionInfo(selectedToken.getAccountName())).getOtpSettings().getSignatureDigits();
    }

    public AccountConfig getSelectedToken() {
        return selectedToken;
    }

    /**
     * Starts offline approval for a typed transaction id: a null or empty id throws "575", and the
     * id is wrapped as a TRANSACTION message with an empty title and the current time before the
     * target lookup.
     */
    public void startOfflineTransaction(WASApplication application, BaseActivity activity,
                                        String transactionId) throws ErrorCodeException {

        if (transactionId == null || transactionId.isEmpty()) {
            throw new ErrorCodeException("575");
        }

        transaction = findApprovalTarget(application, activity.getRealm(),
                new PushMessage(Constants.EMPTY, transactionId, NotificationType.TRANSACTION.getCode(),
                        System.currentTimeMillis()));

        if (transaction == null) {
            throw new ErrorCodeException("578");
        }

        // Set only after a target is found, so a failed lookup leaves the previous id in place.
        this.transactionId = transactionId;

        startAuthentication(application, activity, application.getString(R.string.title_offline_authentication)
                , false, false);
    }

    @Override
    protected Observable<Boolean> verifyTransaction(Realm realm, Context context, Boolean approved, String orderNo) throws ErrorCodeException, ActivationException {
        // Push value 201 is written first, even when no token is selected and "100" follows.
        PrefsHelper.putPushValue(context, 201);

        if (selectedToken != null) {
            // A non-null orderNo replaces the stored transactionId, which is the id the signed
            // body carries.
            if (orderNo != null) {
                transactionId = orderNo;
            }
            SessionInfo requestInfo = new SessionInfo(selectedToken.getAccountName());

            String cancelUrl = AuthPointGateway.getInstance().getResponse(requestInfo).getUrl();

            // An empty response URL stops with "353" before any payload is built.
            if (cancelUrl.isEmpty()){
                throw new ErrorCodeException("353");
            }

            OtpSession settings = new SettingsStoreImpl(realm);

            String body = AuthPointGateway.getInstance().buildPayload(requestInfo, settings.getKeyPair(),
                    transactionId, approved, false);
            String transId = Constants.EMPTY;
            // The id compared with the reply comes from the transaction when it is a
            // TransactionResponse and is empty otherwise; an empty id passes the match only if the
            // reply field is empty too.
            if (transaction instanceof TransactionResponse){
                transId = ((TransactionResponse) transaction).getTransactionId();
            }
            final String serialNo = transId;

            // parseApprovalResult checks each HTTP response, and its "329" arrives as onError of
            // the returned Observable.
            return api.sendResponse(cancelUrl, body).flatMap(response -> parseApprovalResult(response, context,
                    approved, serialNo));
        } else {
            throw new ErrorCodeException("100");
        }
    }

    @Override
    protected Completable createChallenge() throws ErrorCodeException, ActivationException {
        if (selectedToken != null) {
            SessionInfo requestInfo = new SessionInfo(selectedToken.getAccountName());

            String cancelUrl = AuthPointGateway.getInstance().getResponse(requestInfo).getUrl();

            if (cancelUrl.isEmpty()) {
                throw new ErrorCodeException("353");
            }

            String challenge = AuthPointGateway.getInstance().
                            resolveAlias(requestInfo, (TransactionResponse) transaction);
            return Completable.fromObservable(api.requestChallenge(cancelUrl, challenge));
        } else {
            throw new ErrorCodeException("350");
        }
    }

    /**
     * Checks the feature for the selected token and continues the approval whether the check
     * succeeds or fails; only a synchronous throw from the check skips continueApproval.
     */
    public void retryPushApproval(Realm realm, Context context) {
        if (selectedToken != null) {
            FeatureGate featureGate = new TokenRequester(realm, context);
            try {
                featureGate.isFeatureEnabled(getSelectedToken().getAccountName(), false)
                        .subscribe(r -> continueApproval(realm),
                                error -> continueApproval(realm));
            } catch (Exception exception) {
                ErrorReporter.logThrowable(exception);
            }
        }
    }

    @Override
    protected boolean needsDeviceCheck(WASApplication application, Realm realm, PushMessage pushMessage) {
        return !NotificationStateManager.getInstance().hasPermission(realm, application);
    }

    @Override
    protected boolean shouldLaunchActivity(WASApplication application, Realm realm, PushMessage pushMessage,
                                           boolean approve) throws ErrorCodeException, ActivationException {
        boolean locked = NotificationStateManager.getInstance().isTokenLocked(realm, selectedToken);
        boolean enabled = NotificationStateManager.getInstance().isActive(realm);
        // Returns false after starting the screen itself; true when the token is not locked or
        // push is disabled.
        if (locked && enabled) {
            startTransactionActivity(application, pushMessage, approve);
            return false;
        }
        return true;
    }

    @Override
    public void handleError(Realm realm, WASApplication application, Exception ex) {
        ErrorReporter.logException(ex);
        String errorMessage;

        if (ex instanceof ApiException && ((ApiException) ex).getErrorCode().equals("201005001")) {
            errorMessage = application.getString(R.string.try_again_to_approve_push);
            retryPushApproval(realm, application);
        } else {
            errorMessage = ErrorReporter.describeError(application, ErrorCategory.AUTHENTICATION, ex);
        }

        String title = application.getString(R.string.push_response_failed);

        NotificationHelper.showBasicNotification(application, application.getString(R.string.app_name),
                title, errorMessage, null);
    }

    @Override
    protected Class getActivityClass() {
        return OnlineTransactionActivity.class;
    }

    @Override
    public long getExpiry() {
      return AuthPointGateway.getInstance().getRecordFor(new SessionInfo(selectedToken.getAccountName())).getExpiration();
    }

    @Override
    protected Intent createTransactionIntent(WASApplication application, BaseActivity activity,
                                             String transactionId, boolean initial, boolean apiCheck) {
        Class uiClass;
        if (initial) {
            uiClass = OnlineTransactionActivity.class;
        } else {
            uiClass = OfflineTransactionActivity.class;
        }

        Intent iActivity = new Intent(activity, uiClass);
        iActivity.putExtra(Constants.EXTRA_TRANSACTION_TITLE, transactionId);
        iActivity.putExtra(Constants.EXTRA_IS_ONLINE_BACKGROUND, apiCheck);
        iActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return iActivity;
    }

    /**
     * Selects the first stored token that accepts the given push message.
     * @throws ErrorCodeException if no token accepts it
     */
    @Override
    public MessageMeta findApprovalTarget(Application application, Realm realm, PushMessage pushMessage) throws ErrorCodeException {
        AccountTokenStore tokenStore = new AccountTokenStore(realm);
        // Only the repository's token list is searched, in stored order; a null or empty list goes
        // straight to "102".
        List<AccountConfig> tokens = tokenStore.getAllDevices();
        if (tokens != null && !tokens.isEmpty()) {
            List<Exception> errors = new ArrayList<>();
            for (AccountConfig token : tokens) {
                SessionInfo requestInfo = new SessionInfo(token.getAccountName());
                try {
                    // The first token whose record decodes the message data wins: with tokens A
                    // and B where A throws, B is reloaded by device id into selectedToken and its
                    // response is returned. A failure only moves the search on to the next token.
                    final TransactionResponse response = AuthPointGateway.getInstance().
                            getUserInfo(requestInfo,
                                    pushMessage.getData());
                    selectedToken = TokenRepository.getInstance().findToken(realm, token.getDeviceId());
                    return response;
                } catch (Exception e) {
                    errors.add(e);
                }
            }
        }
        throw new ErrorCodeException("102");
    }

}
