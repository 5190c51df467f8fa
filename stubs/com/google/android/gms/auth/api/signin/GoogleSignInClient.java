// Stand-in for the play-services-auth GoogleSignInClient: signs in a local account (see
// GoogleSignIn) instead of asking Google's servers.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private static Context appContext;

    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
        appContext = context;
    }

    static void save(String name) {
        if (appContext != null) {
            appContext.getSharedPreferences(GoogleSignIn.PREFS, Context.MODE_PRIVATE).edit()
                    .putString(GoogleSignIn.EXTRA_ACCOUNT_NAME, name).apply();
        }
    }

    /** The sign-in screen's answer: the first local Google account, or none. */
    public Intent getSignInIntent() {
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        intent.setPackage(context.getPackageName());
        Account[] accounts = AccountManager.get(context).getAccountsByType(GoogleSignIn.ACCOUNT_TYPE);
        if (accounts.length > 0) {
            intent.putExtra(GoogleSignIn.EXTRA_ACCOUNT_NAME, accounts[0].name);
        }
        return intent;
    }

    /** Succeeds with the remembered account; 4 (sign-in required) when there is none. */
    public Task<GoogleSignInAccount> silentSignIn() {
        String name = context.getSharedPreferences(GoogleSignIn.PREFS, Context.MODE_PRIVATE)
                .getString(GoogleSignIn.EXTRA_ACCOUNT_NAME, null);
        if (name == null) {
            return Tasks.forException(new ApiException(new Status(4)));
        }
        return Tasks.forResult(GoogleSignInAccount.fromAccount(new Account(name, GoogleSignIn.ACCOUNT_TYPE)));
    }

    public Task<Void> signOut() {
        context.getSharedPreferences(GoogleSignIn.PREFS, Context.MODE_PRIVATE).edit().clear().apply();
        return Tasks.forResult(null);
    }
}
