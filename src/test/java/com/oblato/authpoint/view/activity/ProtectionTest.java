package com.oblato.authpoint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.oblato.authpoint.R;
import com.oblato.authpoint.infrastructure.CountdownTimerService;
import com.oblato.authpoint.service.CountdownController;
import com.oblato.authpoint.stub.server.AccountServer;
import com.oblato.authpoint.stub.server.SdkMessageCodec;
import com.oblato.authpoint.view.fragment.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Protection from the security screen: screenshot blocking, a token's PIN (register, change, disable), the PUK, a new PIN after a biometric check. */
@RunWith(RobolectricTestRunner.class)
public class ProtectionTest {

    private AccountServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment dialog(androidx.fragment.app.FragmentActivity activity, Class<?> type) {
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + activity.getSupportFragmentManager().getFragments());
    }

    private static boolean has(androidx.fragment.app.FragmentActivity activity, Class<?> type) {
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return true;
        }
        return false;
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The token row's PIN switch, after the list has applied its pending updates (and a second: the switch drops quicker taps). */
    private static View tokenSwitch(RecyclerView tokens) {
        try { Thread.sleep(1000); } catch (InterruptedException ignored) { }
        idle();
        tokens.measure(0, 0);
        tokens.layout(0, 0, 1000, 1000);
        return tokens.getChildAt(0).findViewById(R.id.sw_item);
    }

    /** Wrong PINs on switching the token's PIN off, until the lock-out dialog shows. */
    private static void lockOut(SecurityActivity security, RecyclerView tokens) {
        tokenSwitch(tokens).performClick();
        for (int i = 0; i < 10 && !has(security, ExceededAttemptsFragment.class); i++) {
            View disable = dialog(security, DisablePinFragment.class).getView();
            type(disable, R.id.et_pin, "9999");
            disable.findViewById(R.id.btn_confirm).performClick();
            idle();
        }
        dialog(security, ExceededAttemptsFragment.class);
    }

    /** The PUK the dialog shows, closed with OK. */
    private static String shownPuk(SecurityActivity activity) {
        View view = dialog(activity, DisplayPukFragment.class).getView();
        String puk = ((TextView) view.findViewById(R.id.tv_puk_value)).getText().toString().replaceAll("\\W", "");
        assertTrue(puk, puk.length() >= 8);
        view.findViewById(R.id.btn_ok).performClick();
        idle();
        return puk;
    }

    private static MainActivity newMain() {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
    }

    /** The code Main shows for its first token. */
    private static String code(MainActivity main) {
        return ThirdPartyTokenJobTest.text(ThirdPartyTokenJobTest.rows(main).get(0), R.id.tv_token_otp).replace(" ", "");
    }

    /** A tap on Main's first token row, as the list's touch listener sees it. */
    private static void tapFirstRow(MainActivity main) {
        RecyclerView list = ThirdPartyTokenJobTest.list(main);
        View row = ThirdPartyTokenJobTest.rows(main).get(0);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The token's switch on registers a PIN: the PUK is shown, then biometrics are offered and enabled. */
    private static String registerPin(SecurityActivity security, RecyclerView tokens) {
        tokenSwitch(tokens).performClick();
        View register = dialog(security, RegisterPinFragment.class).getView();
        type(register, R.id.et_pin, "1357");
        type(register, R.id.et_pin_confirmation, "1357");
        register.findViewById(R.id.btn_register_pin).performClick();
        String puk = shownPuk(security);
        dialog(security, ActivateBiometricsFragment.class).getView().findViewById(R.id.btn_enable_on_bottom_sheet).performClick();
        biometricSuccess();
        assertTrue(((SwitchCompat) security.findViewById(R.id.sw_item_biometric)).isChecked());
        return puk;
    }

    /** A successful biometric check, then the fingerprint animation that follows it. */
    private static void biometricSuccess() {
        idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    @Test
    public void screenshotsTokenPinPukAndPinChange() throws Exception {
        // from the app's start: a managed token activated from a scanned QR, then a third-party token
        MainActivity main = ThirdPartyTokenJobTest.openMain();
        // biometrics on the device (Robolectric's BiometricManager reports an enrolled one)
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.USE_BIOMETRIC);
        server = new AccountServer(main, new SdkMessageCodec(main)).start();
        ThirdPartyTokenJobTest.scan(main, server.newActivation("Acme VPN", "alice"));
        for (int i = 0; i < 40 && ThirdPartyTokenJobTest.rows(main).isEmpty(); i++) ThirdPartyTokenJobTest.idle();
        ThirdPartyTokenJobTest.scan(main,
                "otpauth://totp/Example:alice@example.com?secret=GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ&issuer=Example");
        SecurityActivity security = Robolectric.buildActivity(SecurityActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SecurityActivity.class)).setup().get();
        // no lock-out left from an earlier test of this process (the reset a valid PUK makes)
        CountdownController.getInstance().register(security.getRealm(), security);

        SwitchCompat screenshots = security.findViewById(R.id.sw_item_screenshot);
        screenshots.performClick();
        idle();
        int secure = security.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE;
        assertEquals(screenshots.isChecked() ? 0 : WindowManager.LayoutParams.FLAG_SECURE, secure);

        // a new screen (its list holds the token) keeps the screenshot setting
        security = Robolectric.buildActivity(SecurityActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SecurityActivity.class)).setup().get();
        assertEquals(secure, security.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        RecyclerView tokens = security.findViewById(R.id.rv_all_tokens);
        assertEquals(2, tokens.getAdapter().getItemCount());
        String puk = registerPin(security, tokens);
        assertEquals(View.VISIBLE, security.findViewById(R.id.rl_change_pin).getVisibility());

        // change the app PIN with the current one: a new PUK is shown
        security.findViewById(R.id.rl_change_pin).performClick();
        View change = dialog(security, ChangePinFragment.class).getView();
        type(change, R.id.et_current_pin, "1357");
        type(change, R.id.et_new_pin, "2468");
        type(change, R.id.et_confirmation_pin, "2468");
        change.findViewById(R.id.btn_change).performClick();
        String newPuk = shownPuk(security);
        assertNotEquals(puk, newPuk);

        // the token's PIN switched off with the changed PIN: Main shows its code again
        tokenSwitch(tokens).performClick();
        View disable = dialog(security, DisablePinFragment.class).getView();
        type(disable, R.id.et_pin, "2468");
        disable.findViewById(R.id.btn_confirm).performClick();
        assertFalse(((SwitchCompat) tokenSwitch(tokens)).isChecked());
        main = newMain();
        assertTrue(code(main), code(main).matches("\\d+"));

        // protected again; biometrics off asks for the PIN, "Forgot PIN?" sets a new one after the biometric check
        newPuk = registerPin(security, tokens);
        assertTrue(((SwitchCompat) tokenSwitch(tokens)).isChecked());
        security.findViewById(R.id.sw_item_biometric).performClick();
        dialog(security, ValidatePinFragment.class).getView().findViewById(R.id.tv_forgot_pass).performClick();
        View forgot = dialog(security, ChangePassByBiometricsFragment.class).getView();
        type(forgot, R.id.et_bio_new_pin, "8642");
        type(forgot, R.id.et_bio_confirmation_pin, "8642");
        forgot.findViewById(R.id.btn_bio_change).performClick();
        biometricSuccess();
        assertNotEquals(newPuk, shownPuk(security));

        // on Main the protected token opens with the new PIN, after a wrong one
        main = newMain();
        assertFalse(code(main).matches("\\d+"));
        for (String pin : new String[] {"1111", "8642"}) {
            tapFirstRow(main);
            View validate = dialog(main, ValidatePinFragment.class).getView();
            type(validate, R.id.et_pin, pin);
            validate.findViewById(R.id.btn_confirm).performClick();
            idle();
        }
        assertTrue(code(main), code(main).matches("\\d+"));
        String internal = main.getString(R.string.internal_error);
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            TextView message = shown.findViewById(R.id.tv_message);
            if (message != null) assertFalse(message.getText().toString(), message.getText().toString().contains(internal));
        }
    }

    @Test
    public void turningTheDeviceWithThePinDialogOpenKeepsTheSecurityScreen() throws Exception {
        MainActivity main = ThirdPartyTokenJobTest.openMain();
        server = new AccountServer(main, new SdkMessageCodec(main)).start();
        ThirdPartyTokenJobTest.scan(main, server.newActivation("Acme VPN", "alice"));
        for (int i = 0; i < 40 && ThirdPartyTokenJobTest.rows(main).isEmpty(); i++) ThirdPartyTokenJobTest.idle();
        ActivityController<SecurityActivity> screen = Robolectric.buildActivity(SecurityActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SecurityActivity.class)).setup();
        tokenSwitch(screen.get().findViewById(R.id.rv_all_tokens)).performClick();
        dialog(screen.get(), RegisterPinFragment.class);
        // the system recreates the screen and its dialog, which has lost the token it was shown for
        screen.recreate();
        idle();
        assertNotNull(screen.get().findViewById(R.id.rv_all_tokens));
    }
}
