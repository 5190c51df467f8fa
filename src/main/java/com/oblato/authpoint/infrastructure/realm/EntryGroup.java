/*
 * Realm model holding the account entries in two lists under an int primary key. The public
 * getters and setters delegate to one-letter methods: getPrimaryEntries/setPrimaryEntries work on
 * tokensList and getSecondaryEntries/setSecondaryEntries on thirdPartyTokensList.
 */
package com.oblato.authpoint.infrastructure.realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A Realm database holder to store entries, divided into primary and secondary.
 */
public class EntryGroup extends RealmObject {

    /**
     * Either list stays null until its setter runs, so callers check for null before adding.
     */
    private RealmList<CachedEntry> tokensList;
    private RealmList<CachedEntry> thirdPartyTokensList;
    /**
     * Set through a and read through b; a new EntryGroup keeps 0 unless a is called.
     */
    @PrimaryKey
    private int id;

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

    public RealmList F() {
        return thirdPartyTokensList;
    }

    public void K(RealmList entries) {
        tokensList = entries;
    }

    public void a(int i) {
        id = i;
    }

    public int b() {
        return id;
    }

    public RealmList p() {
        return tokensList;
    }

    public void z(RealmList entries) {
        thirdPartyTokensList = entries;
    }
}
