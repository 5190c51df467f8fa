/*
 * Supplies a fixed list of three tips, each pairing a bundled drawable's PNG bytes with a string
 * title, in the order migration, push service check, push notification issues.
 */
package com.oblato.authpoint.service;

import android.content.Context;

import com.oblato.authpoint.R;
import com.oblato.authpoint.model.RawData;
import com.oblato.authpoint.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class TipsProvider implements ModelListProvider {
    /**
     * Used only to read drawables and strings each time getItems runs.
     */
    private Context context;

    public TipsProvider(Context context) {
        this.context = context;
    }

    @Override
    public List<RawData> getItems() {
        List<RawData> raws = new ArrayList<>();
        // migration tips
        RawData migration = new RawData();
        migration.setData(AppUtils.getResourcePngBytes(context,R.drawable.ic_action_migration_all));
        migration.setLabel(context.getResources().getString(R.string.tips_tokens_migration_title));
        raws.add(migration);

        RawData checkPushService = new RawData();
        checkPushService.setData(AppUtils.getResourcePngBytes(context,R.drawable.ic_tip_check_push));
        checkPushService.setLabel(context.getResources().getString(R.string.tips_check_push_title));
        raws.add(checkPushService);

        RawData pushNotificationIssues = new RawData();
        pushNotificationIssues.setData(AppUtils.getResourcePngBytes(context, R.drawable.ic_tip_push_notification_issues));
        pushNotificationIssues.setLabel(context.getResources().getString(R.string.tips_push_notification_issues_title));
        raws.add(pushNotificationIssues);

        return raws;
    }
}
