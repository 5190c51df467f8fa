package com.oblato.authpoint.model.error;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.oblato.authpoint.R;
import com.oblato.authpoint.model.ErrorCategory;
import com.oblato.authpoint.service.ErrorReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * ErrorReporter turns the app's error-code exceptions (ErrorCodeException) and HTTP failures
 * (ApiException) into their specific texts, not the generic "356" one.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiExceptionMessageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void appCodesAndServerCodesReachTheirOwnMessages() {
        String app = ErrorReporter.describeError(context, ErrorCategory.SYNC, new ErrorCodeException("310"));
        assertTrue(app, app.startsWith(ErrorCategory.SYNC.getErrorTitle(context)));
        assertTrue(app, app.contains(context.getString(R.string.error_internet_connection)));

        String server = ErrorReporter.describeError(context, ErrorCategory.AUTHENTICATION,
                new ApiException(409, "206025003"));
        assertTrue(server, server.contains(context.getString(R.string.authentication_completed_error)));

        String status = ErrorReporter.describeError(context, ErrorCategory.MIGRATE, new ApiException(401));
        assertTrue(status, status.contains(context.getString(R.string.user_is_not_authorized)));
    }
}
