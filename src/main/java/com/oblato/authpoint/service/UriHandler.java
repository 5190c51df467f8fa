package com.oblato.authpoint.service;

import android.app.Application;
import android.net.Uri;

import com.oblato.authpoint.model.error.ErrorCodeException;

public interface UriHandler {
    /**
     * Handles one incoming URI with an application-wide context; failures surface as ErrorCodeException.
     */
    boolean handleUri(Application application, Uri uri) throws ErrorCodeException;
}
