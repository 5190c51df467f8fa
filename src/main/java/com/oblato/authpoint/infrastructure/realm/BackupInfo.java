package com.oblato.authpoint.infrastructure.realm;

import io.realm.g0;
import io.realm.p0;

/**
 * Backup metadata persisted in Realm.
 */
public class BackupInfo extends g0 implements p0 {
    private String name;
    private long timestamp;

    private long size;

    private int version;

    public BackupInfo() {}


    /**
     * Public accessors go through the p0 overrides below, so both routes use the same fields: name
     * via H/x, size via d/j, timestamp via E/A. Keep each pair on one field.
     */
    public String getName() {
        return H();
    }

    public long getSize() {
        return d();
    }

    public long getTimestamp() {
        return E();
    }

    public void setName(String n) {
        x(n);
    }

    public void setSize(long s) {
        j(s);
    }

    public void setTimestamp(long t) {
        A(t);
    }

    @Override
    public void A(long t) {
        timestamp = t;
    }

    @Override
    public long E() {
        return timestamp;
    }
    @Override
    public String H() {
        return name;
    }

    @Override
    public void a(int v) {
        version = v;
    }

    @Override
    public int b() {
        return version;
    }

    @Override
    public long d() {
        return size;
    }

    @Override
    public void j(long s) {
        size = s;
    }

    @Override
    public void x(String n) {
        name = n;
    }
}
