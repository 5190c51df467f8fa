/*
 * Lets a view report errors, say whether it is ready, and handle activation clicks.
 */
package com.oblato.authpoint.presenter;

public interface AuthViewContract {

    void reportError(String message);

    boolean isReady();

    void onActivateClicked();
}
