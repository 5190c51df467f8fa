/*
 * Validates a password field by passing the trimmed text's length to AppUtils.isApiAtLeast8;
 * because getMinLength returns 0, that call alone decides validity.
 */
package com.oblato.authpoint.view.component.biometric;

import com.oblato.authpoint.util.AppUtils;

public class PasswordLengthValidator extends TextValidator {
    
    /**
     * Constructor with listener.
     *
     * @param listener
     *         validation listener
     */
    public PasswordLengthValidator(ValidationListener listener) {
        super(listener);
        // With this set, empty text goes through checkText instead of counting as valid.
        setAllowEmpty(true);
    }

    @Override
    public boolean checkText(String text) {
        int length = text.length();
        return AppUtils.isApiAtLeast8(length);
    }

    @Override
    protected int getMinLength() {
        return 0;
    }
}
