/*
 * Extends the push approval contract with span builders for message, user and sender strings.
 */
package com.oblato.authpoint.presenter;

import android.text.SpannableString;

public interface ConfirmationView extends PushApprovalView {

    SpannableString getMessageSpan(String item);
    SpannableString getUserSpan(String item);
    SpannableString getSentBySpan(String item);
}
