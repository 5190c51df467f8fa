package com.oblato.authpoint.infrastructure.realm;

import io.realm.y;

/**
 * Reads and updates the BackupInfo Realm entity.
 */
public class BackupInfoDao {
    public void saveBackupInfo(y realm, BackupInfo info) {
        // a() and F() run only when E0() reported false, so a caller that already holds its own
        // bracket keeps control of it.
        boolean wasInTx = realm.E0();
        if (!wasInTx) realm.a();
        realm.x1(info);
        if (!wasInTx) realm.F();
    }

    public BackupInfo findBackupInfo(y realm) {
        BackupInfo info = realm.z1(BackupInfo.class).h();
        // Returns null when no row exists. Otherwise it returns what h1 gives for that row.
        return info == null ? null : realm.h1(info);
    }

    public void updateBackupSize(y realm, long size) {
        // Brackets with a() and F() on every call. A missing row changes nothing.
        realm.a();
        BackupInfo info = realm.z1(BackupInfo.class).h();
        if (info != null) info.setSize(size);
        realm.F();
    }

    public void updateBackupTimestamp(y realm, long ts) {
        realm.a();
        BackupInfo info = realm.z1(BackupInfo.class).h();
        if (info != null) info.setTimestamp(ts);
        realm.F();
    }

}
