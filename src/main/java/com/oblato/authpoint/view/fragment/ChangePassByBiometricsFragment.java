/*
 * Dialog for setting a new PIN, either through a fingerprint prompt or through a new-PIN and
 * confirmation form, with ChangePinPresenter, built in onCreateView, deciding which one is shown.
 * The presenter supplies the description and the TextWatcher validators and receives the button
 * actions. It calls back through the contract methods here to switch layouts, place errors,
 * confirm or rewind. It is also the animation callback, so a finished fingerprint animation goes
 * back to it. When attempts run out, openChangePass hands over to the LockActivity host with the
 * request code given at construction.
 */
package com.oblato.authpoint.view.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.oblato.authpoint.R;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.adapter.TokenEventListener;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.model.ChangeType;
import com.oblato.authpoint.presenter.ChangePinPresenter;
import com.oblato.authpoint.presenter.PinEntryView;
import com.oblato.authpoint.view.activity.LockActivity;
import com.oblato.authpoint.view.component.AnimationSequenceController;
import com.oblato.authpoint.view.component.ReverseAnimationCallback;
import com.oblato.authpoint.view.component.TextView;

@SuppressLint("ValidFragment")
public class ChangePassByBiometricsFragment extends BaseDialogFragment
        implements ViewContract.ChangePassContract {
    /**
     * Only forwarded to showExceededAttempts.
     */
    private int requestCode;
    /**
     * Null after recreation through the no-argument constructor, which makes onCreateView dismiss.
     */
    private TokenEventListener pinType;
    private LinearLayout formLayout;
    private Button cancelButton;
    private Button changeButton;
    private TextInputLayout newPinLayout;
    private TextInputLayout confirmPinLayout;
    private TextInputEditText newPinInput;
    private TextInputEditText confirmPinInput;
    private LinearLayout fingerprintLayout;
    private Button fingerprintCancelButton;
    private PinEntryView presenter;
    private AnimationSequenceController fingerprintView;

    public ChangePassByBiometricsFragment() {}

    /**
     * bind views
     */
    private void bindViews(View view) {
        newPinLayout = view.findViewById(R.id.til_bio_new_pin);
        confirmPinLayout = view.findViewById(R.id.til_bio_confirmation_pin);
        TextView description = view.findViewById(R.id.tv_change_pin_desc_biometrics);
        description.setText(presenter.getDescription());
        fingerprintLayout = view.findViewById(R.id.fingerprint_layout);
        formLayout = view.findViewById(R.id.form_layout);
        newPinInput = view.findViewById(R.id.et_bio_new_pin);
        confirmPinInput = view.findViewById(R.id.et_bio_confirmation_pin);
        cancelButton = view.findViewById(R.id.btn_bio_cancel);
        changeButton = view.findViewById(R.id.btn_bio_change);
        fingerprintCancelButton = view.findViewById(R.id.btn_fingerprint_cancel);
        // The presenter must implement ReverseAnimationCallback, or this cast throws.
        fingerprintView = new AnimationSequenceController(
                view.findViewById(R.id.lottie_finger_print),
                (ReverseAnimationCallback) presenter
        );
    }

    /**
     * setup listeners
     */
    private void setupListeners() {
        // listener for cancel button
        View.OnClickListener cancelListener = v -> {
            // Fingerprint listening is stopped before the dialog closes.
            presenter.cancelFingerprint();
            dismiss();
        };
        // listener for change button
        View.OnClickListener changeListener = v -> presenter.changePin(
                newPinInput.getText().toString(),
                confirmPinInput.getText().toString()
        );

        cancelButton.setOnClickListener(cancelListener);
        // Cancel on the form and cancel on the fingerprint prompt behave the same.
        fingerprintCancelButton.setOnClickListener(cancelListener);
        changeButton.setOnClickListener(changeListener);

        // Each keystroke runs the presenter's validator for that field.
        newPinInput.addTextChangedListener(presenter.getNewPinValidator());
        confirmPinInput.addTextChangedListener(presenter.getConfirmationValidator());
    }

    /**
     * Shows the PIN form and hides the fingerprint prompt
     */
    @Override
    public void hideBiometricHint() {
        formLayout.setVisibility(View.VISIBLE);
        fingerprintLayout.setVisibility(View.GONE);
    }

    @Override
    public void showConfirmation() {
        // When the fingerprint prompt is showing, the animation plays and the presenter hears when
        // it ends; when the form is showing, the presenter is told through onFormCancelled.
        // Fingerprint listening is cancelled in both cases.
        if (fingerprintLayout.getVisibility() == View.VISIBLE) {
            fingerprintView.playFastThenNotify();
        } else {
            presenter.onFormCancelled();
        }
        presenter.cancelFingerprint();
    }

    /**
     * Enables fingerprint
     * @param isActivated flag to determine if fingerprint is activated or not
     */
    public void setFingerprintEnabled(boolean isActivated) {
        presenter.setFingerprintActive(isActivated);
    }

    @Override
    public void showValid() {
        // Only the confirmation field's error is cleared; clearPinFields clears the new-PIN one.
        confirmPinLayout.setErrorEnabled(false);
    }

    @Override
    public void showLengthError(String error) {
        newPinLayout.setError(error);
    }

    @Override
    public void showBiometricHint() {
        // The keyboard is hidden before the form is removed from view.
        hideKeyboard(getActivity(), getView());
        formLayout.setVisibility(View.GONE);
        fingerprintLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismiss() {
        // Routed through dismissDialog, which does nothing when no dialog is showing.
        dismissDialog();
    }

    @Override
    public void showPinError(String error) {
        confirmPinLayout.setError(error);
    }

    @Override
    public void clearPinFields() {
        newPinLayout.setErrorEnabled(false);
    }

    @Override
    public void resetFields() {
        if (fingerprintLayout.getVisibility() == View.VISIBLE) {
            // Only the fingerprint animation is reset; the text fields keep what was typed.
            fingerprintView.rewind();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Runs first so the base class sets up the dialog window before any layout is inflated.
        super.onCreateView(inflater, container, savedInstanceState);
        // A recreated instance has no pinType and is dismissed; the view is still built below.
        if (pinType == null) {
            dismiss();
        }
        // The presenter must exist before bindViews and setupListeners, which read its
        // description, animation callback and validators.
        presenter = new ChangePinPresenter(this, pinType);
        View rootView = inflater.inflate(R.layout.fragment_biometrics_pin_change, container, false);
        bindViews(rootView);
        setupListeners();
        requestNoTitle();
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the fragment also cancels fingerprint listening.
        presenter.cancelFingerprint();
    }

    @Override
    public void openChangePass(AccountConfig selectedAccount, TokenEventListener type,
                           ChangeType biometricPinChange) {
        // Fingerprint is turned off before the exceeded-attempts screen takes over; the cast
        // requires a LockActivity host.
        setFingerprintEnabled(false);
        ((LockActivity) getActivity()).showExceededAttempts(requestCode, selectedAccount, type, biometricPinChange);
    }

    @SuppressLint("ValidFragment")
    public ChangePassByBiometricsFragment(int requestCode, TokenEventListener pinType) {
        this.requestCode = requestCode;
        this.pinType = pinType;
    }
}
