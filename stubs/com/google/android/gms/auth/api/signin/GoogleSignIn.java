// Stand-in for Google Sign-In (play-services-auth GoogleSignIn): Google's sign-in service can't be
// reached here, so signing in picks a local account of type "com.google" from the AccountManager
// and remembers it in the app's preferences.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    static final String ACCOUNT_TYPE = "com.google";
    static final String EXTRA_ACCOUNT_NAME = "authAccount";
    static final String PREFS = "google_sign_in";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context.getApplicationContext());
    }

    /** Reads the result of the sign-in screen; the account is kept as the signed-in one. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_NAME);
        if (name == null) {
            // 12501: the user cancelled the sign-in.
            return Tasks.forException(new ApiException(new Status(12501)));
        }
        GoogleSignInClient.save(name);
        return Tasks.forResult(GoogleSignInAccount.fromAccount(new Account(name, ACCOUNT_TYPE)));
    }
}
