/*
 * Contract for the main menu screen: launch intent, menu selection, slogan text and activity
 * results.
 */
package com.oblato.authpoint.presenter;

import android.content.Intent;
import android.text.Spanned;

public interface MainMenuView extends AuthViewContract {

    void onLaunch(Intent intent);
    boolean onMenuItemSelected(int itemId);
    Spanned getSlogan();
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
