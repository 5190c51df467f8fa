/*
 * Reads and writes the first BackupInfo row of a Realm that the caller opens and keeps open.
 */
package com.oblato.authpoint.infrastructure.realm;

import io.realm.Realm;

/**
 * Reads and updates the BackupInfo Realm entity.
 */
public class BackupInfoDao {
    public void saveBackupInfo(Realm realm, BackupInfo info) {
        // Joins a transaction the caller already has open and commits only one it started itself,
        // so the save can run inside a larger write.
        boolean wasInTx = realm.isInTransaction();
        if (!wasInTx) realm.beginTransaction();
        realm.copyToRealmOrUpdate(info);
        if (!wasInTx) realm.commitTransaction();
    }

    public BackupInfo findBackupInfo(Realm realm) {
        BackupInfo info = realm.where(BackupInfo.class).findFirst();
        // Returns an unmanaged copy that stays usable after the Realm closes; edits to it persist
        // only through saveBackupInfo.
        return info == null ? null : realm.copyFromRealm(info);
    }

    public void updateBackupSize(Realm realm, long size) {
        realm.beginTransaction();
        BackupInfo info = realm.where(BackupInfo.class).findFirst();
        if (info != null) info.setSize(size);
        realm.commitTransaction();
    }

    public void updateBackupTimestamp(Realm realm, long ts) {
        realm.beginTransaction();
        BackupInfo info = realm.where(BackupInfo.class).findFirst();
        if (info != null) info.setTimestamp(ts);
        realm.commitTransaction();
    }

}
