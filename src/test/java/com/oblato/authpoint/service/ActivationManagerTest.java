package com.oblato.authpoint.service;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.infrastructure.TokenRepository;
import com.oblato.authpoint.stub.server.AccountServer;
import com.oblato.authpoint.stub.server.SdkMessageCodec;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import io.realm.Realm;

/**
 * The app's activation of a managed token (device registration, the SDK's three steps, the final
 * call) against the account server stand-in, from the QR payload it hands out; the server
 * activates the token only when the final call carries the right first code.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationManagerTest {

    @Test
    public void qrPayloadActivatesTheTokenOnTheServer() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        AccountServer server = new AccountServer(ctx, new SdkMessageCodec(ctx)).start();
        try {
            String qr = server.newActivation("Acme VPN", "alice");
            Realm realm = TokenRepository.openRealm();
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
            new ActivationManager().activate(qr, false, view, null, false).subscribe(result::set, result::set);
            for (int i = 0; i < 400 && result.get() == null; i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            assertEquals(Boolean.TRUE, result.get());
            assertTrue(server.tokens().get(0).active);
        } finally {
            server.stop();
        }
    }
}
