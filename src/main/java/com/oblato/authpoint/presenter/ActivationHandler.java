package com.oblato.authpoint.presenter;

/**
 * What ManualActivationActivity calls on its presenter: the activation form, and reportError for
 * an error text to show.
 */
public interface ActivationHandler extends ActivationView {
    void reportError(String message);
}
