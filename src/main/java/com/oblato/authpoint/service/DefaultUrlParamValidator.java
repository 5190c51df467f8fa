package com.oblato.authpoint.service;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.oblato.authpoint.infrastructure.TokenRepository;
import com.oblato.authpoint.model.error.ErrorCodeException;
import com.oblato.authpoint.util.Constants;
import com.oblato.authpoint.view.activity.MainActivity;
import com.oblato.authpoint.view.activity.WelcomeActivity;

import io.realm.Realm;

/**
 * An activation link opened from outside (authpoint://activation?<activation data>): the link's
 * query is the activation data, the content of an activation QR code. It is handed to the first
 * screen (Welcome without tokens, Main otherwise), which starts the activation. A link without
 * activation data is refused with "900".
 */
public class DefaultUrlParamValidator implements UriHandler {

    @Override
    public boolean handleUri(Application application, Uri uri) throws ErrorCodeException {
        String activationData = uri == null ? null : uri.getQuery();
        if (!new RequestBuilder().isValid(activationData)) {
            throw new ErrorCodeException("900");
        }
        Realm realm = TokenRepository.openRealm();
        try {
            Class<?> screen = new AccountTokenStore(realm).isEmpty() ? WelcomeActivity.class : MainActivity.class;
            Intent intent = new Intent(application, screen);
            intent.putExtra(Constants.EXTRA_ACTIVATION_DATA, activationData);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(intent);
        } finally {
            TokenRepository.closeQuietly(realm);
        }
        return true;
    }
}
