/*
 * Receives Firebase data messages and passes each payload map and sent time to a new
 * PushNotificationHandler. The handler gets the application context, the Application and a Realm
 * instance opened for that one message. The instance goes to TokenRepository.closeQuietly in a
 * finally block, even if handling throws.
 */
package com.oblato.authpoint.infrastructure.push;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.oblato.authpoint.infrastructure.TokenRepository;
import com.oblato.authpoint.presenter.PushNotificationHandler;

import io.realm.Realm;

import java.util.Map;

public class MessagingService extends FirebaseMessagingService {

    private void handleMessage(Context context, RemoteMessage remoteMessage) {
        // Starts as null so the finally block can still pass it on when openRealm throws before
        // assignment.
        Realm realm = null;
        try {
            Map<String, String> data = remoteMessage.getData();
            long sentTime = remoteMessage.getSentTime();
            // A non-positive sent time is replaced by the current time, in milliseconds as well.
            if (sentTime <= 0) {
                sentTime = System.currentTimeMillis();
            }
            realm = TokenRepository.openRealm();
            TokenRepository.cancelTransactionQuietly(realm);
            new PushNotificationHandler(context, getApplication(), realm).onPushData(data, sentTime);
        } finally {
            TokenRepository.closeQuietly(realm);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        handleMessage(getApplicationContext(), remoteMessage);
    }
}
