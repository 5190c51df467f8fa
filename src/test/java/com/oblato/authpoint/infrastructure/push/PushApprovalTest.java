package com.oblato.authpoint.infrastructure.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.oblato.authpoint.R;
import com.oblato.authpoint.infrastructure.TokenRepository;
import com.oblato.authpoint.service.AccountTokenStore;
import com.oblato.authpoint.service.ActivationManager;
import com.oblato.authpoint.service.CountdownController;
import com.oblato.authpoint.stub.server.AccountServer;
import com.oblato.authpoint.stub.server.SdkMessageCodec;
import com.oblato.authpoint.util.Constants;
import com.oblato.authpoint.view.activity.AboutActivity;
import com.oblato.authpoint.view.activity.MainActivity;
import com.oblato.authpoint.view.activity.SecurityActivity;
import com.oblato.authpoint.view.activity.SplashActivity;
import com.oblato.authpoint.view.activity.OnlineTransactionActivity;
import com.oblato.authpoint.view.fragment.DisplayPukFragment;
import com.oblato.authpoint.view.fragment.RegisterPinFragment;
import com.oblato.authpoint.view.fragment.ValidatePinFragment;
import android.content.Intent;
import android.content.Context;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import com.google.firebase.messaging.RemoteMessage;
import java.util.List;
import java.util.Map;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * From the app's start: a managed token activated against the account server stand-in,
 * the app sent to the background, transactions pushed through MessagingService as FCM would;
 * the notification's Approve/Deny, run by NotificationResponseHandler, reach the server, or open
 * the transaction screen with the answer when the token's PIN must be asked first.
 */
@RunWith(RobolectricTestRunner.class)
public class PushApprovalTest {

    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        server = new AccountServer(RuntimeEnvironment.getApplication(), new SdkMessageCodec(RuntimeEnvironment.getApplication())).start();
    }

    @After
    public void tearDown() {
        server.stop();
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    /** Activates a managed token as the Welcome screen's presenter does. */
    private AccountServer.Token activate() {
        String qr = server.newActivation("Acme VPN", "alice");
        org.robolectric.android.controller.ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.android.controller.ActivityController<AboutActivity> screen = Robolectric.buildActivity(AboutActivity.class).setup();
        AboutActivity welcome = screen.get();
        new ActivationManager().activate(qr, false, welcome, null, false).timeout(60, java.util.concurrent.TimeUnit.SECONDS).blockingFirst();
        shadowOf(Looper.getMainLooper()).idle();
        Realm realm = TokenRepository.openRealm();
        assertEquals(1, new AccountTokenStore(realm).getIds().size());
        screen.pause().stop().destroy();
        splash.pause().stop().destroy();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return server.tokens().get(0);
    }

    /** Pushes a transaction through MessagingService as FCM would; returns the notification shown. */
    private Notification push(AccountServer.Token token, String title) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> e : server.createTransaction(token, title).entrySet()) bundle.putString(e.getKey(), e.getValue());
        Robolectric.setupService(MessagingService.class).onMessageReceived(new RemoteMessage(bundle));
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    /** Fires a notification action (0 Deny, 1 Approve) as the system does: NotificationResponseHandler runs it. */
    private void tap(Notification n, int action) throws Exception {
        assertEquals(2, n.actions.length);
        n.actions[action].actionIntent.send();
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationResponseHandler.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildIntentService(NotificationResponseHandler.class, answer).create().get().onHandleIntent(answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void approveAndDenyFromTheNotificationReachTheServer() throws Exception {
        AccountServer.Token token = activate();
        tap(push(token, "Login to Acme VPN"), 1);
        tap(push(token, "Login to Acme Mail"), 0);
        // Both answers were sent from the background: no screen opened, the server holds them
        // (an approval only with a valid signature code).
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(Boolean.TRUE, token.requests.get(0).approved);
        assertEquals(Boolean.FALSE, token.requests.get(1).approved);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View dialog(FragmentActivity activity, Class<?> type) {
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Registers a PIN for the token on the Security screen (its PIN switch). */
    private static void protect(String pin) throws Exception {
        ActivityController<SecurityActivity> screen = Robolectric.buildActivity(SecurityActivity.class).setup();
        CountdownController.getInstance().register(screen.get().getRealm(), screen.get());
        RecyclerView tokens = screen.get().findViewById(R.id.rv_all_tokens);
        idle();
        tokens.measure(0, 0);
        tokens.layout(0, 0, 1000, 1000);
        tokens.getChildAt(0).findViewById(R.id.sw_item).performClick();
        View register = dialog(screen.get(), RegisterPinFragment.class);
        ((EditText) register.findViewById(R.id.et_pin)).setText(pin);
        ((EditText) register.findViewById(R.id.et_pin_confirmation)).setText(pin);
        register.findViewById(R.id.btn_register_pin).performClick();
        dialog(screen.get(), DisplayPukFragment.class).findViewById(R.id.btn_ok).performClick();
        idle();
        screen.pause().stop().destroy();
    }

    @Test
    public void pinBoundTokenOpensTheScreenWithTheAnswerAndAsksThePin() throws Exception {
        AccountServer.Token token = activate();
        protect("1357");
        Notification n = push(token, "Login to Acme VPN");
        // The app is opened (Main locks the protected token again) and left before the action.
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().pause().stop().destroy();
        idle();
        Robolectric.buildActivity(MainActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().pause().stop().destroy();
        idle();
        tap(n, 1);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OnlineTransactionActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Constants.ACTION_APPROVE, open.getAction());
        assertNull(token.requests.get(0).approved);
        OnlineTransactionActivity screen = Robolectric.buildActivity(OnlineTransactionActivity.class, open).setup().get();
        View pin = dialog(screen, ValidatePinFragment.class);
        ((EditText) pin.findViewById(R.id.et_pin)).setText("9999");
        pin.findViewById(R.id.btn_confirm).performClick();
        idle();
        // A wrong PIN is told as on Main's token-PIN dialog.
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
        assertTrue(message.getText().toString(), message.getText().toString().startsWith(screen.getString(R.string.wrong_pin)));
        ((EditText) pin.findViewById(R.id.et_pin)).setText("1357");
        pin.findViewById(R.id.btn_confirm).performClick();
        idle();
        screen.findViewById(R.id.btn_approve).performClick();
        idle();
        assertEquals(Boolean.TRUE, token.requests.get(0).approved);
        assertTrue(screen.isFinishing());
    }
}
