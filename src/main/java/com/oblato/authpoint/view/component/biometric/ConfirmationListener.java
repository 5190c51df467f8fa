package com.oblato.authpoint.view.component.biometric;

/**
 * A listener for a confirmation field that is also told when two valid entries differ.
 */
public interface ConfirmationListener extends ValidationListener{
    /**
     * Returns the validator of the field the confirmation is compared with
     */
    ConfirmationValidator getValidator();

    /**
     * Triggered when both PIN and confirmation PIN has valid length, but they are not Equal
     */
    void onMismatch();
}
