/*
 * Validates a PIN confirmation field against a second, paired validator taken from the listener,
 * and reports to both fields' listeners so each shows valid or error from the combined state.
 */
package com.oblato.authpoint.view.component.biometric;

import com.oblato.authpoint.model.TextLengthStatus;

public class ConfirmationValidator extends PinLengthValidator {
    private ConfirmationListener callback;

    public ConfirmationValidator(ConfirmationListener listener) {
        super(listener);
        callback = listener;
    }

    @Override
    protected boolean validate(String text) {
        // Both validators' last texts decide the outcome, and only matching valid texts return
        // true; for example, two valid but different texts call onMismatch and return false.
        ConfirmationValidator validator = callback.getValidator();
        boolean current = isValid(text);
        boolean another = validator.isCurrentTextValid();
        if (current && another) {
            if (text.equals(validator.getText())) {
                callback.onValid();
                validator.getListener().onValid();
                return true;
            } else {
                callback.onMismatch();
            }
        } else if (!current && !another) {
            callback.showError(TextLengthStatus.UNDEFINED);
        } else if (current) {
            callback.onValid();
        } else { // another_is_valid
            callback.showError(TextLengthStatus.UNDEFINED);
            validator.getListener().onValid();
        }
        return false;
    }
}
