package com.oblato.authpoint.model.error;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.oblato.authpoint.R;
import com.oblato.authpoint.model.ErrorCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivationExceptionTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sdkCodesGiveTheirOwnMessageAndUnknownOrMisspelledCodesTheInternalError() {
        assertEquals(context.getString(R.string.wrong_pin),
                new ActivationException("530").describe(context, ErrorCategory.PIN));
        assertEquals(context.getString(R.string.invalid_server_response),
                new ActivationException("056").describe(context, ErrorCategory.ACTIVATION));
        assertEquals(context.getString(R.string.internal_error),
                new ActivationException("56").describe(context, ErrorCategory.ACTIVATION));
        assertEquals(context.getString(R.string.internal_error),
                new ActivationException("").describe(context, ErrorCategory.ACTIVATION));
    }
}
