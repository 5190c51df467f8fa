/*
 * Runs a dialog that asks for a PIN to validate either a specific token or, when token is null,
 * the app itself. Each time the view is created, a new PinDialogPresenter is built with
 * ChangeType.VALIDATE, then started, and then the listeners are bound. The presenter calls back
 * onPinReset or onPinCancelled to switch the title and description, and showPinError or
 * clearPinError to mark the input. The fragment also forwards onResume and onPause to the
 * presenter, which is assigned in onCreateView.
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
import com.oblato.authpoint.model.ChangeType;
import com.oblato.authpoint.presenter.PinDialogPresenter;
import com.oblato.authpoint.presenter.TokenPresenter;
import com.oblato.authpoint.view.component.TextView;

@SuppressLint("ValidFragment")
public class ValidatePinFragment extends BaseDialogFragment implements ViewContract.DisablePinContract {

    private Button confirmButton;
    private Button cancelButton;

    private TextInputEditText pinInput;
    private TextInputLayout pinLayout;

    private TextView forgotPinText;
    private TextView titleText;
    private TextView descriptionText;

    /**
     * Replaced with a new instance on every onCreateView call, unlike the presenter in
     * RegisterPinFragment.
     */
    private TokenPresenter presenter;

    /**
     * Null means app-level validation, and onPinReset then picks the app description text.
     */
    private AccountConfig token;
    private TokenEventListener pinRequest;
    /**
     * Always false with the three-argument constructor; it is only forwarded to the presenter.
     */
    private boolean fromBiometrics;

    public ValidatePinFragment() {}

    @SuppressLint("ValidFragment")
    public ValidatePinFragment(int pinId, AccountConfig token, TokenEventListener pinRequest) {
        this.pinId = pinId;
        this.token = token;
        this.pinRequest = pinRequest;
        this.fromBiometrics = false;
    }

    public ValidatePinFragment(int pinId, AccountConfig token, TokenEventListener pinRequest, boolean fromBiometrics) {
        this.pinId = pinId;
        this.token = token;
        this.pinRequest = pinRequest;
        this.fromBiometrics = fromBiometrics;
    }

    /**
     * Assigned by both argument constructors and left at 0 by the no-argument constructor; it is
     * only passed to the presenter.
     */
    private int pinId;

    private void onForgotPin() {
        presenter.forgotPin();
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(v -> {
            hideKeyboard(getHostActivity(), v);
            // The token is passed again on every attempt along with the raw input text.
            presenter.validatePin(pinInput.getText().toString(), token);
        });

        cancelButton.setOnClickListener(v -> presenter.cancel(token)
        );
        forgotPinText.setOnClickListener(v -> {
            // The dialog is dismissed before forgotPin runs, so the presenter handles the
            // forgot-PIN flow with this dialog already closing.
            dismiss();
            onForgotPin();
        });
        pinInput.addTextChangedListener(presenter.getPinWatcher());
    }

    @Override
    public void dismiss() {
        dismissDialog();
    }

    @Override
    public void onPinReset() {
        String description;

        // Despite its name, this string is used as the description, not the title; the title is
        // always pin_validation.
        String titleForApp = getContext().getString(R.string.pin_app_validation_description);

        // For example, a non-null token gives the token description; a null token gives the app
        // description.
        if (token != null) {
            description = getContext().getString(R.string.pin_token_validation_description);
        } else {
            description = titleForApp;
        }

        titleText.setText(getContext().getString(R.string.pin_validation));
        descriptionText.setText(description);
    }

    @Override
    public void onPinCancelled() {
        // Replaces both texts with the disable-biometrics wording.
        titleText.setText(getContext().getString(R.string.disable_biometrics_title));
        descriptionText.setText(getContext().getString(R.string.disable_biometrics_description));
    }

    @Override
    public void showPinError(String error) {
        pinLayout.setError(error);
    }

    @Override
    public void clearPinError() {
        pinLayout.setErrorEnabled(false);
    }

    /**
     * Called from onCreateView after every view field is assigned, so any callback the presenter
     * makes while starting finds those fields set.
     */
    public void startPresenter() {
        presenter.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_pin_validation, container, false);

        if (pinRequest == null) {
            dismiss();
        }

        // Built before the view lookups, with pinRequest possibly null when dismissal was just
        // requested.
        presenter = new PinDialogPresenter(this, pinId, token, ChangeType.VALIDATE, pinRequest, fromBiometrics);

        confirmButton = view.findViewById(R.id.btn_confirm);
        cancelButton = view.findViewById(R.id.btn_no);
        pinInput = view.findViewById(R.id.et_pin);
        pinLayout = view.findViewById(R.id.til_pin);
        forgotPinText = view.findViewById(R.id.tv_forgot_pass);
        titleText = view.findViewById(R.id.tv_dialog_title);
        descriptionText = view.findViewById(R.id.tv_dialog_text);
        pinInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // The presenter is started before the confirm, cancel and watcher listeners exist.
        startPresenter();
        bindListeners();

        requestNoTitle();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume hands the presenter the current token again.
        presenter.resume(token);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.pause();
    }

}
