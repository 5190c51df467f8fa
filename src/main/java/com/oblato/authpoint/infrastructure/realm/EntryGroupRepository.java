package com.oblato.authpoint.infrastructure.realm;

import com.oblato.authpoint.model.AccountConfig;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.Collections;
import java.util.List;

/**
 * Realm database repository to hold account entries.
 */
public class EntryGroupRepository {

    /**
     * Search the current repository and find a valid entry group.
     * If not found return null.
     *
     * @param realm Instance of the current realm.
     * @return a valid entry group or null
     */
    public EntryGroup findGroup(Realm realm) {
        realm.refresh();
        // Only the first group is used. Returns null when none has been stored yet.
        return (EntryGroup) realm.where(EntryGroup.class).findFirst();
    }

    /**
     * Add an entry to the current repository.
     *
     * @param realm   current realm instance
     * @param account account to be added/saved
     */
    public void addEntry(Realm realm, AccountConfig account) {
        CachedEntry entry = account.toSettings();
        EntryGroup entryGroup = findGroup(realm);
        if (entryGroup == null) {
            // A new group is not yet in the realm and starts with both lists null.
            entryGroup = new EntryGroup();
        }
        RealmList<CachedEntry> entries;
        // Entries with active set (the PIN flag, per saveToken) go to the secondary list; all
        // others go to the primary list.
        if (entry.isActive()) {
            entries = entryGroup.getSecondaryEntries();
            if (entries == null) {
                entries = new RealmList<>();
                entryGroup.setSecondaryEntries(entries);
            }
        } else {
            entries = entryGroup.getPrimaryEntries();
            if (entries == null) {
                entries = new RealmList<>();
                entryGroup.setPrimaryEntries(entries);
            }
        }
        // Always begins its own transaction, so this must be called with no transaction open on
        // realm.
        realm.beginTransaction();
        entries.add(entry);
        realm.copyToRealmOrUpdate(entryGroup);
        realm.commitTransaction();
    }

    /**
     * Swap a given entry with another one on the current repository.
     *
     * @param realm    current realm instance
     * @param accounts the current entry list
     * @param from     the token in this position will be swapped
     * @param to       the token in this position will be swapped
     */
    public void swapEntries(Realm realm, List<AccountConfig> accounts, int from, int to) {
        // An empty list leaves the stored order untouched.
        if (accounts.size() > 0) {
            EntryGroup entryGroup = findGroup(realm);
            if (entryGroup == null) {
                entryGroup = new EntryGroup();
            }
            realm.beginTransaction();
            // The first account's PIN flag selects the list, and from and to index into that list.
            // A group holding that list must already be stored.
            if (accounts.get(0).isPinEnabled()) {
                Collections.swap(entryGroup.getSecondaryEntries(), from, to);
            } else {
                Collections.swap(entryGroup.getPrimaryEntries(), from, to);
            }
            realm.commitTransaction();
        }
    }
}
