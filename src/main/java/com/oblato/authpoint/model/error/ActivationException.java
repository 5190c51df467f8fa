/*
 * Carries a string error code and turns it into a localized message through describe. The code is
 * set once in the constructor, since its setter is private. No message is passed to Exception, so
 * getMessage is null and the text comes only from describe.
 */
package com.oblato.authpoint.model.error;

import android.content.Context;

import com.oblato.authpoint.R;
import com.oblato.authpoint.model.ErrorCategory;

public class ActivationException extends Exception {

    private String code;

    /**
     * The code is kept as given, null included; describe handles a null code.
     */
    public ActivationException(String errorCode) {
        setCode(errorCode);
    }

    private void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Codes match as exact strings, so "50" or "050 " reach the default branch instead of matching
     * "050". Several codes share a message: 054 to 059, 250 to 252, 426 and 625 all give
     * invalid_server_response, and 150 to 152 give error_invalid_authentication. A null or empty
     * code gives internal_error even when a category is passed.
     */
    public String describe(final Context context, final ErrorCategory issue) {
        String errorMessage;
        if (code != null && !code.isEmpty()) {
            // A string switch on null throws NullPointerException, which is why the null check
            // above must come first.
            switch (code) {
                case "050":
                    errorMessage = context.getString(R.string.activation_aborted_by_server);
                    break;
                case "053":
                    errorMessage = context.getString(R.string.invalid_credentials);
                    break;
                case "054":
                case "055":
                case "056":
                case "057":
                case "058":
                case "059":
                    errorMessage = context.getString(R.string.invalid_server_response);
                    break;
                case "062":
                    errorMessage = context.getString(R.string.activation_data_not_valid);
                    break;
                case "150":
                case "151":
                case "152":
                    errorMessage = context.getString(R.string.error_invalid_authentication);
                    break;
                case "153":
                    errorMessage = context.getString(R.string.error_decrypt_transaction);
                    break;
                case "155":
                case "156":
                case "157":
                    errorMessage = context.getString(R.string.error_invalid_verification);
                    break;
                case "158":
                    errorMessage = context.getString(R.string.error_decrypt_verification);
                    break;
                case "250":
                case "251":
                case "252":
                case "426":
                    errorMessage = context.getString(R.string.invalid_server_response);
                    break;
                case "525":
                case "526":
                    errorMessage = context.getString(R.string.invalid_pin);
                    break;
                case "527":
                    errorMessage = context.getString(R.string.invalid_new_pin);
                    break;
                case "530":
                    errorMessage = context.getString(R.string.wrong_pin);
                    break;
                case "531":
                    errorMessage = context.getString(R.string.new_pin_must_be_different);
                    break;
                case "532":
                    errorMessage = context.getString(R.string.pin_is_mandatory);
                    break;
                case "533":
                    errorMessage = context.getString(R.string.invalid_puk);
                    break;
                case "535":
                    errorMessage = context.getString(R.string.wrong_puk);
                    break;
                case "600":
                    errorMessage = context.getString(R.string.invalid_qr_code);
                    break;
                case "601":
                case "602":
                case "603":
                case "605":
                case "606":
                    errorMessage = context.getString(R.string.unsupported_qr_code);
                    break;
                case "607":
                    errorMessage = context.getString(R.string.invalid_key);
                    break;
                case "625":
                    errorMessage = context.getString(R.string.invalid_server_response);
                    break;
                default:
                    // For example, code "999" with a non-null issue returns
                    // issue.getErrorMessage(context), and with a null issue returns
                    // internal_error.
                    errorMessage = issue == null ? context.getString(R.string.internal_error) : issue.getErrorMessage(context);
                    break;
            }
        } else {
            errorMessage = context.getString(R.string.internal_error);
        }
        return errorMessage;
    }
}
