package com.oblato.authpoint.view.component.biometric;

import com.oblato.authpoint.model.TextLengthStatus;
import com.oblato.authpoint.util.AppUtils;

/**
 * {@link TextValidator} implementation which reports an empty text and a text of
 * invalid length as different errors.
 */
public class TextLengthValidator extends TextValidator {

    /**
     * Constructor with listener.
     *
     * @param listener
     *         validation listener
     */
    public TextLengthValidator(ValidationListener listener) {
        super(listener);
        setAllowEmpty(true);
    }

    @Override
    protected boolean validate(String text) {
        // This bypasses isValid. There is no minimum length check and no trimming, so checkText
        // sees the raw text. Empty text and wrong length are reported as separate statuses.
        if (!text.isEmpty() && checkText(text)) {
            // Unlike the base class, this requires a non-null listener.
            getListener().onValid();
            return true;
        }
        if (text.isEmpty()) {
            getListener().showError(TextLengthStatus.TEXT_EMPTY);
        } else {
            getListener().showError(TextLengthStatus.TEXT_LENGTH);
        }
        return false;
    }

    @Override
    public boolean checkText(String text) {
        int length = text.length();
        return AppUtils.isApiAtLeast2(length);
    }

    @Override
    protected int getMinLength() {
        return 0;
    }
}
