package com.oblato.authpoint.infrastructure.realm;

import android.content.Context;

import com.oblato.authpoint.model.AccountConfig;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

/**
 * Realm database entry repository.
 */
public class EntryRepository {

    /**
     * Query the database by account serial and return the cached entry if found.
     *
     * @param realm  current realm instance
     * @param serial the account serial to search
     * @return the cached entry or null
     */
    private CachedEntry findEntry(Realm realm, String serial) {
        // If the caller already holds a transaction, this joins it; otherwise it opens its own and
        // commits it, so a nested call never begins a second transaction on the same realm.
        boolean inTransaction = realm.isInTransaction();
        if (!inTransaction) {
            realm.beginTransaction();
        }
        RealmQuery<CachedEntry> query = realm.where(CachedEntry.class);
        query.equalTo(DbSchema.row_serial_number, serial);
        // Null when no entry has this serial. Callers that write through the result need an
        // existing entry.
        CachedEntry result = query.findFirst();
        if (!inTransaction) {
            realm.commitTransaction();
        }
        return result;
    }

    /**
     * Delete all entries from the database using account serial to find them.
     *
     * @param realm  current realm instance
     * @param serial the account serial to search
     */
    public void deleteEntries(Realm realm, String serial) {
        boolean inTransaction = realm.isInTransaction();
        if (!inTransaction) {
            realm.beginTransaction();
        }
        RealmQuery<CachedEntry> query = realm.where(CachedEntry.class);
        query.equalTo(DbSchema.row_serial_number, serial);
        RealmResults<CachedEntry> entries = query.findAll();
        // Only deletes when something matched. With no match the transaction is still opened and
        // committed, and nothing changes.
        if (entries != null && !entries.isEmpty()) {
            entries.deleteAllFromRealm();
        }
        if (!inTransaction) {
            realm.commitTransaction();
        }
    }

    /**
     * Query the database by account serial and return the stored account if found.
     *
     * @param realm  current realm instance
     * @param serial the account serial to search
     * @return an account or null
     */
    public AccountConfig loadToken(Realm realm, String serial) {
        boolean inTransaction = realm.isInTransaction();
        if (!inTransaction) {
            realm.beginTransaction();
        }
        RealmQuery<CachedEntry> query = realm.where(CachedEntry.class);
        query.equalTo(DbSchema.row_serial_number, serial);
        CachedEntry entry = query.findFirst();
        if (!inTransaction) {
            realm.commitTransaction();
        }
        // Returns null rather than an empty account when the serial is unknown.
        if (entry != null) {
            return new AccountConfig(entry);
        }
        return null;
    }

    /**
     * Find an account by serial on the database and save all its properties.
     *
     * @param realm   current realm instance
     * @param serial  the account serial to search
     * @param account the account properties to be saved
     */
    public void saveToken(Realm realm, String serial, AccountConfig account) {
        // An entry for this serial must already exist; this method never creates one. When no
        // transaction is open, the lookup and the writes below run in two separate transactions.
        CachedEntry entry = findEntry(realm, serial);
        boolean inTransaction = realm.isInTransaction();
        if (!inTransaction) {
            realm.beginTransaction();
        }
        // Account fields land in differently named columns: server URL in tag, secret in keyBytes,
        // public key in hash, organization in subtitle, domain in token, biometric flag in
        // enabled, device id in secret, PIN flag in active. Readers of CachedEntry must use the
        // same mapping.
        entry.setTag(account.getServerUrl());
        entry.setKeyBytes(account.getSecret());
        entry.setLabel(account.getAccountName());
        entry.setHash(account.getPublicKey());
        entry.setSubtitle(account.getOrganization());
        entry.setToken(account.getDomain());
        entry.setEnabled(account.isBiometricEnabled());
        entry.setSecret(account.getDeviceId());
        entry.setActive(account.isPinEnabled());
        if (!inTransaction) {
            realm.commitTransaction();
        }
    }

    /**
     * Find an account by serial on the database and save its label.
     *
     * @param realm  current realm instance
     * @param serial the account serial to search
     * @param label  the account label to be saved
     */
    public void updateText(Realm realm, String serial, String label) {
        CachedEntry entry = findEntry(realm, serial);
        boolean inTransaction = realm.isInTransaction();
        if (!inTransaction) {
            realm.beginTransaction();
        }
        entry.setLabel(label);
        if (!inTransaction) {
            realm.commitTransaction();
        }
    }

    /**
     * Find the stored account by serial and save its new key data.
     *
     * @param realm    current realm instance
     * @param serial   the account serial to search
     * @param keyBytes the new key bytes
     * @param keyId    the new key id
     */
    public void updateKeyData(Realm realm, String serial, byte[] keyBytes, String keyId) {
        CachedEntry entry = findEntry(realm, serial);
        boolean inTransaction = realm.isInTransaction();
        if (!inTransaction) {
            realm.beginTransaction();
        }
        // Key bytes go in hash and key id in subtitle, the columns saveToken fills from the public
        // key and organization.
        entry.setHash(keyBytes);
        entry.setSubtitle(keyId);
        if (!inTransaction) {
            realm.commitTransaction();
        }
    }

    /**
     * Save the given key bytes on the stored account, unless the entry rejects them.
     *
     * @param realm      current realm instance
     * @param serial     the account serial to search
     * @param keyBytes   the key bytes
     * @param appContext current app context
     */
    public void updateVerifiedKey(Realm realm, String serial, byte[] keyBytes, Context appContext) {
        CachedEntry entry = findEntry(realm, serial);
        boolean inTransaction = realm.isInTransaction();
        if (!inTransaction) {
            realm.beginTransaction();
        }
        // The entry decides whether the bytes are kept. The transaction is committed either way.
        entry.updateKeyBytes(keyBytes, appContext);
        if (!inTransaction) {
            realm.commitTransaction();
        }
    }

    /**
     * Find an account by serial on the database and save its secondary value.
     *
     * @param realm      current realm instance
     * @param serial     the account serial to search
     * @param icon_token the value to be saved
     */
    public void updateSecondary(Realm realm, String serial, String icon_token) {
        CachedEntry entry = findEntry(realm, serial);
        boolean inTransaction = realm.isInTransaction();
        if (!inTransaction) {
            realm.beginTransaction();
        }
        // Writes tag, the same column saveToken fills with the server URL.
        entry.setTag(icon_token);
        if (!inTransaction) {
            realm.commitTransaction();
        }
    }

    /**
     * Find an account by serial on the database and save its tertiary value.
     *
     * @param realm      current realm instance
     * @param serial     the account serial to search
     * @param icon_token the value to be saved
     */
    public void updateTertiary(Realm realm, String serial, String icon_token) {
        CachedEntry entry = findEntry(realm, serial);
        boolean inTransaction = realm.isInTransaction();
        if (!inTransaction) {
            realm.beginTransaction();
        }
        // Writes token, the same column saveToken fills with the domain.
        entry.setToken(icon_token);
        if (!inTransaction) {
            realm.commitTransaction();
        }
    }
}
