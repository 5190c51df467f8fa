package com.oblato.authpoint.infrastructure.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.messaging.RemoteMessage;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.infrastructure.TokenRepository;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.service.AccountTokenStore;
import com.oblato.authpoint.service.ActivationManager;
import com.oblato.authpoint.service.AuthPointGateway;
import com.oblato.authpoint.stub.server.AccountServer;
import com.oblato.authpoint.stub.server.SdkMessageCodec;
import com.oblato.authpoint.util.Constants;

import io.realm.Realm;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** JOBS 11: the token's logo comes with activation's remote config, and again on a branding push. */
@RunWith(RobolectricTestRunner.class)
public class BrandingJobTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    private static byte[] logo(Realm realm) {
        realm.refresh();
        return new AccountTokenStore(realm).getAllDevices().get(0).getPublicKey();
    }

    @Test
    public void activationAndBrandingPushDownloadTheLogo() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        AccountServer server = new AccountServer(ctx, new SdkMessageCodec(ctx)).start();
        Realm realm = TokenRepository.openRealm();
        try {
            ViewContract view = new ViewContract() {
                public Context getContext() { return ctx; }
                public Activity getActivity() { return null; }
                public Activity getHostActivity() { return null; }
                public void showSnackbar(String message) {}
                public void showMessage(String message) {}
                public void showDialogWithAction(String title, View.OnClickListener listener) {}
                public void showDialogFragment(DialogFragment fragment) {}
                public void showError(String prompt, View.OnClickListener listener) {}
                public void showActionSnackbar(String message, View.OnClickListener listener) {}
                public Realm getRealm() { return realm; }
            };
            AuthPointGateway.getInstance().initialize(ctx);
            AtomicReference<Object> result = new AtomicReference<>();
            new ActivationManager().activate(server.newActivation("Acme VPN", "alice"), false, view, null, false)
                    .subscribe(result::set, result::set);
            await(() -> result.get() != null && logo(realm) != null);
            Bitmap bitmap = BitmapFactory.decodeByteArray(logo(realm), 0, logo(realm).length);
            assertEquals(200, bitmap.getWidth());

            // The logo is dropped locally; a branding push fetches the remote config again.
            AccountConfig token = new AccountTokenStore(realm).getAllDevices().get(0);
            TokenRepository.getInstance().setTokenImage(realm, token.getDeviceId(), null, null);
            assertNull(logo(realm));
            Bundle data = new Bundle();
            data.putString(Constants.ACTION_KEY, Constants.BRANDING_ACTION);
            data.putString(Constants.PAYLOAD_KEY, "{}");
            Robolectric.setupService(MessagingService.class).onMessageReceived(new RemoteMessage(data));
            await(() -> logo(realm) != null);
        } finally {
            TokenRepository.closeQuietly(realm);
            server.stop();
        }
    }
}
