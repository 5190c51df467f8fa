package com.oblato.authpoint.presenter;

/**
 * View operations for authentication screens: reporting errors, readiness and the activate action.
 */
public interface AuthViewContract {

    void reportError(String message);

    boolean isReady();

    void onActivateClicked();
}
