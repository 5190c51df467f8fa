package com.oblato.authpoint.presenter;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import app.config.ErrorType;

import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.infrastructure.TokenRepository;
import com.oblato.authpoint.model.ErrorCategory;
import com.oblato.authpoint.model.error.ErrorCodeException;
import com.oblato.authpoint.service.AuthPointGateway;
import com.oblato.authpoint.service.ErrorReporter;
import com.oblato.authpoint.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Where a scanned code goes: activation, the transaction screen, or an error. */
@RunWith(RobolectricTestRunner.class)
public class ScanRoutingTest {

    private static final String OTPAUTH = "otpauth://totp/Example:alice?secret=JBSWY3DPEHPK3PXP&issuer=Example";

    private final List<String> shown = new ArrayList<>();
    private final List<String> routed = new ArrayList<>();
    private FragmentActivity activity;
    private BaseActivationPresenter presenter;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // As SplashActivity's presenter does at start.
        AuthPointGateway.getInstance().initialize(activity.getApplicationContext());
        ViewContract.ActivationView view = (ViewContract.ActivationView) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{ViewContract.ActivationView.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getContext":
                        case "getActivity":
                        case "getHostActivity":
                            return activity;
                        case "getRealm":
                            return TokenRepository.openRealm();
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        default:
                            shown.add(method.getName() + (args == null ? "" : " " + args[0]));
                            return null;
                    }
                });
        presenter = new BaseActivationPresenter(view);
        presenter.setListener(new BaseActivationPresenter.ActivationListener() {
            @Override public void onActivationFinished(boolean thirdParty) { routed.add("finished " + thirdParty); }
            @Override public void onRecognitionResult(ErrorType result, String code) { routed.add(result + " " + code); }
            @Override public void onActivationFailed() { routed.add("failed"); }
            @Override public void onBackupRestored() { routed.add("restored"); }
        });
    }

    private void scanned(String code, boolean fromTransaction) {
        Intent data = new Intent()
                .putExtra(Constants.EXTRA_QR_CODE_RESULT, code)
                .putExtra(Constants.EXTRA_IS_CAMERA_OPENED_FROM_TRANSACTION, fromTransaction);
        presenter.onActivityResult(2001, Activity.RESULT_OK, data);
    }

    private String error(String code) {
        return "showError " + ErrorReporter.describeError(activity, ErrorCategory.QRCODE, new ErrorCodeException(code));
    }

    @Test
    public void unknownTextIsRefusedAsUnsupported() {
        scanned("hello", false);
        assertEquals(error("575"), shown.get(shown.size() - 1));
        assertTrue(routed.isEmpty());
    }

    @Test
    public void activationCodeScannedForATransactionIsRefused() {
        scanned(OTPAUTH, true);
        assertEquals(error("577"), shown.get(shown.size() - 1));
        assertTrue(routed.isEmpty());
    }

    @Test
    public void aFailedScanOpensTheScannerAgainForTheSameOrigin() {
        presenter.onActivityResult(2001, 100, new Intent().putExtra(Constants.EXTRA_IS_CAMERA_OPENED_FROM_TRANSACTION, true));
        assertEquals(1102, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }
}
