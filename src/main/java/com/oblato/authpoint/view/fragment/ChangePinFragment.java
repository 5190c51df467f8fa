/*
 * Dialog for changing a PIN by typing the current PIN, a new PIN and its confirmation.
 * onCreateView builds CurrentPinChangePresenter for the given pin type; it supplies the
 * description and one validator per field, and it receives the three texts on change. The
 * presenter answers through the contract methods here, each of which sets or clears the error on
 * one field's layout. When attempts run out, openChangePass forwards to the LockActivity host with
 * request code 1003.
 */
package com.oblato.authpoint.view.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.oblato.authpoint.R;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.adapter.TokenEventListener;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.model.ChangeType;
import com.oblato.authpoint.presenter.CurrentPinChangePresenter;
import com.oblato.authpoint.presenter.PinInputView;
import com.oblato.authpoint.view.activity.LockActivity;
import com.oblato.authpoint.view.component.TextView;

@SuppressLint("ValidFragment")
public class ChangePinFragment extends BaseDialogFragment
        implements ViewContract.ChangePinContract {
    /**
     * Null after recreation through the no-argument constructor, which makes onCreateView dismiss.
     */
    private TokenEventListener pinType;
    private TextInputLayout currentPinLayout;
    private TextInputLayout newPinLayout;
    private TextInputLayout confirmPinLayout;
    private Button changeButton;
    private Button cancelButton;
    private TextInputEditText currentPinInput;
    private TextInputEditText newPinInput;
    private TextInputEditText confirmPinInput;
    private PinInputView presenter;

    public ChangePinFragment() {}

    /**
     * bind views
     */
    private void bindViews(View view) {
        TextView description = view.findViewById(R.id.tv_change_pin_description);
        description.setText(presenter.getDescription());
        currentPinLayout = view.findViewById(R.id.til_current_pin);
        newPinLayout = view.findViewById(R.id.til_new_pin);
        confirmPinLayout = view.findViewById(R.id.til_confirmation_pin);
        currentPinInput = view.findViewById(R.id.et_current_pin);
        newPinInput = view.findViewById(R.id.et_new_pin);
        confirmPinInput = view.findViewById(R.id.et_confirmation_pin);
        changeButton = view.findViewById(R.id.btn_change);
        cancelButton = view.findViewById(R.id.btn_cancel);
    }

    /**
     * setup listeners
     */
    private void setupListeners() {
        // listener for change button
        View.OnClickListener changeListener = v -> {
            // The clicked button's window token is enough to hide the keyboard before the
            // presenter runs.
            hideKeyboard(getActivity(), v);
            presenter.changePin(
                    currentPinInput.getText().toString(),
                    newPinInput.getText().toString(),
                    confirmPinInput.getText().toString()
            );
        };
        // listener for cancel button
        View.OnClickListener cancelListener = v -> dismiss();

        changeButton.setOnClickListener(changeListener);
        cancelButton.setOnClickListener(cancelListener);

        // Each field gets its own validator from the presenter, which runs on every text change.
        currentPinInput.addTextChangedListener(presenter.getCurrentPinValidator());
        newPinInput.addTextChangedListener(presenter.getNewPinValidator());
        confirmPinInput.addTextChangedListener(presenter.getConfirmationValidator());
    }

    @Override
    public void showValid() {
        // Errors map to layouts: length errors go to the new-PIN field, PIN errors to the
        // confirmation field, and current-PIN errors to the current field.
        confirmPinLayout.setErrorEnabled(false);
    }

    @Override
    public void showLengthError(String error) {
        newPinLayout.setError(error);
    }

    @Override
    public void dismiss() {
        dismissDialog();
    }

    @Override
    public void showPinError(String error) {
        confirmPinLayout.setError(error);
    }

    @Override
    public void clearPinFields() {
        // Despite the name, only the new-PIN error is cleared; the field texts stay.
        newPinLayout.setErrorEnabled(false);
    }

    @Override
    public void showCurrentPinValid() {
        currentPinLayout.setErrorEnabled(false);
    }

    @Override
    public void showCurrentPinError(String error) {
        currentPinLayout.setError(error);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Runs first so the base class sets up the dialog window.
        super.onCreateView(inflater, container, savedInstanceState);
        // A recreated instance has no pinType and is dismissed; the view is still built below.
        if (pinType == null) {
            dismiss();
        }
        // The presenter must exist before bindViews and setupListeners, which read its description
        // and validators.
        presenter = new CurrentPinChangePresenter(this, pinType);
        View rootView = inflater.inflate(R.layout.fragment_pin_change, container, false);
        bindViews(rootView);
        setupListeners();
        requestNoTitle();
        return rootView;
    }

    /**
     * The cast requires a LockActivity host; unlike the biometric variant, the request code is
     * fixed and fingerprint is not touched.
     */
    @Override
    public void openChangePass(AccountConfig selectedAccount, TokenEventListener type,
                           ChangeType biometricPinChange) {
        ((LockActivity) getActivity()).showExceededAttempts(1003, selectedAccount, type, biometricPinChange);
    }

    /**
     * Used when the dialog is opened from code; the no-argument constructor leaves pinType null.
     */
    @SuppressLint("ValidFragment")
    public ChangePinFragment(TokenEventListener pinType) {
        this.pinType = pinType;
    }
}
