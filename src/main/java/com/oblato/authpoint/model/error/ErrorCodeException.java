/*
 * Carries a string error code, and optionally the throwable behind it, for failures such as
 * connectivity, PIN, biometrics, QR scanning and backup. describe maps known codes to localized
 * messages, while isConnectionError and isServerFailure classify the code by numeric range.
 * throwUnchecked raises a new instance from code that does not declare it.
 */
package com.oblato.authpoint.model.error;

import android.content.Context;

import com.oblato.authpoint.R;
import com.oblato.authpoint.model.ErrorCategory;
import com.oblato.authpoint.service.ErrorReporter;

public class ErrorCodeException extends Exception {

    private String code;

    /**
     * Held apart from Throwable's own cause, which these constructors leave unset, so read it
     * through rootCause rather than getCause.
     */
    private Throwable cause;

    /**
     * No message reaches Exception, so getMessage is null and describe supplies the text.
     */
    public ErrorCodeException(String errorCode) {
        setCode(errorCode);
    }

    public ErrorCodeException(String errorCode, Throwable throwable) {
        setCode(errorCode);
        setCause(throwable);
    }

    public String getCode() {
        return code;
    }

    /**
     * Codes match as exact strings; unlisted ones use the ErrorCategory message, or internal_error
     * when it is null, and a null or empty code always gives internal_error. Several codes share a
     * message: 100, 101 and 103 give error_invalid_authentication, and 575 and 577 give
     * unsupported_qr_code. Codes 309, 310, 312 and 329 also count as connection errors below.
     */
    public String describe(final Context context, final ErrorCategory issue) {
        String errorMessage;
        if (code != null && !code.isEmpty()) {
            switch (code) {
                case "001":
                    errorMessage = context.getString(R.string.error_token_already_activated);
                    break;
                case "100":
                case "101":
                    errorMessage = context.getString(R.string.error_invalid_authentication);
                    break;
                case "102":
                    errorMessage = context.getString(R.string.error_decrypt_push);
                    break;
                case "103":
                    errorMessage = context.getString(R.string.error_invalid_authentication);
                    break;
                case "309":
                    errorMessage = context.getString(R.string.error_connection_timeout);
                    break;
                case "310":
                    errorMessage = context.getString(R.string.error_internet_connection);
                    break;
                case "312":
                    errorMessage = context.getString(R.string.error_data_restricted);
                    break;
                case "329":
                    errorMessage = context.getString(R.string.authentication_error);
                    break;
                case "500":
                    errorMessage = context.getString(R.string.error_pin_not_validated);
                    break;
                case "551":
                    errorMessage = context.getString(R.string.pin_needed_to_use_biometric_advice);
                    break;
                case "552":
                    errorMessage = context.getString(R.string.error_biometry_not_enabled_due_invalid_authentication);
                    break;
                case "556":
                    errorMessage = context.getString(R.string.error_no_strong_biometric);
                    break;
                case "575":
                    errorMessage = context.getString(R.string.unsupported_qr_code);
                    break;
                case "576":
                    errorMessage = context.getString(R.string.invalid_qr_code);
                    break;
                case "577":
                    errorMessage = context.getString(R.string.unsupported_qr_code);
                    break;
                case "578":
                    errorMessage = context.getString(R.string.error_decrypt_qr_code);
                    break;
                case "900":
                    errorMessage = context.getString(R.string.error_invalid_url_parameter);
                    break;
                case "901":
                    errorMessage = context.getString(R.string.camera_opening_error);
                    break;
                case "700":
                    errorMessage = context.getString(R.string.error_backup_not_found);
                    break;
                case "703":
                    errorMessage = context.getString(R.string.error_backup_no_space);
                    break;
                case "704":
                    errorMessage = context.getString(R.string.error_backup);
                    break;
                case "702":
                    errorMessage = context.getString(R.string.error_google_drive);
                    break;
                case "701":
                    errorMessage = context.getString(R.string.error_backup_permission_g_drive);
                    break;
                case "707":
                    errorMessage = context.getString(R.string.error_restore);
                    break;
                default:
                    errorMessage = issue == null ? context.getString(R.string.internal_error) : issue.getErrorMessage(context);
                    break;
            }
        } else {
            errorMessage = context.getString(R.string.internal_error);
        }
        return errorMessage;
    }

    public Throwable rootCause() {
        return cause;
    }

    /**
     * Parses the code as a decimal int, so leading zeros drop: "310" and "0310" both give 310 and
     * true, while "350" gives false. A null or non-numeric code throws NumberFormatException,
     * which is logged and yields false.
     */
    public boolean isConnectionError() {
        try {
            int number = Integer.parseInt(getCode());
            return number >= 300 && number <= 349;
        } catch (NumberFormatException ex) {
            ErrorReporter.logThrowable(ex);
            return false;
        }
    }

    /**
     * Uses 500 to 524 inclusive, so "500" is true while "525" and "551" are false; parse failures
     * are logged and return false as above.
     */
    public boolean isServerFailure() {
        try {
            int number = Integer.parseInt(getCode());
            return number >= 500 && number <= 524;
        } catch (NumberFormatException ex) {
            ErrorReporter.logThrowable(ex);
            return false;
        }
    }

    /**
     * The setter is public, so the code can change after construction, and later calls to describe
     * and the range checks see the new value.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public void setCause(Throwable cause) {
        this.cause = cause;
    }

    // Throws the checked exception without declaring it
    public static void throwUnchecked(String errorCode) {
        // The new instance is caught as a Throwable and handed to sneakyThrow, which rethrows that
        // same object; no other exception can reach this catch.
        try {
            throw new ErrorCodeException(errorCode);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * T is inferred as RuntimeException at the call site, and the erased cast lets the checked
     * ErrorCodeException pass undeclared. This method never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
