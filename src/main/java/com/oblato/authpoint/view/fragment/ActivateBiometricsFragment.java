/*
 * Bottom sheet that turns on biometric login: the enable button asks BiometricPresenter to
 * authenticate, and the presenter answers through the contract callbacks below. On success,
 * activated is set and the fingerprint animation plays; when the animation reports onFinished, the
 * settings view is told the switch is on and the sheet closes. A failed attempt rewinds the
 * animation and an error closes the sheet. Any close without activation cancels authentication and
 * unchecks the switch.
 */
package com.oblato.authpoint.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.oblato.authpoint.R;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.presenter.BiometricPresenter;
import com.oblato.authpoint.util.Navigator;
import com.oblato.authpoint.view.component.AnimationSequenceController;
import com.oblato.authpoint.view.component.ReverseAnimationCallback;

public class ActivateBiometricsFragment extends BottomSheetDialogFragment
        implements ViewContract.ActivateBiometricsContract, ReverseAnimationCallback {

    private Button cancelButton;
    private Button enableButton;
    /**
     * Set only on success, and read in onDismiss to decide whether to undo the switch.
     */
    private boolean activated = false;
    private BiometricPresenter presenter;
    private AnimationSequenceController fingerprintView;
    private ViewContract.BiometricSettingsView listener;

    public ActivateBiometricsFragment() {}

    /**
     * Bind UI elements.
     */
    private void bindViews(View view) {
        cancelButton = view.findViewById(R.id.btn_cancel_on_bottom_sheet);
        enableButton = view.findViewById(R.id.btn_enable_on_bottom_sheet);
        // The fragment itself is the animation callback, so onFinished runs when the fast play
        // ends.
        fingerprintView = new AnimationSequenceController(view.findViewById(R.id.lottie_finger_print), this);
        // A fresh presenter is made each time the view is created.
        presenter = new BiometricPresenter(this);
        // Recreated without arguments, the sheet reports to its host, the settings screen.
        if (listener == null) listener = (ViewContract.BiometricSettingsView) getActivity();
    }

    /**
     * Set up listeners for views
     */
    private final void setupListeners() {
        View.OnClickListener cancelListener = v -> {
            // Stops any pending authentication before the sheet closes.
            presenter.cancelAuthentication();
            dismiss();
        };
        View.OnClickListener enableListener = v -> presenter.startAuthentication();
        cancelButton.setOnClickListener(cancelListener);
        enableButton.setOnClickListener(enableListener);
    }

    /**
     * Dismiss the sheet
     */
    @Override
    public void onAuthenticationError() {
        dismiss();
    }

    /**
     * Marks the biometrics as activated and plays the fingerprint animation
     */
    @Override
    public void onAuthenticationSucceeded() {
        activated = true;
        // activated is set first so that the dismiss in onFinished does not make onDismiss uncheck
        // the switch.
        fingerprintView.playFastThenNotify();
    }

    /**
     * Show message
     */
    @Override
    public void showMessage(String message) {
        Navigator.showDialog(getActivity(), message);
    }

    /**
     * Get context
     */
    @Override
    public Context getContext() {
        // Returns the host activity, which is null while the fragment is detached.
        return getActivity();
    }

    /**
     * Stop fingerprint
     */
    @Override
    public void onAuthenticationFailed() {
        // A failed attempt only rewinds the animation; the sheet stays open and authentication is
        // not cancelled here.
        fingerprintView.rewind();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(
                R.layout.bottom_sheet_activate_biometrics,
                container,
                false
        );
        bindViews(inflatedView);
        setupListeners();
        return inflatedView;
    }

    /**
     * Cancels the authentication when the sheet is dismissed before activation
     * @param dialogInterface the dismissed dialog
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        if (!activated) {
            presenter.cancelAuthentication();
            // Unchecks the settings switch, because any close that did not follow a success leaves
            // biometrics off.
            listener.setBiometricChecked(false);
        }
    }

    /**
     * Reports the activation to the settings view and closes the sheet
     */
    @Override
    public void onFinished() {
        listener.setBiometricChecked(true);
        // The switch state is set before the toggle is reported, and the sheet closes last.
        listener.onBiometricToggled(true);
        dismiss();
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    /**
     * Used when the sheet is opened from code; a fragment recreated by the system gets the
     * no-argument constructor, which leaves listener null until bindViews falls back to the
     * activity.
     */
    @SuppressLint("ValidFragment")
    public ActivateBiometricsFragment(ViewContract.BiometricSettingsView listener) {
        this.listener = listener;
    }
}
