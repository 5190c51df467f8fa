// Stand-in for google-api-client-android's GoogleAccountCredential: the OAuth token can't be had
// from Google here, so the token is issued locally from the selected account and the scopes, and
// sent as a Bearer token like the real credential does.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;
import android.util.Base64;

import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

public class GoogleAccountCredential implements HttpRequestInitializer, HttpExecuteInterceptor {

    private final String scope;
    private Account selectedAccount;

    private GoogleAccountCredential(String scope) {
        this.scope = scope;
    }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential("oauth2: " + String.join(" ", scopes));
    }

    public GoogleAccountCredential setSelectedAccount(Account selectedAccount) {
        this.selectedAccount = selectedAccount;
        return this;
    }

    public Account getSelectedAccount() {
        return selectedAccount;
    }

    public String getToken() throws IOException {
        if (selectedAccount == null) {
            throw new IOException("no account selected");
        }
        String grant = selectedAccount.name + "\n" + scope;
        return Base64.encodeToString(grant.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    @Override
    public void initialize(HttpRequest request) {
        request.setInterceptor(this);
    }

    @Override
    public void intercept(HttpRequest request) throws IOException {
        request.getHeaders().setAuthorization("Bearer " + getToken());
    }
}
