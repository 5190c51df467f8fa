/*
 * Lifecycle-aware summary screen contract: resume refresh, intents, clearing credentials, locking
 * authentication, origin and time spans.
 */
package com.oblato.authpoint.presenter;

import android.content.Intent;
import android.text.SpannableString;

public interface SummaryView extends LifecycleListener {

    void refreshOnResume();
    void handleIntent(Intent i);
    void clearCredentials();
    void lockAuthentication ();

    SpannableString getOriginSpan(String item);
    SpannableString getTimeSpan(String item);
}
