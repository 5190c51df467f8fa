package com.oblato.authpoint.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.oblato.authpoint.R;
import com.oblato.authpoint.adapter.TokenEventListener;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.model.ChangeType;
import com.oblato.authpoint.service.ActivationService;
import com.oblato.authpoint.service.CountdownController;
import com.oblato.authpoint.service.DeviceRegistry;
import com.oblato.authpoint.service.ErrorReporter;
import com.oblato.authpoint.service.NotificationStateManager;
import com.oblato.authpoint.util.Constants;

/**
 * Presenter controlling PIN/PUK exceeded attempts dialog display and user actions.
 * Analyzes which authentication method is locked and updates UI accordingly.
 * Monitors countdown updates for display refresh.
 */
public class ExceededAttemptsPresenter implements ReceiverConfig {

    private ViewContract.ExceededAttemptsContract view;
    private ActivationService activationService;
    private DeviceRegistry attemptCounter;
    private TokenEventListener navigator;
    private AccountConfig registration;
    private int requestCode;
    private ChangeType action;

    /**
     * Initializes exceeded attempts presenter.
     *
     * @param view View for displaying exceeded attempt state
     * @param requestCode Request identifier
     * @param registration Account passed back to the navigator
     * @param navigator Navigation callback interface
     * @param action Type of action that triggered exceeded attempts
     */
    public ExceededAttemptsPresenter(ViewContract.ExceededAttemptsContract view, int requestCode, AccountConfig registration, TokenEventListener navigator, ChangeType action) {
        this.view = view;
        activationService = NotificationStateManager.getInstance();
        attemptCounter = CountdownController.getInstance();
        this.navigator = navigator;
        this.registration = registration;
        this.requestCode = requestCode;
        this.action = action;
    }

    /** Configures exceeded attempts dialog and the visibility of the PUK option. */
    @Override
    public void handleExceededAttempts() {
        // These two calls sit outside the try block. They run even if the realm lookups below
        // fail, and any exception they throw is not caught here.
        activationService.setDebugMode(true);
        activationService.resetService();

        try {
            // The count is read before refresh, so the title and the PUK decision use the value
            // from before the refresh.
            int count = attemptCounter.getCount(view.getRealm());

            attemptCounter.refresh(view.getRealm(), view.getContext());

            // A count of 1 selects the PIN label and 2 selects the PUK label. Any other count
            // leaves the parameter empty, so both strings are formatted with "".
            String parameter = "";

            if (count == 1) {
                parameter = view.getContext().getString(R.string.pin);
            } else if (count == 2) {
                parameter = view.getContext().getString(R.string.puk);
            }
            String title = view.getContext().getString(R.string.exceeded_attempts, parameter);
            String message = view.getContext().getString(R.string.exceeded_attempts_details, parameter);
            view.showAttemptsText(title, message);

            // PUK entry is shown only when the action is neither DISABLE nor CHANGE and the count
            // is exactly 1. For example, VALIDATE with count 1 gives VISIBLE, and VALIDATE with
            // count 2 gives GONE.
            boolean isEnablePuk = true;
            if (action.equals(ChangeType.DISABLE) || action.equals(ChangeType.CHANGE)) {
                isEnablePuk = false;
            } else if (count != 1) {
                isEnablePuk = false;
            }

            int visibility = View.GONE;
            if (isEnablePuk) {
                visibility = View.VISIBLE;
            }
            view.setEnterPukVisibility(visibility);

        } catch (Exception e) {
            // Any failure is only logged, and the dialog keeps whatever text and PUK visibility it
            // had before.
            ErrorReporter.logThrowable(e);
        }
    }

    /**
     * Handles user canceling the dialog.
     * Notifies navigation callback of validation failure.
     */
    @Override
    public void onCancel() {
        view.dismiss();
        navigator.onValidationResult(requestCode,registration,false);
    }

    /**
     * Retrieves remaining attempt count for current realm.
     *
     * @return Remaining attempts, or the first timeout option if an error occurs
     */
    @Override
    public int getRemainingAttempts() {
        try {
            return attemptCounter.getValue(view.getRealm());
        } catch (Exception e) {
            ErrorReporter.logThrowable(e);
            // On failure this returns the first entry of TIMEOUT_SECONDS_OPTIONS instead of a
            // value from the counter.
            return Constants.TIMEOUT_SECONDS_OPTIONS[0];
        }
    }

    /**
     * Returns the receiver for countdown updates.
     *
     * @return Broadcast receiver for count updates
     */
    @Override
    public BroadcastReceiver getReceiver() {
        // The same receiver instance is returned on every call, so callers can register and
        // unregister with the returned object.
        return progressReceiver;
    }

    /**
     * Queries current attempt count for authentication operations.
     *
     * @return Number of pending authentication attempts
     */
    @Override
    public int getAttemptCount() {
        return attemptCounter.countPending(view.getRealm());
    }

    /**
     * Broadcast receiver managing countdown display updates.
     * Updates progress indication or dismisses dialog when timeout completes.
     * Notifies the navigator upon countdown expiration.
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {

        /**
         * Processes countdown signals.
         *
         * @param context Current context
         * @param intent Incoming intent with countdown data
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to 0, which is handled as an expired countdown.
            int seconds = intent.getIntExtra(Constants.REMAINING_TIME_KEY, 0);
            // Values of 1 or more only update the progress. A value of 0 or below dismisses the
            // dialog and reports the token as deleted, and it does so again for every such
            // broadcast received.
            if (seconds >= 1) {
                view.setProgress(seconds);
            } else {
                view.dismiss();
                navigator.onTokenDeleted(requestCode, registration);
            }
        }
    };
}
