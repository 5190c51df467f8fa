/*
 * Supplies three tip pages by position, 0 to 2: a fragment to show and a RawData tab whose label
 * comes from a string resource. The two methods use the same position numbering, so a page added
 * to one switch must be added to the other at the same number.
 */
package com.oblato.authpoint.service;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.oblato.authpoint.R;
import com.oblato.authpoint.model.RawData;
import com.oblato.authpoint.view.fragment.TipCheckPushFragment;
import com.oblato.authpoint.view.fragment.TipPushNotificationIssuesFragment;
import com.oblato.authpoint.view.fragment.TipTokensMigrationFragment;

public class TipFactory implements TabProvider {

    private Context context;

    public TipFactory(Context context){
        this.context = context;
    }

    @Override
    public Fragment getFragment(int position) {
        // Any position other than 0, 1 or 2 leaves this null, and null is what the caller gets.
        Fragment fragment = null;
        switch (position){
            case 0:
                fragment = new TipTokensMigrationFragment();
                break;
            case 1:
                fragment = new TipCheckPushFragment();
                break;
            case 2:
                fragment = new TipPushNotificationIssuesFragment();
                break;
        }
        return fragment;
    }

    @Override
    public RawData getTab(int position) {
        // For a position outside 0 to 2, the tab is returned with no label set.
        RawData tab = new RawData();
        switch (position){
            case 0:
                tab.setLabel(context.getResources().getString(R.string.tips_tokens_migration_title));
                break;
            case 1:
                tab.setLabel(context.getResources().getString(R.string.tips_check_push_title));
                break;
            case 2:
                tab.setLabel(context.getResources().getString(R.string.tips_push_notification_issues_title));
                break;
        }
        return tab;
    }
}
