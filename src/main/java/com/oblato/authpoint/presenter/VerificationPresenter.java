/*
 * Presents a pending push verification request for approval. handleIntent ignores its intent,
 * reads the current transaction from the shared VerifyNotificationHandler and turns it into a
 * Record for the summary. approve sends the user's decision through the same handler
 * asynchronously while progress is shown. Span builders pair localized labels with values, and the
 * result codes, retry message and error category are fixed for this flow.
 */
package com.oblato.authpoint.presenter;

import android.content.Intent;
import android.text.SpannableString;

import com.oblato.authpoint.R;
import com.oblato.authpoint.WASApplication;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.model.ErrorCategory;
import com.oblato.authpoint.model.MessageFormatter;
import com.oblato.authpoint.model.Record;
import com.oblato.authpoint.service.ApprovalCallback;
import com.oblato.authpoint.service.VerifyNotificationHandler;
import com.oblato.authpoint.util.Constants;

import app.device.DeviceRegistrationResponse;

public class VerificationPresenter
        extends PushApprovalPresenter
        implements ConfirmationView, ApprovalCallback {

    private ViewContract.VerificationContract view;
    private VerifyNotificationHandler verifier;

    public VerificationPresenter(ViewContract.VerificationContract v) {
        super(v);
        view = v;
        verifier = VerifyNotificationHandler.getInstance(view.getActivity().getApplicationContext());
    }

    @Override
    public void handleIntent(Intent intent) {
        try {
            // A transaction of another type fails the cast and goes to handleError like any other
            // exception.
            DeviceRegistrationResponse response = (DeviceRegistrationResponse) verifier.getTransaction();

            // With no pending transaction there is nothing to show, so the screen is aborted.
            if (response == null) {
                abortAndFinish();
                return;
            }

            Record item = new Record();
            item.setSignature(MessageFormatter.getUserLabel(response));
            item.setBody(MessageFormatter.getOperatorName(response));
            item.setFooter(MessageFormatter.formatTime(response, view.getContext()));
            item.setHeader(MessageFormatter.getDeviceName(response));
            // Shown with an empty title; the record carries user, operator, time and device.
            view.showSummary("", item);

        } catch (Exception ex) {
            handleError(ex);
        }
    }

    @Override
    public void approve(boolean approved) {
        try {
            view.showProgress();
            WASApplication.setCurrentCategory(getAuthType());

            // The outcome arrives through the subscribe callbacks; only exceptions thrown while
            // starting the request reach the catch below.
            verifier.sendApproval(view.getRealm(), view.getContext(), approved)
                    .subscribe(result -> onApproved(result), throwable -> onApproveFailed(throwable));

        } catch (Exception ex) {
            handleError(ex);
        }
    }

    @Override
    protected ErrorCategory getAuthType() {
        return ErrorCategory.VERIFICATION;
    }

    @Override
    public boolean isAuthenticationReady() {
        // Always false for this presenter.
        return false;
    }

    @Override
    public int getApprovedCode() {
        return 305;
    }

    @Override
    public int getDeniedCode() {
        return 306;
    }

    @Override
    public int getRetryMessageId() {
        return R.string.confirmation_error;
    }

    @Override
    public void onResume() {
        // On resume, progress is shown again while a previously sent approval is still being
        // processed.
        if (verifier.isProcessing())
            view.showProgress();
    }

    @Override
    public SpannableString getMessageSpan(String item) {
        return buildLabeledSpan(Constants.EMPTY, item);
    }

    @Override
    public SpannableString getSentBySpan(String item) {
        String label = view.getContext().getString(R.string.confirmation_operator);
        return buildLabeledSpan(label, item);
    }

    @Override
    public SpannableString getUserSpan(String item) {
        String label = view.getContext().getString(R.string.notification_user);
        return buildLabeledSpan(label, item);
    }

    @Override
    public SpannableString getTimeSpan(String item) {
        String label = view.getContext().getString(R.string.authentication_time);
        return buildLabeledSpan(label, item);
    }
}
