/*
 * Carries an HTTP status and an optional server error code, and turns them into localized user
 * messages per ErrorCategory. getErrorMessage picks one private helper by category. Each helper
 * checks the error code first: a known code maps to its own string and any other code gives
 * internal_error. Only when there is no error code does the helper fall back to the status code.
 * getMessage builds a diagnostic line from the class name, the error code text and the status.
 */
package com.oblato.authpoint.model.error;

import android.content.Context;

import com.oblato.authpoint.R;
import com.oblato.authpoint.model.ErrorCategory;
import com.oblato.authpoint.util.Constants;

import java.io.IOException;

public class ApiException extends IOException {

    private int statusCode;
    /**
     * An empty or null value means "no error code"; hasErrorCode treats both the same way.
     */
    private String errorCode;

    public ApiException(int statusCode) {
        this.statusCode = statusCode;

        // Set to an empty string so the status-only constructor always counts as having no error
        // code.
        errorCode = "";
    }

    public ApiException(int statusCode, String errorCode) {
        this.statusCode = statusCode;
        this.errorCode = errorCode;
    }

    /**
     * Never returns null: new ApiException(401) yields "401", and new ApiException(401,
     * "004004004") yields "004004004".
     */
    public String getErrorCode(){
        return hasErrorCode()? errorCode : String.valueOf(statusCode);
    }

    /**
     * Only 400, 401 and 500 pass through; any other status, for example 404 or 409, is reported as
     * "500".
     */
    public String getStatusCodeText() {
        switch (statusCode){
            case 400:
            case 401:
            case 500:
                return String.valueOf(statusCode);
        }

        return String.valueOf(500);
    }

    /**
     * VERIFICATION reuses the authentication messages. A null category throws NullPointerException
     * from the enum switch.
     */
    public String getErrorMessage(ErrorCategory errorCategory, Context context) {
        switch (errorCategory) {
            case ACTIVATION:
                return getActivationErrorMessage(context);
            case AUTHENTICATION:
            case VERIFICATION:
                return getAuthenticationErrorMessage(context);
            case DEVICE:
                return getDeviceErrorMessage(context);
            case MIGRATE:
                return getMigrateErrorMessage(context);
            default:
                return context.getString(R.string.internal_error);
        }
    }

    /**
     * With an error code present, only "300013003" has its own message. The status is never
     * consulted in that case, even if it is 400.
     */
    private String getMigrateErrorMessage(Context context) {
        if (hasErrorCode()) {
            switch (errorCode) {
                case "300013003":
                    return context.getString(R.string.error_migration_activate_first);
                default:
                    return context.getString(R.string.internal_error);
            }
        }

        switch (statusCode) {
            case 400:
                return context.getString(R.string.bad_request);
            case 401:
                return context.getString(R.string.user_is_not_authorized);
            case 500:
                return context.getString(R.string.internal_server_error);
            default:
                return context.getString(R.string.internal_error);
        }
    }

    private String getAuthenticationErrorMessage(Context context) {
        if (hasErrorCode()) {
            switch (errorCode) {
                case "206025003":
                    return context.getString(R.string.authentication_completed_error);
                default:
                    return context.getString(R.string.internal_error);
            }
        }

        switch (statusCode) {
            case 400:
                return context.getString(R.string.bad_request);
            case 401:
                return context.getString(R.string.user_is_not_authorized);
            case 500:
                return context.getString(R.string.internal_server_error);
            default:
                return context.getString(R.string.internal_error);
        }
    }

    /**
     * Any error code at all gives internal_error. Unlike the other helpers, 401 is not mapped here
     * and falls to internal_error, while 409 and 415 have their own strings.
     */
    private String getDeviceErrorMessage(Context context) {
        if (hasErrorCode()) {
            return context.getString(R.string.internal_error);
        }

        switch (statusCode) {
            case 400:
                return context.getString(R.string.bad_request);
            case 409:
                return context.getString(R.string.mobile_conflict);
            case 415:
                return context.getString(R.string.unsupported_media_type);
            case 500:
                return context.getString(R.string.internal_server_error);
            default:
                return context.getString(R.string.internal_error);
        }
    }

    /**
     * The first three codes share invalid_qr_code. A status of 200 with no error code maps to
     * service_is_not_online.
     */
    private String getActivationErrorMessage(Context context) {
        if (hasErrorCode()) {
            switch (errorCode) {
                case "004004001":
                case "004004002":
                case "004004003":
                    return context.getString(R.string.invalid_qr_code);
                case "004004004":
                    return context.getString(R.string.server_qr_code_expired);
                case "004006001":
                    return context.getString(R.string.server_qr_code_already_used);
                default:
                    return context.getString(R.string.internal_error);
            }
        }

        switch (statusCode) {
            case 200:
                return context.getString(R.string.service_is_not_online);
            case 400:
                return context.getString(R.string.bad_request);
            case 401:
                return context.getString(R.string.user_is_not_authorized);
            case 500:
                return context.getString(R.string.internal_server_error);
            default:
                return context.getString(R.string.internal_error);
        }
    }

    public boolean hasErrorCode() {
        return errorCode != null && !errorCode.isEmpty();
    }

    @Override
    public String getMessage() {
        // Parts are joined with Constants.SPACE_UTF_8. For new ApiException(401) the result is the
        // class name, "401" (from getErrorCode), then 401 again. A status of 0 is left out.
        try {
            StringBuffer errorMessage = new StringBuffer();

            errorMessage.append(ApiException.class.getName());

            // getErrorCode never returns null, so this branch always appends.
            if (getErrorCode() != null) {
                errorMessage.append(Constants.SPACE_UTF_8);
                errorMessage.append(getErrorCode());
            }

            if (statusCode != 0) {
                errorMessage.append(Constants.SPACE_UTF_8);
                errorMessage.append(statusCode);
            }

            return errorMessage.toString();
        } catch (Exception ex) {
            // Neither constructor passes a message to IOException, so this fallback returns null.
            return super.getMessage();
        }
    }
}
