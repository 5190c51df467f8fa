/*
 * Runs a dialog where the user enters a PUK, with the logic held by a PukValidationPresenter.
 * onCreateView builds the presenter, takes the description text from it and binds the listeners.
 * Confirm hides the keyboard and passes the raw input to validatePuk, and cancel goes to the
 * presenter's cancel. The presenter answers through showPukError, enableSubmit and hideProgress.
 * Every onResume starts biometric validation and every onPause dismisses progress, so onCreateView
 * must already have assigned the presenter.
 */
package com.oblato.authpoint.view.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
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
import com.oblato.authpoint.presenter.PukValidationPresenter;
import com.oblato.authpoint.presenter.PukValidationView;
import com.oblato.authpoint.view.component.TextView;

@SuppressLint("ValidFragment")
public class ValidatePukFragment extends BaseDialogFragment implements ViewContract.PukValidationContract {

    private Button confirmButton;
    private Button cancelButton;

    private TextInputEditText pukInput;
    private TextInputLayout pukLayout;

    /**
     * Declared by its interface type but always holds the PukValidationPresenter created in
     * onCreateView, which replaces it on each view creation.
     */
    private PukValidationView presenter;

    private AccountConfig token;
    private TokenEventListener pinRequest;

    public ValidatePukFragment() {}

    @SuppressLint("ValidFragment")
    public ValidatePukFragment(int pinId, AccountConfig token, TokenEventListener pinRequest) {
        this.pinId = pinId;
        this.token = token;
        this.pinRequest = pinRequest;
    }

    /**
     * Assigned only by the argument constructor and left at 0 otherwise; it is only forwarded to
     * the presenter.
     */
    private int pinId;

    private void bindListeners() {
        confirmButton.setOnClickListener(v -> {
            hideKeyboard(getHostActivity(), v);
            // The raw text is passed with no local check.
            presenter.validatePuk(pukInput.getText().toString());
        });

        cancelButton.setOnClickListener(v -> presenter.cancel());

        pukInput.addTextChangedListener(presenter.getPukWatcher());
    }

    @Override
    public void dismiss() {
        dismissDialog();
    }

    public void showPukError(String error) {
        pukLayout.setError(error);
    }

    @Override
    public void enableSubmit() {
        // Only clears the error state on the layout.
        pukLayout.setErrorEnabled(false);
    }

    @Override
    public void hideProgress() {
        // Only empties the PUK field.
        pukInput.setText("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_puk_validation, container, false);

        if (pinRequest == null) {
            // Dismissal is requested, yet the presenter is still built and the view is still
            // returned.
            dismiss();
        }

        presenter = new PukValidationPresenter(this, pinId, token, pinRequest);
        TextView description = view.findViewById(R.id.tv_puk_validation_description);

        // Needs the presenter created on the line above.
        description.setText(presenter.getPukDetails());

        confirmButton = view.findViewById(R.id.btn_confirm);
        cancelButton = view.findViewById(R.id.btn_no);
        pukInput = view.findViewById(R.id.et_puk);
        pukLayout = view.findViewById(R.id.til_puk);

        bindListeners();
        requestNoTitle();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including returns from the background, so biometric validation
        // starts again each time.
        presenter.startBiometricValidation();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.dismissProgress();
    }
}
