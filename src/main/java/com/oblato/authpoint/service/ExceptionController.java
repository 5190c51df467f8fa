package com.oblato.authpoint.service;

import android.content.Context;

import com.oblato.authpoint.model.ErrorCategory;

/**
 * The error helpers under the name some callers use; the work is ErrorReporter's.
 */
public final class ExceptionController {

    private ExceptionController() {
    }

    public static void logThrowable(Throwable throwable) {
        ErrorReporter.logThrowable(throwable);
    }

    public static void logException(Exception exception) {
        ErrorReporter.logException(exception);
    }

    public static String getMessage(Context context, ErrorCategory category, Throwable throwable) {
        return ErrorReporter.describeError(context, category, throwable);
    }
}
