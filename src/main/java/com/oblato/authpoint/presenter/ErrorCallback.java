/*
 * Reports a categorized error with its code, or a timeout interval.
 */
package com.oblato.authpoint.presenter;

import com.oblato.authpoint.model.ErrorCategory;

public interface ErrorCallback {

    void onError(Exception ex, ErrorCategory category, int saCode);
    void onTimeout(long interval);
}
