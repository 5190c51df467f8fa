/*
 * Drives approving or denying a push transaction. approve checks the token lock, shows progress,
 * marks authentication as started and subscribes to the authenticator's approval call. On success
 * it clears credentials, locks authentication and finishes with the approved or denied code; on
 * failure it routes through showApprovalError. Both subscription callbacks end the authentication
 * the call started. As a handler listener it also receives push results and errors once
 * startListening registers it, until cancel clears it.
 */
package com.oblato.authpoint.presenter;

import com.oblato.authpoint.R;
import com.oblato.authpoint.WASApplication;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.model.error.ApiException;
import com.oblato.authpoint.service.PushRequestHandler;
import com.oblato.authpoint.service.PushTransactionAuthenticator;

public class PushApprovalPresenter extends BaseAuthPresenter implements PushApprovalView, PushRequestHandler.Listener {
    private ViewContract.TransactionListener view;
    private PushTransactionAuthenticator store;

    public PushApprovalPresenter(ViewContract.TransactionListener view) {
        super(view);
        this.view = view;
        this.store = PushTransactionAuthenticator.getInstance(this.view.getHostActivity().getApplicationContext());
    }

    @Override
    public void onPushResult(boolean accepted) {
        int resultCode = accepted ? getApprovedCode() : getDeniedCode();
        this.view.finishWithResult(resultCode);
    }

    @Override
    public boolean isAuthenticationReady() {
        return true;
    }

    @Override
    public void approve(boolean accepted) {
        try {
            // A locked token fails with "500" before any progress is shown or any request is sent.
            if (this.activationService.isTokenLocked(this.view.getRealm(), this.store.getSelectedToken())) {
                failWith("500");
                return;
            }
            this.view.showProgress();
            WASApplication.startAuthentication(getAuthType());
            this.store.sendApproval(this.view.getRealm(), this.view.getContext(), accepted).subscribe(result -> this.onApproved(result), e -> this.onApproveFailed(e));
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    @Override
    public void cancel() {
        getPinController().setListener(null);
    }

    @Override
    public void onError(Exception e) {
        showApprovalError(e);
    }

    @Override
    protected void abortAndFinish() {
        clearCredentials();
        lockAuthentication();
        // Credentials are cleared and authentication is locked before the base class aborts.
        super.abortAndFinish();
    }

    @Override
    protected PushRequestHandler getPinController() {
        return this.store;
    }

    @Override
    public void startListening() {
        getPinController().setListener(this);
    }

    @Override
    protected void onAuthCancelled() {
        // A cancelled authentication reopens the PIN dialog with this presenter instead of
        // finishing.
        this.view.showPinDialog(null, this);
    }

    @Override
    public void onResume() {
        // Restores the progress indicator if a request is still running when the screen returns.
        if (this.store.isProcessing()) {
            this.view.showProgress();
        }
    }

    protected void onApproved(boolean approved) {
        this.view.hideProgress();
        clearCredentials();
        lockAuthentication();
        if (approved) {
            this.view.finishWithResult(getApprovedCode());
        } else {
            this.view.finishWithResult(getDeniedCode());
        }
        WASApplication.endAuthentication();
    }

    protected void onApproveFailed(Throwable t) {
        this.view.hideProgress();
        showApprovalError((Exception) t);
        WASApplication.endAuthentication();
    }

    protected void showApprovalError(Exception e) {
        String message = buildErrorMessage(e, getAuthType());
        if (e instanceof ApiException) {
            // Only this error code counts a failed attempt and replaces the text with the retry
            // string. Any ApiException locks authentication and shows an error whose action aborts
            // and finishes.
            if (((ApiException) e).getErrorCode().equals("201005001")) {
                submitAttempt();
                message = this.view.getContext().getString(getRetryMessageId());
            }
            lockAuthentication();
            this.view.showError(message, v -> abortAndFinish());
            return;
        }
        // Other exceptions only show the message, without locking.
        this.view.showMessage(message);
    }

    public int getRetryMessageId() {
        return R.string.try_again_to_approve_push;
    }

    /**
     * These two result codes reach the view through finishWithResult, and subclasses can override
     * them along with the retry message.
     */
    public int getApprovedCode() {
        return 302;
    }

    public int getDeniedCode() {
        return 303;
    }
}
