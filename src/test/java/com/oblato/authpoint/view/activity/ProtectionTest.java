package com.oblato.authpoint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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
import com.oblato.authpoint.service.AccountTokenStore;
import com.oblato.authpoint.service.AuthPointGateway;
import com.oblato.authpoint.service.CountdownController;
import com.oblato.authpoint.view.fragment.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.remote.config.RequestInfo;

import java.time.Duration;

/** Protection (job 9) from the security screen: screenshot blocking, a token's PIN, the PUK. */
@RunWith(RobolectricTestRunner.class)
public class ProtectionTest {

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

    /** The token row's PIN switch, after the list has applied its pending updates. */
    private static View tokenSwitch(RecyclerView tokens) {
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

    @Test
    public void screenshotsTokenPinPukAndPinChange() throws Exception {
        // the app's start initialises the SDK gateway
        Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        idle();
        SecurityActivity security = Robolectric.buildActivity(SecurityActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SecurityActivity.class)).setup().get();
        // a third-party token added as the activation manager adds it
        RequestInfo info = AuthPointGateway.getInstance().loadDevice(
                "otpauth://totp/Example:alice@example.com?secret=GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ&issuer=Example");
        new AccountTokenStore(security.getRealm()).saveImage(info.getAccountName(), security, null, false);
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
        assertEquals(1, tokens.getAdapter().getItemCount());
        tokenSwitch(tokens).performClick();

        Fragment register = dialog(security, RegisterPinFragment.class);
        ((EditText) register.getView().findViewById(R.id.et_pin)).setText("1357");
        ((EditText) register.getView().findViewById(R.id.et_pin_confirmation)).setText("1357");
        register.getView().findViewById(R.id.btn_register_pin).performClick();

        String puk = shownPuk(security);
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
    }
}
