/*
 * Shows the state of a token after too many wrong attempts: a circular progress view, a title and
 * description, a close button and a link to enter a PUK. The four-argument constructor builds the
 * ExceededAttemptsPresenter. The no-argument constructor leaves both presenters null, so
 * onCreateView closes the dialog. The contract methods here let the presenter set the texts, the
 * visibility of the PUK link and the progress. Its broadcast receiver is registered in onResume
 * for the timer action and unregistered in onPause. Because onPause also dismisses, the dialog
 * lives only while it is in the foreground.
 */
package com.oblato.authpoint.view.fragment;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oblato.authpoint.R;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.adapter.TokenEventListener;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.model.ChangeType;
import com.oblato.authpoint.presenter.ExceededAttemptsPresenter;
import com.oblato.authpoint.presenter.ReceiverConfig;
import com.oblato.authpoint.view.activity.BaseActivity;
import com.oblato.authpoint.view.component.CircularSeekBar;
import com.oblato.authpoint.view.component.TextView;

@SuppressLint("ValidFragment")
public class ExceededAttemptsFragment extends BaseDialogFragment implements ViewContract.ExceededAttemptsContract {

    private CircularSeekBar attemptsProgress;

    private TextView attemptsTitle;

    private TextView attemptsDescription;

    private Button closeButton;

    private TextView enterPukView;

    private int attemptsLeft;

    private TokenEventListener tokenPresenter;

    private ReceiverConfig attemptsPresenter;

    public ExceededAttemptsFragment() {
        super();
    }

    /**
     * Constructor with required parameters, it initializes the required components
     *
     * @param attemptsLeft    number of attempts left
     * @param token           token reference
     * @param presenter       presenter
     * @param type            change type passed to the attempts presenter
     */
    @SuppressLint("ValidFragment")
    public ExceededAttemptsFragment(int attemptsLeft, AccountConfig token,
                                    TokenEventListener presenter, ChangeType type) {
        this.attemptsLeft = attemptsLeft;
        this.tokenPresenter = presenter;
        attemptsPresenter = new ExceededAttemptsPresenter(this, attemptsLeft,
                token, presenter, type);
    }

    /**
     * Setup the close, enter puk button listeners and configure the progress view
     */
    private void setupListeners() {
        // Close defers to the presenter instead of only dismissing.
        closeButton.setOnClickListener(view -> attemptsPresenter.onCancel());

        enterPukView.setOnClickListener(view -> openPukValidation());

        // The maximum comes from getRemainingAttempts and the start value from getAttemptCount,
        // both read once when the listeners are set up.
        attemptsProgress.setMax(attemptsPresenter.getRemainingAttempts());

        attemptsProgress.setProgress(attemptsPresenter.getAttemptCount());
    }

    /**
     * Open the PUK validation fragment with the amount of attempts left
     */
    private void openPukValidation() {
        // This dialog is dismissed before the PUK dialog is shown, so only one is on screen. It
        // passes the attempt count given to the constructor and a null token. The host must be a
        // BaseActivity, or the cast throws ClassCastException.
        dismiss();
        ((BaseActivity) getHostActivity())
                .showDialogFragment(new ValidatePukFragment(attemptsLeft, null, tokenPresenter));
    }

    @Override
    public void setEnterPukVisibility(int visibility) {
        enterPukView.setVisibility(visibility);
    }

    @Override
    public void showAttemptsText(String title, String description) {
        attemptsTitle.setText(title);
        attemptsDescription.setText(description);
    }

    @Override
    public void dismiss() {
        dismissDialog();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_exceeded_attempts, container, false);

        // Without the presenters there is nothing to show, so the dialog is closed and the
        // remaining setup is skipped.
        if (tokenPresenter == null || attemptsPresenter == null) {
            dismiss();
            return view;
        }

        // initialize the views from the layout
        attemptsProgress = view.findViewById(R.id.csb_progress);
        closeButton = view.findViewById(R.id.btn_close);
        enterPukView = view.findViewById(R.id.tv_enter_puk);
        attemptsTitle = view.findViewById(R.id.tv_exceed_attempts);
        attemptsDescription = view.findViewById(R.id.tv_exceed_attempts_description);

        requestNoTitle();

        setupListeners();

        // Runs after setupListeners, so the views are bound when the presenter calls back into
        // them.
        attemptsPresenter.handleExceededAttempts();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with registerReceiver in onResume under the same null check, so a receiver is
        // unregistered only if it was registered.
        if (attemptsPresenter != null) {
            getHostActivity().unregisterReceiver(attemptsPresenter.getReceiver());
        }
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (attemptsPresenter == null) {
            return;
        }
        // Listens for the timer action, whose value comes from a string resource; the receiver
        // itself belongs to the presenter.
        getHostActivity().registerReceiver(attemptsPresenter.getReceiver(),
                new IntentFilter(getString(R.string.intent_action_timer)));
    }

    @Override
    public void setProgress(int progress) {
        attemptsProgress.setProgress(progress);
    }
}
