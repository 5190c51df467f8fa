package com.oblato.authpoint.view.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.zxing.client.android.Intents;
import com.oblato.authpoint.R;
import com.oblato.authpoint.stub.server.AccountServer;
import com.oblato.authpoint.stub.server.SdkMessageCodec;
import com.oblato.authpoint.view.component.CustomCaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The launcher routes to Welcome, Activate opens the scanner, the scanned payload
 * activates the token with the account server stand-in and the app goes on to Main.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationJobTest {

    private AccountServer server;

    @Before
    public void startServer() throws Exception {
        server = new AccountServer(RuntimeEnvironment.getApplication(), new SdkMessageCodec(RuntimeEnvironment.getApplication())).start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Activity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return StartExample.follow(Robolectric.buildActivity(SplashActivity.class, launcher).setup().get());
    }

    @Test
    public void welcomeActivateScansAndActivatesThenMainShowsTheToken() throws Exception {
        String qr = server.newActivation("Acme VPN", "alice");
        Activity welcome = launch();
        assertEquals(WelcomeActivity.class, welcome.getClass());

        welcome.findViewById(R.id.btn_activate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(welcome);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        shadow.getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());

        // The camera screen, with no vision detector here, asks for the ZXing capture screen.
        Activity cameraActivity = Robolectric.buildActivity(CameraActivity.class, camera.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cameraActivity.isFinishing());
        ShadowActivity cam = shadowOf(cameraActivity);
        shadow.receiveResult(camera.intent, cam.getResultCode(), cam.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
        shadow.getNextStartedActivity();
        assertEquals(CustomCaptureActivity.class.getName(), capture.intent.getComponent().getClassName());

        // The capture screen hands back its scan as ZXing does.
        Intent scanned = new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, qr);
        shadow.receiveResult(capture.intent, Activity.RESULT_OK, scanned);

        Activity main = StartExample.follow(welcome);
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(server.tokens().get(0).active);
        android.widget.TextView otp = main.findViewById(R.id.tv_token_otp);
        assertTrue(otp.getText().toString(), otp.getText().toString().replace(" ", "").matches("\\d{6,8}"));
    }

    @Test
    public void activationLinkOpensWelcomeWhichActivatesAndGoesToMain() throws Exception {
        String qr = server.newActivation("Acme VPN", "alice");
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("authpoint://activation?" + qr));
        Activity welcome = StartExample.follow(Robolectric.buildActivity(SplashActivity.class, link).setup().get());
        assertEquals(WelcomeActivity.class, welcome.getClass());

        Activity main = StartExample.follow(welcome);
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(server.tokens().get(0).active);

        // a company and a user whose names have letters beyond ASCII
        ThirdPartyTokenJobTest.scan((MainActivity) main, server.newActivation("Café VPN", "zoë"));
        for (int i = 0; i < 40 && ThirdPartyTokenJobTest.rows(main).size() < 2; i++) ThirdPartyTokenJobTest.idle();
        assertEquals(2, ThirdPartyTokenJobTest.rows(main).size());
    }

    /** Waits for the screen to ask for a result and returns that request. */
    private static ShadowActivity.IntentForResult nextForResult(Activity from) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
            if (next != null && next.requestCode >= 0) {
                shadowOf(from).getNextStartedActivity();
                return next;
            }
            if (next == null) Thread.sleep(100);
        }
        throw new AssertionError(from.getClass().getSimpleName() + " asked for no result");
    }

    @Test
    public void manualFormValidatesThenAddsTheToken() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity welcome = launch();
        shadowOf(welcome).clickMenuItem(R.id.action_manual_activation);
        ShadowActivity.IntentForResult manualRequest = nextForResult(welcome);
        Activity manual = Robolectric.buildActivity(ManualActivationActivity.class, manualRequest.intent).setup().get();

        manual.findViewById(R.id.btn_activate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((com.google.android.material.textfield.TextInputLayout) manual.findViewById(R.id.layout_token_seed)).getError());
        assertNotNull(((com.google.android.material.textfield.TextInputLayout) manual.findViewById(R.id.layout_token_name)).getError());
        assertFalse(manual.isFinishing());

        ((android.widget.EditText) manual.findViewById(R.id.et_token_seed)).setText("JBSWY3DPEHPK3PXP");
        ((android.widget.EditText) manual.findViewById(R.id.et_token_name)).setText("Mail");
        ((android.widget.EditText) manual.findViewById(R.id.et_id_user)).setText("bob");
        manual.findViewById(R.id.btn_activate).performClick();
        for (int i = 0; i < 50 && !manual.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(manual).getResultCode());
        shadowOf(welcome).receiveResult(manualRequest.intent, Activity.RESULT_OK, null);

        Activity main = StartExample.follow(welcome);
        assertEquals(MainActivity.class, main.getClass());
        android.widget.TextView otp = main.findViewById(R.id.tv_token_otp);
        assertTrue(otp.getText().toString(), otp.getText().toString().replace(" ", "").matches("\\d{6,8}"));
    }
}
