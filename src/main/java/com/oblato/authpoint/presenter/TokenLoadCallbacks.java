/*
 * Callbacks for loading tokens: the list on success, or the exception with its error category and
 * a layout id on failure.
 */
package com.oblato.authpoint.presenter;

import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.model.ErrorCategory;

import java.util.List;

public interface TokenLoadCallbacks {
    void onTokensLoaded(List<AccountConfig> tokens);
    void onError(Exception e, ErrorCategory errorCategory, int layoutId);
}
