/*
 * Classifies errors by the operation that raised them and turns each category into text through
 * the given Context's string resources. The three lookups differ in coverage: getErrorMessage has
 * its own text for just two categories. getErrorTitle and getOperationName name every constant, so
 * their empty-string default is reached only by a constant added without a case.
 */
package com.oblato.authpoint.model;

import android.content.Context;

import com.oblato.authpoint.R;

public enum ErrorCategory {
    ACTIVATION,
    AUTHENTICATION,
    BIOMETRY,
    DELETE,
    DEVICE,
    INITIALIZATION,
    MIGRATE,
    PIN,
    PUK,
    QRCODE,
    SYNC,
    TOKEN_MANAGEMENT,
    BACKUP,
    RESTORE,
    VERIFICATION,
    PULL_AUTHENTICATION;

    /**
     * SYNC and MIGRATE get specific messages; every other category, PIN for example, falls through
     * to the generic internal_error string.
     */
    public String getErrorMessage(Context context) {
        switch (this) {
            case SYNC:
                return context.getString(R.string.error_syncing_token);
            case MIGRATE:
                return context.getString(R.string.error_migrating_token);
            default:
                return context.getString(R.string.internal_error);
        }

    }

    /**
     * Every constant has a case here, though some share a resource, as noted below.
     */
    public String getErrorTitle(Context context) {
        switch (this) {
            case ACTIVATION:
                return context.getString(R.string.activation_error_title);
            case INITIALIZATION:
                return context.getString(R.string.initialization_error_title);
            case DEVICE:
                return context.getString(R.string.device_error_title);
            case AUTHENTICATION:
            // Pull authentication shares the authentication title, so both show the same heading.
            case PULL_AUTHENTICATION:
                return context.getString(R.string.authentication_error_title);
            case QRCODE:
                return context.getString(R.string.qrcode_error_title);
            case TOKEN_MANAGEMENT:
                return context.getString(R.string.token_management_error_title);
            case PUK:
                return context.getString(R.string.puk_error_title);
            case PIN:
                return context.getString(R.string.pin_error_title);
            case SYNC:
                return context.getString(R.string.sync_error_title);
            case MIGRATE:
                return context.getString(R.string.migration_error_title);
            case BIOMETRY:
                return context.getString(R.string.biometry_error_title);
            case DELETE:
                return context.getString(R.string.delete_error_title);
            case BACKUP:
                return context.getString(R.string.backup_error_title);
            // RESTORE reuses the backup title resource, while getOperationName gives it its own
            // op_restore text.
            case RESTORE:
                return context.getString(R.string.backup_error_title);
            case VERIFICATION:
                return context.getString(R.string.verification_error_title);
            // Not reached by the current sixteen constants; a new constant without a case here
            // gets an empty title.
            default:
                return "";
        }
    }

    /**
     * Unlike the title lookup, each constant here maps to its own resource, PULL_AUTHENTICATION
     * and RESTORE included.
     */
    public String getOperationName(Context context) {
        switch (this) {
            case ACTIVATION:
                return context.getString(R.string.op_activation);
            case INITIALIZATION:
                return context.getString(R.string.op_initialization);
            case DEVICE:
                return context.getString(R.string.op_device);
            case AUTHENTICATION:
                return context.getString(R.string.op_authentication);
            case QRCODE:
                return context.getString(R.string.op_qrcode);
            case TOKEN_MANAGEMENT:
                return context.getString(R.string.op_token_management);
            case PUK:
                return context.getString(R.string.op_puk);
            case PIN:
                return context.getString(R.string.op_pin);
            case SYNC:
                return context.getString(R.string.op_sync);
            case MIGRATE:
                return context.getString(R.string.op_migrate);
            case BIOMETRY:
                return context.getString(R.string.op_biometry);
            case DELETE:
                return context.getString(R.string.op_delete);
            case BACKUP:
                return context.getString(R.string.op_backup);
            case RESTORE:
                return context.getString(R.string.op_restore);
            case VERIFICATION:
                return context.getString(R.string.op_verification);
            case PULL_AUTHENTICATION:
                return context.getString(R.string.op_pull_authentication);
            // Same rule as the title default: only a constant added without a case returns "".
            default:
                return "";
        }
    }
}
