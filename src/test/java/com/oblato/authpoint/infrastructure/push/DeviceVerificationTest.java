package com.oblato.authpoint.infrastructure.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.oblato.authpoint.R;
import com.oblato.authpoint.service.ActivationManager;
import com.oblato.authpoint.stub.server.AccountServer;
import com.oblato.authpoint.stub.server.SdkMessageCodec;
import com.oblato.authpoint.view.activity.AboutActivity;
import com.oblato.authpoint.view.activity.MainActivity;
import com.oblato.authpoint.view.activity.SplashActivity;
import com.oblato.authpoint.view.activity.VerifyNotificationActivity;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * From the app's start: a token activated against the account server stand-in, two
 * device-verification requests pushed through MessagingService with the app in the background.
 * Each shows a notification with Deny/Verify whose tap opens VerifyNotificationActivity with the
 * request's details; the first is verified on that screen, the second denied from its
 * notification, and the server records both answers.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceVerificationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private AccountServer server;

    @After
    public void tearDown() {
        server.stop();
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) screens.get(2).get().findViewById(id)).getText().toString();
    }

    /** Pushes the request, checks its notification's actions and follows its tap to the verification screen. */
    private Notification pushAndOpen(Map<String, String> data) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> e : data.entrySet()) bundle.putString(e.getKey(), e.getValue());
        Robolectric.setupService(MessagingService.class).onMessageReceived(new RemoteMessage(bundle));
        idle();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.btn_deny).toUpperCase(), n.actions[0].title.toString());
        assertEquals(app.getString(R.string.btn_verify).toUpperCase(), n.actions[1].title.toString());
        screens.add(Robolectric.buildActivity(SplashActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup());
        screens.add(Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup());
        idle();
        Intent verify = shadowOf(app).getNextStartedActivity();
        assertEquals(VerifyNotificationActivity.class.getName(), verify.getComponent().getClassName());
        screens.add(Robolectric.buildActivity(VerifyNotificationActivity.class, verify).setup());
        return n;
    }

    private void closeScreens() {
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        screens.clear();
    }

    @Test
    public void twoPushedRequestsOpenTheirScreenAndAreVerifiedAndDenied() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        server = new AccountServer(app, new SdkMessageCodec(app)).start();
        String qr = server.newActivation("Acme VPN", "alice");
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().pause().stop().destroy();
        ActivityController<AboutActivity> welcome = Robolectric.buildActivity(AboutActivity.class).setup();
        new ActivationManager().activate(qr, false, welcome.get(), null, false).timeout(60, TimeUnit.SECONDS).blockingFirst();
        idle();
        welcome.pause().stop().destroy();
        AccountServer.Token token = server.tokens().get(0);

        pushAndOpen(server.createVerification(token, "Pixel of Alice"));
        assertTrue(text(R.id.tv_confirmation_message).endsWith("Pixel of Alice"));
        assertTrue(text(R.id.tv_transaction_user).endsWith("alice"));
        screens.get(2).get().findViewById(R.id.btn_verify).performClick();
        idle();
        assertTrue(screens.get(2).get().isFinishing());
        assertEquals(true, token.requests.get(0).approved);
        closeScreens();

        Notification second = pushAndOpen(server.createVerification(token, "Tablet of Alice"));
        assertTrue(text(R.id.tv_confirmation_message).endsWith("Tablet of Alice"));
        closeScreens();
        second.actions[0].actionIntent.send();
        Intent answer = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(NotificationResponseHandler.class, answer).create().get().onHandleIntent(answer);
        idle();
        assertEquals(false, token.requests.get(1).approved);
    }
}
