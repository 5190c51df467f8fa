package com.oblato.authpoint.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import app.device.MessageMeta;

import com.oblato.authpoint.WASApplication;
import com.oblato.authpoint.infrastructure.ApiClient;
import com.oblato.authpoint.infrastructure.AuthRemoteApi;
import com.oblato.authpoint.infrastructure.TokenRepository;
import com.oblato.authpoint.model.PushMessage;
import com.oblato.authpoint.model.error.ActivationException;
import com.oblato.authpoint.model.error.ErrorCodeException;
import com.oblato.authpoint.view.activity.BaseActivity;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.realm.Realm;

import java.net.ConnectException;

/**
 * The shared flow of a pushed request (a transaction or a device verification): find the token it
 * is meant for, show it in the app or as a notification, acknowledge it, and send the answer.
 * Subclasses supply the request-specific steps.
 */
public abstract class BaseAuthenticator implements PushRequestHandler {

    /** Request code of the request screens; BaseActivity clears the pending push on its result. */
    public static final int REQUEST_CODE = 4001;

    protected final Context context;
    protected AuthRemoteApi api;
    protected MessageMeta transaction;
    protected String transactionId;

    private Listener listener;
    private boolean processing;

    protected BaseAuthenticator(Context context) {
        this.context = context;
        this.api = new ApiClient(context);
    }

    /** Called after an answer was sent from a notification. */
    protected abstract void startApproval(Realm realm, WASApplication application);

    /** Sends the answer; emits whether it was an approval. */
    protected abstract Observable<Boolean> verifyTransaction(Realm realm, Context context, Boolean approved, String orderNo) throws ErrorCodeException, ActivationException, ConnectException;

    /** Tells the server that the request reached the device. */
    protected abstract Completable createChallenge() throws ErrorCodeException, ActivationException;

    /** Whether the request can be answered here; false when the app must be opened first. */
    protected abstract boolean needsDeviceCheck(WASApplication application, Realm realm, PushMessage pushMessage);

    /** Whether the answer is sent here; false when a screen was opened to take it instead. */
    protected abstract boolean shouldLaunchActivity(WASApplication application, Realm realm, PushMessage pushMessage, boolean approve) throws ErrorCodeException, ActivationException;

    public abstract void handleError(Realm realm, WASApplication application, Exception error);

    protected abstract Class getActivityClass();

    public abstract long getExpiry();

    protected abstract Intent createTransactionIntent(WASApplication application, BaseActivity activity, String transactionId, boolean initial, boolean apiCheck);

    public abstract MessageMeta findApprovalTarget(Application application, Realm realm, PushMessage pushMessage) throws ErrorCodeException, ActivationException;

    /**
     * Finds the request the message carries and keeps it, with the message data as the id that
     * the answer signs; null when no token accepts it.
     */
    public MessageMeta fetchResponse(Application application, Realm realm, PushMessage message) {
        try {
            transaction = findApprovalTarget(application, realm, message);
            transactionId = message.getData();
        } catch (Exception e) {
            ErrorReporter.logThrowable(e);
            transaction = null;
        }
        return transaction;
    }

    /** True when the message is no longer the pending push (it was answered or cleared). */
    public boolean isAlreadyHandled(WASApplication application, Realm realm, PushMessage message, boolean approve) {
        try {
            PushMessage pending = new SettingsStoreImpl(realm).getSettings();
            return pending == null || pending.getData() == null || !pending.getData().equals(message.getData());
        } catch (Exception e) {
            ErrorReporter.logThrowable(e);
            return true;
        }
    }

    /** True when there is nothing to answer for this message. */
    public boolean checkPending(WASApplication application, Realm realm, PushMessage message, boolean showFeedback) {
        return fetchResponse(application, realm, message) == null;
    }

    /** Sends the receipt of the current request; failures are only logged. */
    public void prepareNotification() {
        try {
            createChallenge().subscribe(() -> { }, ErrorReporter::logThrowable);
        } catch (Exception e) {
            ErrorReporter.logThrowable(e);
        }
    }

    /** Opens the request screen for a message that arrived while the app is in front. */
    public void showInActivity(WASApplication application, BaseActivity activity, PushMessage message, boolean apiCheck) {
        if (fetchResponse(application, activity.getRealm(), message) != null) {
            prepareNotification();
            handleMessage(application, activity, message, apiCheck);
        }
    }

    /** Opens the request screen for the request already found. */
    public void handleMessage(WASApplication application, BaseActivity activity, PushMessage message, boolean apiCheck) {
        startAuthentication(application, activity, message.getTitle(), true, apiCheck);
    }

    protected void startAuthentication(WASApplication application, BaseActivity activity, String title, boolean initial, boolean apiCheck) {
        Intent intent = createTransactionIntent(application, activity, transactionId, initial, apiCheck);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Answers from a notification action, or opens the app when the answer needs it. */
    public void respond(Realm realm, WASApplication application, PushMessage message, boolean approved) {
        try {
            if (fetchResponse(application, realm, message) == null) {
                throw new ErrorCodeException("102");
            }
            if (!needsDeviceCheck(application, realm, message)) {
                Intent intent = new Intent(application, getActivityClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                application.startActivity(intent);
                return;
            }
            if (shouldLaunchActivity(application, realm, message, approved)) {
                sendApproval(realm, application, approved).subscribe(result -> {
                    startApproval(realm, application);
                    if (listener != null) {
                        listener.onPushResult(result);
                    }
                }, error -> onRespondError(realm, application, error));
            }
        } catch (Exception e) {
            onRespondError(realm, application, e);
        }
    }

    private void onRespondError(Realm realm, WASApplication application, Throwable error) {
        Exception exception = error instanceof Exception ? (Exception) error : new Exception(error);
        handleError(realm, application, exception);
        if (listener != null) {
            listener.onError(exception);
        }
    }

    /** Sends the answer to the current request; the pending push is cleared once it is sent. */
    public Observable<Boolean> sendApproval(Realm realm, Context context, boolean approved) throws ErrorCodeException, ActivationException, ConnectException {
        processing = true;
        try {
            return verifyTransaction(realm, context, approved, null)
                    .doOnNext(result -> clearPendingTransaction(context))
                    .doFinally(() -> processing = false);
        } catch (Exception e) {
            processing = false;
            throw e;
        }
    }

    /** After a failed answer: the push registration is renewed so that the next answer can pass. */
    protected void continueApproval(Realm realm) {
        startApproval(realm, (WASApplication) context.getApplicationContext());
    }

    /** A notification of this request was dismissed: the receipt is still sent while it is valid. */
    public void processTransaction(Realm realm, MessageMeta meta, long expiry) {
        transaction = meta;
        if (meta != null && expiry > 0) {
            prepareNotification();
        }
    }

    public boolean isProcessing() {
        return processing;
    }

    public MessageMeta getTransaction() {
        return transaction;
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void lock() {
        NotificationStateManager.getInstance().resetService();
    }

    @Override
    public void clear(Realm realm) {
        transaction = null;
        transactionId = null;
        try {
            new SettingsStoreImpl(realm).setPolicy(null);
        } catch (Exception e) {
            ErrorReporter.logThrowable(e);
        }
    }

    public static void clearPendingTransaction(Context context) {
        Realm realm = TokenRepository.openRealm();
        try {
            new SettingsStoreImpl(realm).setPolicy(null);
        } catch (Exception e) {
            ErrorReporter.logThrowable(e);
        } finally {
            TokenRepository.closeQuietly(realm);
        }
    }
}
