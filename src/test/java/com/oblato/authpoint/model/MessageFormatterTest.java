package com.oblato.authpoint.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.oblato.authpoint.R;
import com.oblato.authpoint.util.AppUtils;
import com.oblato.authpoint.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import app.device.TransactionResponse;

/**
 * A pushed transaction's payload becomes the notification text: user, time (seconds) and origin,
 * with NO_DATA for what the payload lacks.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageFormatterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void transactionPayloadFillsTheNotificationFields() {
        long sent = 1700000000L;
        TransactionResponse push = new TransactionResponse(
                "{\"nid\":\"n1\",\"ts\":" + sent + ",\"tid\":\"t1\",\"tp\":1,\"u\":\"alice@example.com\",\"aomtid\":\"tx-9\"}");

        String text = MessageFormatter.buildAuthenticationText(push, context);
        assertTrue(text, text.startsWith(context.getString(R.string.title_online_authentication)));
        assertTrue(text, text.contains("alice@example.com"));
        assertTrue(text, text.contains(context.getString(R.string.authentication_time) + Constants.SPACE_UTF_8
                + AppUtils.formatDateTimeDefault(context, sent, TimeUnit.SECONDS)));
        assertTrue(text, text.endsWith(context.getString(R.string.authentication_origin) + Constants.SPACE_UTF_8
                + Constants.NO_DATA));

        assertEquals(Constants.NO_DATA, MessageFormatter.getUserLabel(new TransactionResponse("{\"ts\":1}")));
    }
}
