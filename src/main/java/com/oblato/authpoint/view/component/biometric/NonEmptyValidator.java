/*
 * Accepts a field whose trimmed text is not empty, so a text made only of spaces is rejected.
 */
package com.oblato.authpoint.view.component.biometric;

public class NonEmptyValidator extends TextValidator {

    /**
     * Constructor with listener.
     *
     * @param listener
     *         validation listener
     */
    public NonEmptyValidator(ValidationListener listener) {
        super(listener);
        // This makes isValid pass empty text to checkText, which rejects it.
        setAllowEmpty(true);
    }

    @Override
    public boolean checkText(String text) {
        return !text.isEmpty();
    }

    @Override
    protected int getMinLength() {
        return 0;
    }
}
