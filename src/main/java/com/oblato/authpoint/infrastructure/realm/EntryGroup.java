package com.oblato.authpoint.infrastructure.realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.v0;

/**
 * A Realm database holder to store entries, divided into primary and secondary.
 */
public class EntryGroup extends RealmObject implements v0 {

    /**
     * addEntry puts entries whose active flag is false here and entries whose flag is true in
     * secondaryEntries.
     */
    private RealmList<CachedEntry> primaryEntries;
    private RealmList<CachedEntry> secondaryEntries;
    /**
     * Reached only through a and b; no public getter or setter exists.
     */
    private int order;

    public RealmList<CachedEntry> getSecondaryEntries() {
        return F();
    }

    public RealmList<CachedEntry> getPrimaryEntries() {
        return p();
    }

    public void setSecondaryEntries(RealmList<CachedEntry> entries) {
        z(entries);
    }

    public void setPrimaryEntries(RealmList<CachedEntry> entries) {
        K(entries);
    }

    @Override
    public RealmList F() {
        return secondaryEntries;
    }

    @Override
    public void K(RealmList entries) {
        primaryEntries = entries;
    }

    @Override
    public void a(int i) {
        order = i;
    }

    @Override
    public int b() {
        return order;
    }

    @Override
    public RealmList p() {
        return primaryEntries;
    }

    @Override
    public void z(RealmList entries) {
        secondaryEntries = entries;
    }
}
