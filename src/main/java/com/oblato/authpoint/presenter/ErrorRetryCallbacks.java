/*
 * Callbacks for a task that ends either in an error, with category and request code, or in
 * completion.
 */
package com.oblato.authpoint.presenter;

import com.oblato.authpoint.model.ErrorCategory;

public interface ErrorRetryCallbacks {
    void onError(Exception e, ErrorCategory errorCategory, int requestCode);
    void onComplete();
}
