package com.oblato.authpoint.view.activity;

import static com.oblato.authpoint.view.activity.ThirdPartyTokenJobTest.dialog;
import static com.oblato.authpoint.view.activity.ThirdPartyTokenJobTest.idle;
import static com.oblato.authpoint.view.activity.ThirdPartyTokenJobTest.openMain;
import static com.oblato.authpoint.view.activity.ThirdPartyTokenJobTest.rowMenu;
import static com.oblato.authpoint.view.activity.ThirdPartyTokenJobTest.rows;
import static com.oblato.authpoint.view.activity.ThirdPartyTokenJobTest.scan;
import static com.oblato.authpoint.view.activity.ThirdPartyTokenJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.oblato.authpoint.R;
import com.oblato.authpoint.stub.server.AccountServer;
import com.oblato.authpoint.stub.server.SdkMessageCodec;
import com.oblato.authpoint.view.fragment.DeleteFragment;
import com.oblato.authpoint.view.fragment.InfoFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Managed tokens on Main: activated from a scanned QR, their codes, sync, copy, info, delete. */
@RunWith(RobolectricTestRunner.class)
public class ManagedTokenJobTest {

    private AccountServer server;
    private AccountServer other;

    @After
    public void tearDown() {
        if (server != null) server.stop();
        if (other != null) other.stop();
    }

    /** Google Play services on the device (the host's part). */
    @Implements(GoogleApiAvailability.class)
    public static class ShadowPlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void activatedTokenShowsServerCodesSyncsAndCopies() throws Exception {
        MainActivity main = openMain();
        server = new AccountServer(RuntimeEnvironment.getApplication(), new SdkMessageCodec(RuntimeEnvironment.getApplication())).start();
        scan(main, server.newActivation("Acme VPN", "alice"));
        for (int i = 0; i < 40 && rows(main).isEmpty(); i++) idle();
        AccountServer.Token token = server.tokens().get(0);
        assertTrue(token.active);

        View row = rows(main).get(0);
        String code = text(row, R.id.tv_token_otp).replace(" ", "");
        assertTrue(code, server.checkCode(token, code));

        rowMenu(row, 1);
        for (int i = 0; i < 20; i++) idle();

        assertTrue(shows(main.getWindow().getDecorView(), main.getString(R.string.synchronization_successful)));

        // long press on the code copies it
        rows(main).get(0).findViewById(R.id.tv_token_otp).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text(rows(main).get(0), R.id.tv_token_otp).replace(" ", ""),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // info shows the region the server sent
        rowMenu(rows(main).get(0), 0);
        View info = dialog(main, InfoFragment.class).getView();
        assertEquals("local", text(info, R.id.tv_was_region));
        info.findViewById(R.id.btn_close).performClick();
        idle();

        // a second token; the first is deleted from its row menu, on the server first
        scan(main, server.newActivation("Beta Mail", "bob"));
        for (int i = 0; i < 40 && rows(main).size() < 2; i++) idle();
        rowMenu(rows(main).stream().filter(r -> text(r, R.id.tv_token_label).equals(token.name)).findFirst().get(), 3);
        View delete = dialog(main, DeleteFragment.class).getView();
        ((CheckBox) delete.findViewById(R.id.cb_delete_agreement)).setChecked(true);
        delete.findViewById(R.id.btn_yes).performClick();
        for (int i = 0; i < 20 && !token.deleted; i++) idle();
        assertTrue(token.deleted);
        main = openMain();
        assertEquals(1, rows(main).size());
        assertTrue(server.checkCode(server.tokens().get(1), text(rows(main).get(0), R.id.tv_token_otp).replace(" ", "")));
    }

    /** Each server gets the push token at activation, and a new one when the app is reopened. */
    @Test
    @Config(shadows = ShadowPlayServices.class)
    public void newPushTokenIsRegisteredWithEveryServerWhenTheAppIsReopened() throws Exception {
        MainActivity main = openMain();
        server = new AccountServer(RuntimeEnvironment.getApplication(), new SdkMessageCodec(RuntimeEnvironment.getApplication())).start();
        other = new AccountServer(RuntimeEnvironment.getApplication(), new SdkMessageCodec(RuntimeEnvironment.getApplication())).start();
        scan(main, server.newActivation("Acme VPN", "alice"));
        for (int i = 0; i < 40 && rows(main).size() < 1; i++) idle();
        scan(main, other.newActivation("Mail", "bob"));
        for (int i = 0; i < 40 && rows(main).size() < 2; i++) idle();
        String first = FirebaseInstanceId.getInstance().getToken();
        assertEquals(first, server.tokens().get(0).devices.get(0).pushToken);
        assertEquals(first, other.tokens().get(0).devices.get(0).pushToken);

        FirebaseInstanceId.getInstance().deleteInstanceId();
        String second = FirebaseInstanceId.getInstance().getToken();
        main.finish();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        assertEquals(MainActivity.class, StartExample.follow(Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()).getClass());
        for (int i = 0; i < 5; i++) idle();
        assertEquals(second, server.tokens().get(0).devices.get(0).pushToken);
        assertEquals(second, other.tokens().get(0).devices.get(0).pushToken);
    }
}
