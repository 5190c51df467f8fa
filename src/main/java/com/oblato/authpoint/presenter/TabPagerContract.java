/*
 * Supplies tab fragments and titles by index and advances the screen.
 */
package com.oblato.authpoint.presenter;

import androidx.fragment.app.Fragment;

public interface TabPagerContract {
    void openNextScreen();
    Fragment getFragment(int i);
    String getTabTitle(int i);
}
