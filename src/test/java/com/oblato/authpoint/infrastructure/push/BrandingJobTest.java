package com.oblato.authpoint.infrastructure.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;
import com.oblato.authpoint.R;
import com.oblato.authpoint.infrastructure.TokenRepository;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.service.AccountTokenStore;
import com.oblato.authpoint.stub.server.AccountServer;
import com.oblato.authpoint.stub.server.SdkMessageCodec;
import com.oblato.authpoint.util.Constants;
import com.oblato.authpoint.view.activity.MainActivity;
import com.oblato.authpoint.view.activity.SplashActivity;
import com.oblato.authpoint.view.activity.StartExample;
import com.oblato.authpoint.view.activity.ThirdPartyTokenJobTest;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * From the app's start: each token's logo and name come with activation's remote config,
 * the logo again on a branding push.
 */
@RunWith(RobolectricTestRunner.class)
public class BrandingJobTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    private static byte[] logo(Realm realm, int token) {
        realm.refresh();
        return new AccountTokenStore(realm).getAllDevices().get(token).getPublicKey();
    }

    @Test
    public void activationAndBrandingPushDownloadTheLogo() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        AccountServer server = new AccountServer(ctx, new SdkMessageCodec(ctx)).start();
        Realm realm = TokenRepository.openRealm();
        try {
            // From the app's start: one token by an activation link, one by a QR code scanned on Main.
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("authpoint://activation?" + server.newActivation("Acme VPN", "alice")));
            Activity main = StartExample.follow(StartExample.follow(Robolectric.buildActivity(SplashActivity.class, link).setup().get()));
            ThirdPartyTokenJobTest.scan((MainActivity) main, server.newActivation("Beta Mail", "bob"));
            await(() -> new AccountTokenStore(realm).getAllDevices().size() == 2 && logo(realm, 0) != null && logo(realm, 1) != null);
            for (int i = 0; i < 2; i++)
                assertEquals(200, BitmapFactory.decodeByteArray(logo(realm, i), 0, logo(realm, i).length).getWidth());

            // Main labels each token with the name that came with its branding.
            List<String> labels = new ArrayList<>();
            for (View row : ThirdPartyTokenJobTest.rows(ThirdPartyTokenJobTest.openMain()))
                labels.add(ThirdPartyTokenJobTest.text(row, R.id.tv_token_label));
            Collections.sort(labels);
            assertEquals(Arrays.asList("Acme VPN", "Beta Mail"), labels);

            // The logo is dropped locally; a branding push fetches the remote config again.
            AccountConfig token = new AccountTokenStore(realm).getAllDevices().get(0);
            TokenRepository.getInstance().setTokenImage(realm, token.getDeviceId(), null, null);
            assertNull(logo(realm, 0));
            Bundle data = new Bundle();
            data.putString(Constants.ACTION_KEY, Constants.BRANDING_ACTION);
            data.putString(Constants.PAYLOAD_KEY, "{}");
            Robolectric.setupService(MessagingService.class).onMessageReceived(new RemoteMessage(data));
            await(() -> logo(realm, 0) != null);
        } finally {
            TokenRepository.closeQuietly(realm);
            server.stop();
        }
    }
}
