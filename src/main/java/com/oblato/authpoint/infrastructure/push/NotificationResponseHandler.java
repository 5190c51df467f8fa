/*
 * Turns an intent raised from a push notification into a PushMessage and passes it, with the
 * intent's action, to PushNotificationHandler.onNotification on IntentService's worker thread. The
 * message starts from defaults and is filled from the intent extras. A Realm instance is opened
 * for that one call and handed to TokenRepository.closeQuietly afterwards.
 */
package com.oblato.authpoint.infrastructure.push;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.oblato.authpoint.WASApplication;
import com.oblato.authpoint.infrastructure.TokenRepository;
import com.oblato.authpoint.presenter.PushNotificationHandler;
import com.oblato.authpoint.model.NotificationType;
import com.oblato.authpoint.model.PushMessage;
import com.oblato.authpoint.util.Constants;

import io.realm.Realm;

/**
 * A handler to route and respond intents coming from a push notification to PushNotificationHandler
 */
public class NotificationResponseHandler extends IntentService {

    public NotificationResponseHandler() {
        // IntentService takes a worker thread name; an empty one is passed here.
        super("");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // Intents are dropped without handling unless the application object is a
            // WASApplication.
            if (!(getApplication() instanceof WASApplication)) {
                return;
            }
            // Defaults: empty strings, type 0 and the current time in milliseconds. The extras below
            // overwrite these.
            PushMessage pushMessage = new PushMessage("", "", 0, System.currentTimeMillis());
            Bundle extras = intent.getExtras();
            if (extras != null && !extras.isEmpty()) {
                if (extras.containsKey(Constants.EXTRA_AUTHENTICATION_DATA)) {
                    pushMessage.setAuthenticationData(extras.getString(Constants.EXTRA_AUTHENTICATION_DATA));
                    // The type is read only when one of the two payload keys is present, so an
                    // intent carrying neither keeps type 0. A missing type extra falls back to
                    // NotificationType.INVALID's code.
                    pushMessage.setType(extras.getInt(Constants.EXTRA_PUSH_MESSAGE_TYPE_VALUE, NotificationType.INVALID.getCode()));
                }

                if (extras.containsKey(Constants.EXTRA_TRANSACTION_TITLE)) {
                    pushMessage.setTransactionTitle(extras.getString(Constants.EXTRA_TRANSACTION_TITLE));
                    // When both keys are present the type is read a second time from the same
                    // extra, giving the same value.
                    pushMessage.setType(extras.getInt(Constants.EXTRA_PUSH_MESSAGE_TYPE_VALUE, NotificationType.INVALID.getCode()));
                }
            }
            Realm realm = null;
            try {
                realm = TokenRepository.openRealm();
                new PushNotificationHandler(this, getApplication(), realm).onNotification(action, pushMessage);
            } finally {
                TokenRepository.closeQuietly(realm);
            }
        }
    }
}
