/*
 * Asks for the PIN in order to disable PIN protection on a token. Input handling is handed to a
 * PinDialogPresenter, which onCreateView creates with ChangeType.DISABLE and the request code,
 * token and listener passed to the three-argument constructor. The presenter drives the view back
 * through the contract methods: showPinError and clearPinError set the error state of the text
 * field, and dismiss closes the dialog. The views must be bound before setupListeners runs,
 * because it attaches handlers to them and registers the presenter's text watcher on the PIN
 * field.
 */
package com.oblato.authpoint.view.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.oblato.authpoint.R;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.adapter.TokenEventListener;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.model.ChangeType;
import com.oblato.authpoint.presenter.PinDialogPresenter;
import com.oblato.authpoint.presenter.TokenPresenter;
import com.oblato.authpoint.service.NotificationStateManager;

@SuppressLint("ValidFragment")
public class DisablePinFragment extends BaseDialogFragment implements ViewContract.DisablePinContract {

    private int requestCode;

    private AccountConfig token;

    private TokenEventListener tokenPresenter;

    private TokenPresenter presenter;

    private Button cancelButton;

    private Button confirmButton;

    private TextInputEditText pinInput;

    private TextInputLayout pinLayout;

    public DisablePinFragment() {

    }

    @SuppressLint("ValidFragment")
    public DisablePinFragment(int requestCode, AccountConfig token, TokenEventListener tokenPresenter)  {
        this.requestCode = requestCode;
        this.token = token;
        this.tokenPresenter = tokenPresenter;
    }

    /**
     * Configures listeners for UI elements
     */
    private void setupListeners() {
        // With no token, no listeners are attached, so neither button nor the text watcher reacts.
        if (token == null) {
            return;
        }
        // The lambdas below capture this local copy of the token.
        AccountConfig activeToken = token;
        confirmButton.setOnClickListener(view -> {
            // The PIN is read from the field only at click time, after the keyboard has been
            // hidden.
            hideKeyboard(getHostActivity(), view);
            presenter.onPinEntered(pinInput.getText().toString(), activeToken);

            // After the PIN is handed to the presenter, the token's device id is passed to the
            // notification state manager's setServerUrl.
            NotificationStateManager.getInstance().setServerUrl(activeToken.getDeviceId());
        });
        cancelButton.setOnClickListener(view ->  {

            // Cancel goes through the presenter with the token, not straight to dismiss.
            presenter.cancel(activeToken);
        });

        pinInput.addTextChangedListener(presenter.getPinWatcher());

    }

    @Override
    public void clearPinError() {
        pinLayout.setErrorEnabled(false);
    }

    @Override
    public void dismiss() {
        dismissDialog();
    }

    @Override
    public void onPinCancelled() {

    }

    @Override
    public void onPinReset() {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_disable_pin, container, false);
        if (tokenPresenter == null) {
            dismiss();
        }
        // Built even when the listener is null, because dismiss() above does not stop the method.
        presenter = new PinDialogPresenter(this, requestCode, token, ChangeType.DISABLE, tokenPresenter, false);
        confirmButton = view.findViewById(R.id.btn_confirm);
        cancelButton = view.findViewById(R.id.btn_no);
        pinInput = view.findViewById(R.id.et_pin);
        pinLayout = view.findViewById(R.id.til_pin);
        // Masks the typed PIN as password dots.
        pinInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

        setupListeners();
        requestNoTitle();

        return view;
    }

    @Override
    public void showPinError(String error) {
        pinLayout.setError(error);
    }
}
