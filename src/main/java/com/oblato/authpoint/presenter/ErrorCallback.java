package com.oblato.authpoint.presenter;

import com.oblato.authpoint.model.ErrorCategory;

/**
 * Receives failures with their category and numeric code, and the size of a saved backup.
 */
public interface ErrorCallback {

    void onError(Exception ex, ErrorCategory category, int saCode);
    void onBackupSaved(long size);
}
