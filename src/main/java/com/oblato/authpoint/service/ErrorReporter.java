/*
 * Turns a failure into a user-facing message made of the category's error title, a line break, a
 * description and a formatted error code, and can show it on the current screen. describeError
 * picks a formatter by the throwable's type, mapping plain network, SSL, state and Drive JSON
 * failures onto fixed ErrorCodeException codes, then hands off to one of three append helpers. It
 * keeps one piece of static state, lastError, which describeError clears and appendApiError fills
 * only for code "356". lastErrorSummary reads it, so the summary reflects only the most recent
 * describeError call. isNetworkError classifies a throwable without building any text.
 */
package com.oblato.authpoint.service;

import android.app.Activity;
import android.content.Context;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.oblato.authpoint.R;
import com.oblato.authpoint.WASApplication;
import com.oblato.authpoint.model.ErrorCategory;
import com.oblato.authpoint.model.error.ActivationException;
import com.oblato.authpoint.model.error.ErrorCodeException;
import com.oblato.authpoint.model.error.ApiException;
import com.oblato.authpoint.util.AppUtils;
import com.oblato.authpoint.util.Constants;
import com.oblato.authpoint.view.activity.BaseActivity;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLPeerUnverifiedException;

public class ErrorReporter {

    /**
     * Root cause of the last "356" error described, shared by every caller of this class; it is
     * null after any describeError call that ended with another code.
     */
    private static Throwable lastError;

    /**
     * Formats an application-domain error: the exception's own description, then a code built by
     * joining the app domain prefix, the category's operation name and the exception's code, so
     * code "309" gives prefix + operation + "309". Returns the whole builder, title included.
     */
    private static String appendApiError(
        Context context, ErrorCategory category, StringBuilder result, ErrorCodeException appException) {
        result.append(appException.describe(context, category));
        String errorCode = AppUtils.getString(R.string.app_domain_error_code) + category.getOperationName(context) +
            appException.getCode();
        result.append(AppUtils.formatErrorCode(context, category.getOperationName(context), errorCode, appException));

        // Only the catch-all code keeps its root cause for lastErrorSummary. The comparison
        // ignores case, and a null code is skipped so it cannot throw.
        if (appException.getCode() != null && appException.getCode().equalsIgnoreCase("356")) {
            lastError = appException.rootCause();
        }
        return result.toString();
    }

    /**
     * Same layout as appendApiError but with the SDK domain prefix, and it never touches
     * lastError.
     */
    private static String appendSdkError(
        Context context, ErrorCategory category, StringBuilder result, ActivationException activationException) {
        result.append(activationException.describe(context, category));
        String errorCode = AppUtils.getString(R.string.sdk_domain_error_code) + category.getOperationName(context) +
            activationException.getCode();
        result.append(
            AppUtils.formatErrorCode(context, category.getOperationName(context), errorCode, activationException));
        return result.toString();
    }

    /**
     * An HTTP error that carries its own code uses it as it is; otherwise the code is built from
     * the HTTP domain prefix, the operation name and getErrorCode().
     */
    private static String appendHttpError(Context context, StringBuilder result, ErrorCategory category, ApiException httpException) {
        result.append(httpException.getErrorMessage(category, context));
        String errorCode = httpException.hasErrorCode() ? httpException.getErrorCode() :
            AppUtils.getString(R.string.http_domain_error_code) + category.getOperationName(context) +
            httpException.getErrorCode();
        result.append(AppUtils.formatErrorCode(context, category.getOperationName(context), errorCode, httpException));
        return result.toString();
    }

