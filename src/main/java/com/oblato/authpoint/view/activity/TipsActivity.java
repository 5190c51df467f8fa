/*
 * Shows one tip. The position chosen in TipsListActivity is read from the Intent,
 * TabPagerPresenter supplies that tip's title for the toolbar, and its getFragment supplies the
 * fragment that showNextScreen puts into the tips container.
 */
package com.oblato.authpoint.view.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.oblato.authpoint.R;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.presenter.TabPagerContract;
import com.oblato.authpoint.presenter.TabPagerPresenter;

/**
 * Screen that shows the detail of the tip selected in the tips list.
 */
public class TipsActivity extends BaseActivity implements ViewContract.MainView {

    private TabPagerContract presenter;
    private int tipSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);

        // Needs extras under the title_tips string key, as TipsListActivity.openTip provides them.
        // If that key is absent, getInt returns 0.
        tipSelected = getIntent().getExtras().getInt(getString(R.string.title_tips));

        initViews();
    }

    public void initViews() {

        setupToolbar(getString(R.string.title_tips), true, false);
        presenter = new TabPagerPresenter(this);
        // Replaces the generic title set just above, now that the presenter exists to look up the
        // tip's own title.
        setupToolbar(presenter.getTabTitle(tipSelected), true, false);

        presenter.openNextScreen();
    }

    // region inline interfaces

    @Override
    public void showNextScreen() {

        Fragment f = presenter.getFragment(tipSelected);

        // A null fragment leaves the container as the layout defines it.
        if (f != null) {

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();

            ft.replace(R.id.fl_tips_info, f);
            ft.commit();
        }
    }
    // endregion inline interfaces
}
