/*
 * Checks a PIN and is told when entry is cancelled.
 */
package com.oblato.authpoint.presenter;

public interface PinValidator {

    boolean isValid(String pin);
    void onCancel();
}