    /**
     * Always starts from a cleared lastError and the title plus line break, then returns from
     * exactly one branch. Branch order matters: a throwable matching several checks takes the
     * first one, so ActivationException is tested before ErrorCodeException, and the specific
     * IOException subtypes come before the generic IOException branch.
     */
    public static String describeError(Context context, ErrorCategory category, Throwable throwable) {
        lastError = null;
        StringBuilder result = new StringBuilder();
        result.append(category.getErrorTitle(context));
        result.append(Constants.BREAK_LINES);

        if (throwable instanceof ActivationException) {
            return appendSdkError(context, category, result, (ActivationException) throwable);
        } else if (throwable instanceof ErrorCodeException) {
            return appendApiError(context, category, result, (ErrorCodeException) throwable);

        } else if (throwable instanceof SSLPeerUnverifiedException) {
            return appendApiError(context, category, result, new ErrorCodeException("330"));

        } else if (throwable instanceof IllegalStateException) {
            return appendApiError(context, category, result, new ErrorCodeException("904"));

        } else if (throwable instanceof UnknownHostException) {
            return appendApiError(context, category, result, new ErrorCodeException("303"));

        } else if (throwable instanceof ConnectException) {
            // ConnectException is a SocketException, so it stops here; the next branch catches the
            // remaining socket failures with the same code.
            return appendApiError(context, category, result, new ErrorCodeException("310"));

        } else if (throwable instanceof SocketException) {
            return appendApiError(context, category, result, new ErrorCodeException("310"));

        } else if (throwable instanceof SocketTimeoutException) {
            return appendApiError(context, category, result, new ErrorCodeException("309"));

        } else if (throwable instanceof ApiException) {
            return appendHttpError(context, result, category, (ApiException) throwable);

        } else if (throwable instanceof IOException) {
            // Generic I/O failures default to "356" with the cause kept, so lastErrorSummary can
            // report it.
            ErrorCodeException exception = new ErrorCodeException("356", throwable);

            // A Drive JSON error replaces that default and drops the cause: error code 403 maps to
            // "701", 404 to "700", and any other code to "702".
            if (throwable instanceof GoogleJsonResponseException) {
                GoogleJsonResponseException gje = ((GoogleJsonResponseException) throwable);
                exception = new ErrorCodeException("702");
                if (gje.getDetails().getCode() == 403) {
                    exception = new ErrorCodeException("701");

                } else if (gje.getDetails().getCode() == 404) {
                    exception = new ErrorCodeException("700");
                }
            }
            return appendApiError(context, category, result, exception);

        } else {
            // Anything not matched above, an Error or a null throwable included, ends here as
            // "356".
            logThrowable(throwable);
            return appendApiError(context, category, result, new ErrorCodeException("356", throwable));
        }
    }

    /**
     * Builds the simple class name and, when a message exists, the separator, a space and the
     * message. For example, an IOException with message "x" gives IOException, separator, space,
     * x. Returns null when nothing was stored by the last describeError call.
     */
    public static String lastErrorSummary(Context context) {

        if (lastError != null) {
            StringBuilder result = new StringBuilder();
            result.append(lastError.getClass().getSimpleName());

            if (lastError.getMessage() != null) {
                result.append(Constants.MORE_INFO_SEPARATOR);
                result.append(Constants.SPACE_UTF_8);
                result.append(lastError.getMessage());
            }
            return result.toString();
        }
        return null;
    }

    /**
     * Requires the application context to be a WASApplication, or the cast fails. The message is
     * built and shown only when the current activity is a BaseActivity; otherwise nothing is shown
     * and lastError is left unchanged.
     */
    public static void reportError(Context context, Exception exception, ErrorCategory category) {
        logException(exception);
        Activity mCurrentActivity =
            ((WASApplication) context.getApplicationContext()).getCurrentActivity();

        if (mCurrentActivity  instanceof BaseActivity) {
            String error = describeError(context, category, exception);
            ((BaseActivity) mCurrentActivity).showMessage(error);
        }
    }

    public static void logException(Exception ex) {
        // Nothing is logged for any exception type.
        if (!(ex instanceof ActivationException) && !(ex instanceof ErrorCodeException)
                && !(ex instanceof ConnectException) && !(ex instanceof SocketTimeoutException)
                && !(ex instanceof ApiException)) {
            boolean unknownHost = ex instanceof UnknownHostException;
        }
    }

    /**
     * An ErrorCodeException decides for itself. Besides that, only host, connect, socket and timeout
     * failures count as network errors; other IOExceptions, including SSL failures, do not.
     */
    public static boolean isNetworkError(Throwable err) {

        if (err instanceof ErrorCodeException) {
            return ((ErrorCodeException) err).isConnectionError();

        } else if (err instanceof UnknownHostException || err instanceof ConnectException || err instanceof SocketException || err instanceof SocketTimeoutException) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Passes the throwable first and then the code, as a message, to the two logging hooks.
     */
    public static void logError(String code, Throwable ex) {
        logThrowable(ex);
        logMessage(code);
    }

    public static void logMessage(String message) {
        // Intentionally empty.
    }

    public static void logThrowable(Throwable throwable) {
        // Intentionally empty.
    }
}
