/*
 * Reacts to a dismissed notification on a shared worker pool. The worker opens a Realm and cancels
 * the pending transaction. It then reads the stored push message and, for a transaction or device
 * notification, hands it to the matching handler with that handler's approval target and expiry.
 * Finally it clears the stored policy. Any exception is logged, and closeQuietly is reached on
 * every path, including the early return.
 */
package com.oblato.authpoint.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.oblato.authpoint.WASApplication;
import com.oblato.authpoint.infrastructure.TokenRepository;
import com.oblato.authpoint.model.NotificationType;
import com.oblato.authpoint.model.PushMessage;
import com.oblato.authpoint.service.ErrorReporter;
import com.oblato.authpoint.service.PushTransactionAuthenticator;
import com.oblato.authpoint.service.OtpSession;
import com.oblato.authpoint.service.SettingsStoreImpl;
import com.oblato.authpoint.service.VerifyNotificationHandler;

import io.realm.Realm;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receiver for dismissed notifications.
 */
public class NotificationDismissedReceiver extends BroadcastReceiver {
    /**
     * Two worker threads keep the Realm work off the broadcast thread. All receiver instances
     * share one pool.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);

    /**
     * Handles a dismissed notification.
     *
     * @param context the context
     */
    public void handleNotification(Context context) {
        Realm realm = null;
        try {
            // On Android 10 and later, nothing is done while the app is in the foreground; realm
            // is still null when the finally block runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && WASApplication.isInForeground) {
                return;
            }

            realm = TokenRepository.openRealm();

            // Cancellation happens before the message is read, whatever its type.
            TokenRepository.cancelTransactionQuietly(realm);

            OtpSession tokenStore = new SettingsStoreImpl(realm);
            // If this returns null, getType throws, the catch logs it, and setPolicy is skipped.
            PushMessage pushMessage = tokenStore.getSettings();
            int pushMessageType = pushMessage.getType();

            // Types other than these two only get the cancellation and the policy reset.
            if (pushMessageType == NotificationType.TRANSACTION.getCode()) {

                PushTransactionAuthenticator pushTransactionAuthenticator = PushTransactionAuthenticator.getInstance(context);
                pushTransactionAuthenticator.processTransaction(realm, pushTransactionAuthenticator.findApprovalTarget((WASApplication) context.getApplicationContext(), realm, pushMessage), pushTransactionAuthenticator.getExpiry());

            } else if (pushMessageType == NotificationType.DEVICE_NOTIFICATION.getCode()) {
                VerifyNotificationHandler verifyNotificationHandler = VerifyNotificationHandler.getInstance(context);
                verifyNotificationHandler.processTransaction(realm, verifyNotificationHandler.findApprovalTarget((WASApplication) context.getApplicationContext(), realm, pushMessage), verifyNotificationHandler.getExpiry());
            }

            // Reached only when every step above completed without throwing.
            tokenStore.setPolicy(null);
        } catch (Exception ex) {
            ErrorReporter.logThrowable(ex);
        } finally {
            TokenRepository.closeQuietly(realm);
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // onReceive returns as soon as the work is queued; handleNotification runs later on one of
        // the pool threads.
        executor.submit(() -> handleNotification(context));
    }
}
