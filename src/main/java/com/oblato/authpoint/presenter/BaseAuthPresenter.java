/*
 * Drives a screen for approving a pending push transaction. handleIntent reads the transaction and
 * the selected account from the controller that subclasses supply, shows them as a contact, and
 * clears the locked flag. lockAuthentication uses that flag so the controller locks only once
 * until handleIntent succeeds again. A failure clears the realm's credentials, locks, and shows an
 * error whose action finishes the activity. getPresenter casts getPinController(), so a subclass
 * returning any other controller type causes a ClassCastException.
 */
package com.oblato.authpoint.presenter;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.oblato.authpoint.R;
import com.oblato.authpoint.contract.SnackbarHelper;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.model.Contact;
import com.oblato.authpoint.model.ErrorCategory;
import com.oblato.authpoint.model.MessageFormatter;
import com.oblato.authpoint.model.error.ErrorCodeException;
import com.oblato.authpoint.service.PinController;
import com.oblato.authpoint.service.PushTransactionAuthenticator;
import com.oblato.authpoint.util.Constants;
import com.oblato.authpoint.util.TypefaceSpan;

import app.device.TransactionResponse;

public abstract class BaseAuthPresenter extends BaseValidationPresenter implements SummaryView {

    private ViewContract.AuthContract view2;

    /**
     * Starts false. lockAuthentication sets it, and only a successful handleIntent clears it
     * again.
     */
    private boolean locked;

    public BaseAuthPresenter(ViewContract.AuthContract view2) {
        super(view2);
        this.view2 = view2;
    }

    @Override
    public void lockAuthentication() {
        // handleError locks, and its action abortAndFinish locks again; this guard turns the
        // second call into a no-op.
        if (!locked) {
            locked = true;
            getPinController().lock();
        }
    }

    @Override
    public SpannableString getOriginSpan(String origin) {
        return buildLabeledSpan(view2.getContext().getString(R.string.authentication_origin), origin);
    }

    @Override
    public void refreshOnResume() {
        if (isAuthenticationReady()) {
            updateLockState(getPresenter().getSelectedToken());
        }
    }

    @Override
    public void onListEmptyChanged(boolean isListEmpty) {
        // The emptiness flag is ignored, so keys are unlocked on every change.
        unlockKeys();
    }

    @Override
    public void onValidationResult(int code, AccountConfig registration, boolean enabled) {
        if (enabled) {
            unlockKeys();
        } else {
            onAuthCancelled();
        }
    }

    protected abstract void onAuthCancelled();

    @Override
    public void onTokenDeleted(int code, AccountConfig registration) {
        openRequest(code, registration);
    }

    @Override
    public void onTokenRenamed(int code, AccountConfig registration, String oldName, boolean renamed) {
        // When renamed is true, the PUK screen opens with the old name. Otherwise the screen locks
        // and the activity finishes.
        if (renamed) {
            showPukFragment(registration, oldName, true);
        } else {
            abortAndFinish();
        }
    }

    protected void abortAndFinish() {
        // Locking happens before finish, so the controller is locked even while the activity
        // closes.
        lockAuthentication();
        getBaseActivity().finish();
    }

    protected SpannableString buildLabeledSpan(String label, String value) {
        // The font is loaded again from assets on every call, using the asset path held in a
        // string resource.
        Typeface font = Typeface.createFromAsset(view2.getContext().getAssets(), view2.getContext().getString(R.string.font_primary_bold));
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // The builder is empty before this append, so the bold span covers exactly the label. For
        // example, "Time:" gets bold over 0..5, then a space is added, and the value stays in the
        // regular font.
        ssb.append(label).setSpan(new TypefaceSpan(font), 0, label.length(), 0);
        ssb.append(Constants.SPACE_UTF_8);
        ssb.append(value);
        return SpannableString.valueOf(ssb);
    }

    @Override
    public void handleIntent(Intent intent) {
        try {
            // A transaction of any other type throws ClassCastException, which the catch below
            // sends to handleError.
            TransactionResponse request = (TransactionResponse) getPresenter().getTransaction();
            AccountConfig registration = getPresenter().getSelectedToken();

            // All three are required: a transaction, an account, and a URL resolved from that
            // account. If any is missing, the flow aborts without showing anything.
            boolean valid = request != null && (registration != null && registration.resolveUrl() != null);

            if (!valid) {
                abortAndFinish();
                return;
            }

            Contact contact = new Contact();
            contact.setName(MessageFormatter.getUserLabel(request));
            contact.setAddress(MessageFormatter.formatTime(request, view2.getContext()));
            contact.setPhone(MessageFormatter.getOrigin(request));
            String url = registration.resolveUrl();
            view2.showContact(url, contact);

            // The flag is cleared only after the view has shown the contact, so a failure earlier
            // in this method leaves it as it was.
            locked = false;

        } catch (Exception e) {
            // Failures from the lookups, the formatter or the view all end here: credentials are
            // cleared, the screen locks, and an error with a finishing action is shown.
            handleError(e);
        }
    }

    protected ErrorCategory getAuthType() {
        return ErrorCategory.AUTHENTICATION;
    }

    public PushTransactionAuthenticator getPresenter() {
        return (PushTransactionAuthenticator) getPinController();
    }

    protected void handleError(Exception e) {
        clearCredentials();
        lockAuthentication();
        showErrorWithAction(e, getAuthType(), this::abortAndFinish);
    }

    protected void failWith(String text) {
        handleError(new ErrorCodeException(text));
    }

    /**
     * Retries the push approval when authentication is ready.
     */
    protected void submitAttempt() {
        if (isAuthenticationReady()) {
            // Does nothing while authentication is not ready.
            getPresenter().retryPushApproval(view2.getRealm(), view2.getContext());
        }
    }

    protected void unlockKeys() {
        // Any visible snackbar is dismissed before the inherited lockable is unlocked.
        SnackbarHelper.dismiss();
        lockable.unlock();
    }

    @Override
    public void clearCredentials() {
        getPinController().clear(view2.getRealm());
    }

    /**
     * Gets the label for the time of the transaction.
     *
     * @param date
     *         the string representation of the date.
     *
     * @return the label for the time of the transaction.
     */
    @Override
    public SpannableString getTimeSpan(String date) {
        return buildLabeledSpan(view2.getContext().getString(R.string.authentication_time), date);
    }

    protected abstract PinController getPinController();

    public abstract boolean isAuthenticationReady();

}
