package com.oblato.authpoint.presenter;

import android.content.Intent;
import android.os.Bundle;

/**
 * Authentication fragment interface.
 */
public interface AuthFragmentView {

    /**
     * Restores state from bundle.
     *
     * @param state Bundle state for restoration
     * @return true if the state was restored
     */
    boolean restoreState(Bundle state);

    /**
     * Attaches activation listener.
     *
     * @param listener Listener for activation event callbacks
     */
    void setListener(BaseActivationPresenter.ActivationListener listener);

    /**
     * Handles a result delivered to the fragment.
     *
     * @param code Request code
     * @param message Result code
     * @param intent Result data
     */
    void onActivityResult(int code, int message, Intent intent);

    /**
     * Displays the given message text to the user.
     */
    void showMessage(String message);

    /**
     * Reports whether the fragment is ready; the implementation defines what ready means.
     */
    boolean isReady();
}
