package com.oblato.authpoint.view.component.biometric;

import android.text.Editable;
import android.text.TextWatcher;

import com.oblato.authpoint.model.TextLengthStatus;

/**
 * An abstract class which is used to validate text entered in {@link android.widget.EditText}.
 * This class implements TextWatcher in order to validate the entered text while it's being
 * entered by user. This class delegates the UI interaction tasks to the
 * {@link ValidationListener} passed in the constructor.
 * The real text validation is delegated by the sub classes of this via implementing the method
 * {@link #checkText(String)}.
 */
public abstract class TextValidator implements TextWatcher {
    /**
     * Last text received in afterTextChanged
     */
    private String text = "";

    /**
     * flag variable which decides if an empty text is passed to {@link #checkText(String)};
     * when false, an empty text is valid without being checked
     */
    private boolean allowEmpty;

    /**
     * instance of {@link ValidationListener}
     */
    private ValidationListener listener;

    /**
     * Constructor which accepts a implementation of {@link ValidationListener}
     *
     * @param listener a implementation of {@link ValidationListener}
     */
    public TextValidator(ValidationListener listener) {
        // The listener may be null; validate then reports nothing to it.
        this.listener = listener;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}


    @Override
    public void afterTextChanged(Editable s) {
        // The text is kept so getText, validateCurrentText and isCurrentTextValid can use it
        // later, for example when a paired field compares against it.
        text = s.toString();
        validate(text);
    }

    /**
     * This checks the text using the {@link #isValid(String)} method and if the
     * result of the validation is valid then it call {@link ValidationListener#onValid()} otherwise
     * {@link ValidationListener#showError(TextLengthStatus)} is called.
     *
     * @param text1 {@link String} to be validated
     * @return true if it's valid otherwise false.
     */
    protected boolean validate(String text1) {
        // The base class reports every failure with TextLengthStatus.UNDEFINED. Subclasses that
        // need distinct statuses override this method.
        if (isValid(text1)) {
            if (null != listener) {
                listener.onValid();
            }
            return true;
        }
        if (null != listener) {
            listener.showError(TextLengthStatus.UNDEFINED);
        }
        return false;
    }

    /**
     * Returns true if the entered {@link String} is valid otherwise false
     *
     * @param text {@link String} to be validated
     * @return returns true if it's valid, otherwise false.
     */
    public boolean isValid(String text) {
        // The minimum length is checked on the untrimmed text, but checkText gets the trimmed
        // text. For example, with a minimum of 3, "a  " passes this check and checkText sees "a".
        if (text.length() < getMinLength()) {
            return false;
        }

        // Empty text is valid without checking only while allowEmpty is false. Whitespace-only
        // text is not empty here, so it reaches checkText as "".
        if (allowEmpty || !text.isEmpty()) {
            return checkText(text.trim());
        }
        return true;
    }

    /**
     * Validates again the last text received in TextWatcher's afterTextChanged
     *
     * @return true if the last text is valid
     */
    public boolean validateCurrentText() {
        // This notifies the listener again with the stored text. It does not wait for a new edit.
        return validate(text);
    }

    /**
     * Returns the text that was entered by user.
     *
     * @return text that is entered by user
     */
    public String getText() {
        return text;
    }

    /**
     * Returns instance of currently registered listener
     *
     * @return {@link ValidationListener}, current listener that is attached to this validator
     */
    public ValidationListener getListener() {
        return listener;
    }

    /**
     * Returns true if the last text received in afterTextChanged is valid,
     * otherwise returns false
     *
     * @return true or false
     */
    public boolean isCurrentTextValid() {
        // Unlike validateCurrentText, this only computes the result and notifies no listener.
        return isValid(text);
    }


    /**
     * This method is where the sub classes are supposed to add their real implementation of checking
     * the entered text.
     *
     * @param text1 a {@link String} to be checked by sub classes.
     * @return true if the text complies with the specific rules of inherited validator, otherwise false
     */
    public abstract boolean checkText(String text1);

    /**
     * Returns the minimum acceptable length of the text. A shorter text is invalid
     * and {@link #checkText(String)} is not called for it.
     *
     * @return a int which shows minimum acceptable length of text.
     */
    protected abstract int getMinLength();

    /**
     * This method sets if the {@link TextValidator} passes an empty string to
     * {@link #checkText(String)}. If it is set to false then an empty string is
     * valid without being checked.
     *
     * @param allowEmp A boolean flag which if true makes an empty text be checked like
     *                 any other text
     */
    void setAllowEmpty(boolean allowEmp) {
        // Every shown subclass sets this to true in its constructor, so empty text always reaches
        // checkText.
        allowEmpty = allowEmp;
    }
}
