package com.oblato.authpoint.infrastructure.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.oblato.authpoint.infrastructure.TokenRepository;
import com.oblato.authpoint.service.AccountTokenStore;
import com.oblato.authpoint.service.ActivationManager;
import com.oblato.authpoint.stub.server.AccountServer;
import com.oblato.authpoint.stub.server.SdkMessageCodec;
import com.oblato.authpoint.view.activity.AboutActivity;
import com.oblato.authpoint.view.activity.SplashActivity;
import com.oblato.authpoint.view.activity.OnlineTransactionActivity;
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

/**
 * Job 5 from the app's start: a managed token activated against the account server stand-in,
 * the app sent to the background, a transaction pushed through MessagingService as FCM would;
 * the notification offers Deny/Approve and Approve is routed to NotificationResponseHandler.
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
        return server.tokens().get(0);
    }

    @Test
    public void pushedTransactionShowsApproveDenyAndApproveOpensTheApp() throws Exception {
        AccountServer.Token token = activate();
        Map<String, String> data = server.createTransaction(token, "Login to Acme VPN");
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> e : data.entrySet()) bundle.putString(e.getKey(), e.getValue());
        Robolectric.setupService(MessagingService.class).onMessageReceived(new RemoteMessage(bundle));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(2, shown.get(0).actions.length);
        Notification n = shown.get(0);
        n.actions[1].actionIntent.send();
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationResponseHandler.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildIntentService(NotificationResponseHandler.class, answer).create().get().onHandleIntent(answer);
        shadowOf(Looper.getMainLooper()).idle();
        // With no app check set up, the answer goes on in the app's transaction screen.
        assertEquals(OnlineTransactionActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
