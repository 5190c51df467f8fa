package com.oblato.authpoint.presenter;

import android.text.SpannableString;

/**
 * Adds the message, user and sent-by spans to push approval views.
 */
public interface ConfirmationView extends PushApprovalView {

    SpannableString getMessageSpan(String item);
    SpannableString getUserSpan(String item);
    SpannableString getSentBySpan(String item);
}
