/*
 * Backs a tabbed pager with a TipFactory. Fragment and title lookups by index are delegated to it,
 * and openNextScreen only asks the main view to show the next screen.
 */
package com.oblato.authpoint.presenter;

import androidx.fragment.app.Fragment;

import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.service.TabProvider;
import com.oblato.authpoint.service.TipFactory;

public class TabPagerPresenter implements TabPagerContract {
    private ViewContract.MainView view;
    private TabProvider tabs;

    public TabPagerPresenter(ViewContract.MainView view) {
        this.view = view;
        tabs = new TipFactory(view.getContext());
    }

    @Override
    public void openNextScreen() {
        view.showNextScreen();
    }

    @Override
    public Fragment getFragment(int i) {
        return tabs.getFragment(i);
    }

    @Override
    public String getTabTitle(int i) {
        return tabs.getTab(i).getLabel();
    }
}
