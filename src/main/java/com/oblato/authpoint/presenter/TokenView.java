/*
 * Actions the token list screen hands to its presenter: per-token edit, sync, delete, migration,
 * info and verification, menu handling, lifecycle forwarding, activity results and pending push
 * checks. TokenManagePresenter implements all of them, and DialogConfirmHandler calls migrateAll
 * through this interface.
 */
package com.oblato.authpoint.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.oblato.authpoint.model.AccountConfig;

public interface TokenView {
    void editToken(AccountConfig config);
    void migrateAll();
    void onRequestResult(int requestCode, int resultCode, Intent data);

    void syncToken(AccountConfig token);
    void deleteToken(AccountConfig token);
    void chooseMigration(AccountConfig token);
    void migrateToken(AccountConfig token);
    boolean onMenuItemSelected(int menuItemId);
    void checkPendingPush(boolean showFeedback);
    Integer getStoredValue(Integer key);
    void onPause();
    void onResume();

    Integer getCurrentId();
    void unregisterListener();
    void removeToken(AccountConfig token);
    void showTokenInfo(AccountConfig config);
    void onIntentReceived(Intent intent, Bundle savedInstanceState);
    void handleLink(String url);
    void verifyToken(int requestCode, AccountConfig config);
}
