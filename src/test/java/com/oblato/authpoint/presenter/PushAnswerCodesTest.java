package com.oblato.authpoint.presenter;

import android.app.Activity;

import com.oblato.authpoint.service.AuthPointGateway;
import com.oblato.authpoint.util.Constants;
import com.oblato.authpoint.view.activity.OnlineTransactionActivity;
import com.oblato.authpoint.view.activity.VerifyNotificationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The answer a request screen returns to the screen that opened it (read there under
 * EXTRA_MESSAGE_ID): 301 cancelled, 302 approved, 303 denied, 304 verification cancelled,
 * 305 verified, 306 verification denied.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAnswerCodesTest {

    @Before
    public void setUp() {
        AuthPointGateway.getInstance().initialize(RuntimeEnvironment.getApplication());
    }

    private static int answer(Activity screen) {
        return shadowOf(screen).getResultIntent().getIntExtra(Constants.EXTRA_MESSAGE_ID, -1);
    }

    @Test
    public void pushApprovalScreenAnswers() {
        OnlineTransactionActivity screen = Robolectric.buildActivity(OnlineTransactionActivity.class).create().get();
        PushApprovalPresenter presenter = new PushApprovalPresenter(screen);

        presenter.onPushResult(true);
        assertEquals(302, answer(screen));
        presenter.onPushResult(false);
        assertEquals(303, answer(screen));
        screen.cancelTransaction();
        assertEquals(301, answer(screen));
    }

    @Test
    public void deviceVerificationScreenAnswers() {
        VerifyNotificationActivity screen = Robolectric.buildActivity(VerifyNotificationActivity.class).create().get();
        VerificationPresenter presenter = new VerificationPresenter(screen);

        presenter.onPushResult(true);
        assertEquals(305, answer(screen));
        presenter.onPushResult(false);
        assertEquals(306, answer(screen));
        screen.cancelTransaction();
        assertEquals(304, answer(screen));
    }
}
