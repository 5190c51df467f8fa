package com.oblato.authpoint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.oblato.authpoint.R;
import com.oblato.authpoint.service.AccountTokenStore;
import com.oblato.authpoint.service.AuthPointGateway;
import com.oblato.authpoint.view.fragment.DisplayPukFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.remote.config.RequestInfo;

/** Protection (job 9) from the security screen: screenshot blocking, a token's PIN, the PUK. */
@RunWith(RobolectricTestRunner.class)
public class ProtectionTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment dialog(SecurityActivity activity, Class<?> type) {
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + activity.getSupportFragmentManager().getFragments());
    }

    @Test
    public void tokenPinRegisteredShowsPukAndScreenshotsBlock() throws Exception {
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
        tokens.measure(0, 0);
        tokens.layout(0, 0, 1000, 1000);
        assertEquals(1, tokens.getAdapter().getItemCount());
        tokens.getChildAt(0).findViewById(R.id.sw_item).performClick();

        Fragment register = dialog(security, com.oblato.authpoint.view.fragment.RegisterPinFragment.class);
        ((EditText) register.getView().findViewById(R.id.et_pin)).setText("1357");
        ((EditText) register.getView().findViewById(R.id.et_pin_confirmation)).setText("1357");
        register.getView().findViewById(R.id.btn_register_pin).performClick();

        Fragment puk = dialog(security, DisplayPukFragment.class);
        assertNotNull(puk.getView());
        assertEquals(View.VISIBLE, security.findViewById(R.id.rl_change_pin).getVisibility());
    }
}
