/*
 * Realm-stored backup record with an integer primary key, a blob string, and the last backup's
 * timestamp and size. Each descriptive method forwards to one short-named accessor that reads or
 * writes a field directly.
 */
package com.oblato.authpoint.infrastructure.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Backup metadata persisted in Realm.
 */
public class BackupInfo extends RealmObject {
    private String blob;
    private long lastBackupTimestamp;

    private long lastBackupSize;

    /**
     * BackupInfoDao saves with copyToRealmOrUpdate, which matches rows on this key, so saving an
     * object with an existing id overwrites that row.
     */
    @PrimaryKey
    private int id;

    public BackupInfo() {}


    public String getName() {
        return H();
    }

    public long getSize() {
        return d();
    }

    public long getTimestamp() {
        return E();
    }

    public void updateName(String n) {
        x(n);
    }

    public void setSize(long s) {
        j(s);
    }

    public void setTimestamp(long t) {
        A(t);
    }

    public void A(long t) {
        lastBackupTimestamp = t;
    }

    public long E() {
        return lastBackupTimestamp;
    }
    public String H() {
        return blob;
    }

    public void a(int v) {
        id = v;
    }

    public int b() {
        return id;
    }

    public long d() {
        return lastBackupSize;
    }

    public void j(long s) {
        lastBackupSize = s;
    }

    public void x(String n) {
        blob = n;
    }
}
