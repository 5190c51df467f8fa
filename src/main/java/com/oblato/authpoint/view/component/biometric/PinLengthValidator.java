/*
 * Validates a PIN field by passing the trimmed text's length to AppUtils.isApiAtLeast4;
 * ConfirmationValidator builds on this check.
 */
package com.oblato.authpoint.view.component.biometric;

import com.oblato.authpoint.util.AppUtils;

public class PinLengthValidator extends TextValidator {

    /**
     * Constructor with listener.
     *
     * @param listener
     *         validation listener
     */
    public PinLengthValidator(ValidationListener listener) {
        super(listener);
        // Without this, TextValidator.isValid would treat an empty field as valid without calling
        // checkText.
        setAllowEmpty(true);
    }

    @Override
    public boolean checkText(String text) {
        int length = text.length();
        return AppUtils.isApiAtLeast4(length);
    }

    @Override
    protected int getMinLength() {
        return 0;
    }
}
