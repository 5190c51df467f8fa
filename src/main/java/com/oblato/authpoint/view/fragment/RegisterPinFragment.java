/*
 * Runs a dialog where the user enters a new PIN twice, leaving all checking to an
 * EnablePinPresenter. Text watchers supplied by the presenter observe both fields. Confirm passes
 * both raw strings to enablePin, and cancel passes the listener to disablePin. The presenter
 * reports back through the EnablePinView methods, which set or clear errors on the two input
 * layouts. In onCreateView, every view must be looked up before bindListeners, because the
 * watchers and click listeners attach to those fields.
 */
package com.oblato.authpoint.view.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.oblato.authpoint.R;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.adapter.TokenEventListener;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.presenter.EnablePinContract;
import com.oblato.authpoint.presenter.EnablePinPresenter;
import com.oblato.authpoint.view.component.TextView;

public class RegisterPinFragment extends BaseDialogFragment implements ViewContract.EnablePinView {

    private Button confirmButton;
    private Button cancelButton;

    private TextInputEditText pinInput;
    private TextInputEditText confirmPinInput;

    private TextInputLayout pinLayout;
    private TextInputLayout confirmPinLayout;

    /**
     * Created at most once per instance; a later onCreateView call reuses the existing presenter
     * and its state.
     */
    private EnablePinContract presenter;
    private TokenEventListener pinRequest;
    private AccountConfig account;
    /**
     * These three values only reach the presenter, and they keep their defaults (0, null, null)
     * when the no-argument constructor is used.
     */
    private int userId;

    public RegisterPinFragment() {}

    @SuppressLint("ValidFragment")
    public RegisterPinFragment(int userId, AccountConfig account, TokenEventListener pinRequest) {
        this.userId = userId;
        this.account = account;
        this.pinRequest = pinRequest;
    }

    private void hidePasswords() {
        pinInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmPinInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    private void bindListeners() {
        View.OnClickListener confirmClickListener = v -> {
            // No comparison or length check happens here; the outcome comes back through
            // showPinError, showLengthError or showValid.
            presenter.enablePin(pinInput.getText().toString(), confirmPinInput.getText().toString());
        };

        View.OnClickListener cancelClickListener = v -> presenter.disablePin(pinRequest);
        pinInput.addTextChangedListener(presenter.getNewPinWatcher());
        confirmPinInput.addTextChangedListener(presenter.getConfirmPinWatcher());
        confirmButton.setOnClickListener(confirmClickListener);
        cancelButton.setOnClickListener(cancelClickListener);
        // Runs after the listeners are attached, so the presenter sets the cancel button's state
        // on a fully wired button.
        presenter.updateButtonState(cancelButton);
    }

    @Override
    public void dismiss() {
        // Routes every dismissal, including the presenter's, through
        // BaseDialogFragment.dismissDialog.
        dismissDialog();
    }

    @Override
    public void showValid() {
        // Clears only the confirmation field's error; the first field's error is handled by
        // clearPinFields.
        confirmPinLayout.setErrorEnabled(false);
    }

    @Override
    public void showPinError(String error) {
        confirmPinLayout.setError(error);
    }

    @Override
    public void clearPinFields() {
        // Despite its name, this clears only the first field's error state and leaves the entered
        // text in place.
        pinLayout.setErrorEnabled(false);
    }

    @Override
    public void showLengthError(String error) {
        pinLayout.setError(error);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_register_pin, container, false);

        // Dismissal is requested, but setup still continues, so the method still returns a fully
        // bound view.
        if (pinRequest == null) {
            dismiss();
        }

        // The presenter is only constructed when none exists yet.
        if (presenter == null) {
            presenter = new EnablePinPresenter(this, userId, account, pinRequest);
        }

        TextView description = view.findViewById(R.id.tv_register_pin_description);

        // The description text comes from the presenter, so the presenter has to exist before this
        // line runs.
        description.setText(presenter.getEnableDetails());

        confirmButton = view.findViewById(R.id.btn_register_pin);
        cancelButton = view.findViewById(R.id.btn_no);
        pinInput = view.findViewById(R.id.et_pin);
        confirmPinInput = view.findViewById(R.id.et_pin_confirmation);
        pinLayout = view.findViewById(R.id.til_pin);
        confirmPinLayout = view.findViewById(R.id.til_pin_confirmation);

        hidePasswords();
        bindListeners();
        requestNoTitle();

        return view;
    }


}
