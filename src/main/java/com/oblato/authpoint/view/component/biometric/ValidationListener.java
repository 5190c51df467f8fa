package com.oblato.authpoint.view.component.biometric;

import com.oblato.authpoint.model.TextLengthStatus;

/**
 * This interface is used by {@link TextValidator} to pass the results
 * of the validation to the classes showing them on the user's screen
 */

public interface ValidationListener {
    /**
     * Called by TextValidator when the input complies with the given rules.
     */
    void onValid();

    /**
     * Called by TextValidator when the input does not comply with the given rules.
     *
     * @param error an instance of {@link TextLengthStatus} which represents the
     *              kind of error that is supposed to be displayed
     */
    void showError(TextLengthStatus error);
}
