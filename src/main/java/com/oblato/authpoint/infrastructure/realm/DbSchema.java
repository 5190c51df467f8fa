/*
 * Holds the table and field names that RealmConfigProvider's migration passes to Realm's
 * string-keyed dynamic API. Each value is read once from a string resource when the class is first
 * loaded, so changing a resource changes what the migration looks up.
 */
package com.oblato.authpoint.infrastructure.realm;

import com.oblato.authpoint.R;
import com.oblato.authpoint.util.AppUtils;

/** Table and row names of the Realm schema, read from string resources. */
abstract class DbSchema {
    /**
     * Token table; the migration adds email, third-party, manually-added and branding fields to
     * it.
     */
    static final String tableEntity = AppUtils.getString2(R.string.table_entity);
    /**
     * Holds the list-holder object whose tokens list and third-party tokens list decide which
     * token rows survive the migration's cleanup.
     */
    static final String tableTokenList = AppUtils.getString2(R.string.table_token_list);
    /**
     * Created when migrating from version 1 and removed when migrating from version 2, after its
     * list is copied into tableTokenList.
     */
    static final String tableThirdPartyTokenList = AppUtils.getString2(R.string.table_third_party_token_list);
    /**
     * Replaced by tableDeviceInfoEntity when migrating from version 8.
     */
    static final String tableNotificationEntity = AppUtils.getString2(R.string.table_notification_entity);
    static final String tableDeviceInfoEntity = AppUtils.getString2(R.string.table_device_info_entity);

    static final String rowId = AppUtils.getString2(R.string.row_id);
    static final String rowDeviceId = AppUtils.getString2(R.string.row_device_id);
    static final String rowNotificationId = AppUtils.getString2(R.string.row_notification_id);
    static final String rowLastUpdatedOn = AppUtils.getString2(R.string.row_last_updated_on);
    static final String rowBlob = AppUtils.getString2(R.string.row_blob);
    static final String rowLabel = AppUtils.getString2(R.string.row_label);
    static final String rowImg = AppUtils.getString2(R.string.row_img);
    static final String row_serial_number = AppUtils.getString2(R.string.row_serial_number);
    static final String rowEmail = AppUtils.getString2(R.string.row_email);
    static final String rowIsThirdParty = AppUtils.getString2(R.string.row_is_third_party);
    static final String rowIsManuallyAdded = AppUtils.getString2(R.string.row_is_manually_added);
    static final String rowBrandingImage = AppUtils.getString2(R.string.row_branding_image);
    static final String rowBrandingLabel = AppUtils.getString2(R.string.row_branding_label);
    static final String rowTokensList = AppUtils.getString2(R.string.row_tokens_list);
    static final String rowThirdPartyTokensList = AppUtils.getString2(R.string.row_third_party_tokens_list);
    static final String tableAppBlobEntity = AppUtils.getString2(R.string.table_app_blob_entity);
    static final String rowLastBackupTimestamp = AppUtils.getString2(R.string.row_last_backup_timestamp);
    static final String rowLastBackupSize = AppUtils.getString2(R.string.row_last_backup_size);
    /**
     * Added as a nullable Long to the notification table, then copied into lastUpdatedOn of the
     * device-info rows.
     */
    static final String rowLastConfigUpdatedOn = AppUtils.getString2(R.string.row_last_config_updated_on);

}
