/*
 * Process-wide store for token entries, device entries, seeds and backup info kept in Realm,
 * reached through getInstance and delegating storage to four DAOs. Every write runs through
 * TransactionRunner and every read through QueryRunner. Both retry once on a freshly opened
 * default Realm when the caller's Realm throws IllegalStateException. Most public methods catch
 * failures, report them through ErrorReporter, and return null, 0, an empty list or nothing;
 * saveToken instead rethrows as code "362". Lists loaded by loadTokens and loadDevices are cached
 * so later writes can tell the registered listeners which row changed.
 */
package com.oblato.authpoint.infrastructure;

import android.content.Context;

import com.oblato.authpoint.infrastructure.realm.BackupInfo;
import com.oblato.authpoint.infrastructure.realm.BackupInfoDao;
import com.oblato.authpoint.infrastructure.realm.CachedEntry;
import com.oblato.authpoint.infrastructure.realm.EntryGroup;
import com.oblato.authpoint.infrastructure.realm.EntryGroupRepository;
import com.oblato.authpoint.infrastructure.realm.EntryRepository;
import com.oblato.authpoint.infrastructure.realm.TokenListListener;
import com.oblato.authpoint.infrastructure.realm.SeedDao;
import com.oblato.authpoint.infrastructure.realm.TokenEntity;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.model.SummaryInfo;
import com.oblato.authpoint.model.TimedRecord;
import com.oblato.authpoint.model.error.ErrorCodeException;
import com.oblato.authpoint.service.ErrorReporter;
import com.oblato.authpoint.util.AppUtils;
import com.oblato.authpoint.util.Constants;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class TokenRepository {

    /**
     * Replaced in getInstance whenever it is null or fails isReady.
     */
    private static TokenRepository instance = null;
    private BackupInfoDao deviceDao;

    private SeedDao seedDao;
    private EntryRepository tokenDao;
    private EntryGroupRepository tokenListDao;

    /**
     * Set only by loadDevicesWithListener and loadTokensWithListener, and null until then, in
     * which case the single-item notifications are skipped.
     */
    private TokenListListener deviceListener;
    private TokenListListener tokenListener;

    /**
     * Snapshots from the last loadDevices and loadTokens calls, null until those run. They are
     * used only to work out row indexes for listener callbacks.
     */
    private List<AccountConfig> deviceItems;
    private List<AccountConfig> tokenItems;

    /**
     * A null Realm is ignored, and a failing close is reported instead of thrown.
     */
    public static void closeQuietly(Realm realm) {
        if(realm == null) return;
        try {
            realm.close();
        } catch (Throwable error) {
            reportError(error);
        }
    }

    private interface RealmAction {
        void execute(Realm realm);
    }

    private interface RealmQuery2<T> {
        T query(Realm realm);
    }

    // falls back to a fresh Realm instance when the given one throws IllegalStateException
    private class QueryRunner<T> {
        /**
         * The query first runs on the given Realm. Only an IllegalStateException, such as from a
         * closed Realm or one from another thread, triggers the second try. The fallback Realm is
         * closed when the query returns, so whatever is returned should not be a live Realm
         * object.
         */
        public T runQuery(Realm realm, RealmQuery2<T> query) {
            try {
                return query.query(realm);
            } catch (IllegalStateException error) {
                try (Realm fallbackRealm = openRealm()){
                    return query.query(fallbackRealm);
                }
            }
        }
    }

    // falls back to a fresh Realm instance when the given one throws IllegalStateException
    private class TransactionRunner {
        public void run(Realm realm, RealmAction action) {
            // Recorded before the action runs, so a transaction the caller had already opened is
            // never cancelled here.
            boolean callerTransaction = isInTransaction(realm);
            try {
                action.execute(realm);
            } catch (IllegalStateException error) {
                // The whole action is retried on a new Realm that is closed afterwards. The
                // finally block below only looks at the caller's Realm.
                try (Realm fallbackRealm = openRealm()){
                    action.execute(fallbackRealm);
                }
            } finally {
                // A write the action began but did not commit is cancelled, so the thread's Realm
                // is not left in a transaction.
                if (!callerTransaction && isInTransaction(realm)) realm.cancelTransaction();
            }
        }
    }

    /**
     * A closed Realm or one from another thread counts as not in a transaction, so
     * TransactionRunner's cleanup cannot throw from this check.
     */
    private static boolean isInTransaction(Realm realm) {
        try {
            return realm.isInTransaction();
        } catch (IllegalStateException closedOrOtherThread) {
            return false;
        }
    }

    private TokenRepository() {

        tokenDao = new EntryRepository();
        tokenListDao = new EntryGroupRepository();
        deviceDao = new BackupInfoDao();
        seedDao = new SeedDao();
    }

    /**
     * Any failure from cancelTransaction is reported instead of thrown.
     */
    public static void cancelTransactionQuietly(Realm realm) {
        try {
            realm.cancelTransaction();
        } catch (Throwable error) {
            reportError(error);
        }
    }

    public static Realm openRealm() {
        // Returns the default Realm for the calling thread. Each Realm opened here must be closed
        // by whoever opened it.
        return Realm.getDefaultInstance();
    }

    public static TokenRepository getInstance() {

        // A new instance is made when none exists or any of tokenDao, tokenListDao or deviceDao is
        // null. The listeners and cached lists of the old instance are then lost.
        if(instance == null || !instance.isReady()) {
            instance = new TokenRepository();
        }
        return instance;
    }

    private static void reportError(Throwable error) {
        ErrorReporter.logThrowable(error);
    }

    private boolean isReady() {
        if(tokenDao == null) return false;
        if(tokenListDao == null) return false;
        if(deviceDao == null) return false;

        return true;
    }

    /**
     * A null input gives an empty list. Otherwise there is one AccountConfig per entry, in the
     * same order.
     */
    private List<AccountConfig> toTokenItems(List<CachedEntry> realmModels){

        List<AccountConfig> list = new ArrayList<>();
        if(realmModels != null) {
            for (CachedEntry tokenModel : realmModels) {
                list.add(new AccountConfig(tokenModel));
            }
        }
        return list;
    }

    /**
     * Reads the token again by label after the write, so the notification carries stored values.
     * If findToken returns null, the resulting exception is caught and reported by the calling
     * method.
     */
    private void notifyTokenChanged(Realm realm, String label) {

        AccountConfig itemToUpdate = findToken(realm, label);
        notifyItemChanged(itemToUpdate);
    }

    /**
     * isPinEnabled selects the device list and listener (true) or the token list (false). An item
     * missing from the cache maps to the last index, which is -1 for an empty list. Both
     * branches pass a count of 1.
     */
    private void notifyItemRemoved(AccountConfig itemToNotify) {
        int removedAtIndex;

        if(itemToNotify.isPinEnabled()) {
            if(deviceListener != null) {
                removedAtIndex = deviceItems.contains(itemToNotify) ?
                        deviceItems.indexOf(itemToNotify) : deviceItems.size() - 1;
                deviceListener.onItemRemoved(removedAtIndex, 1, Constants.TAG_SECTION_TP);
            }
        }
        else {
            if(tokenListener != null) {
                removedAtIndex = tokenItems.contains(itemToNotify) ?
                        tokenItems.indexOf(itemToNotify) : tokenItems.size() - 1;
                tokenListener.onItemRemoved(removedAtIndex, 1, Constants.TAG_SECTION_WG);
            }
        }
    }

    /**
     * The listener and cached list for the chosen side must already be set through
     * loadDevicesWithListener or loadTokensWithListener. The whole cached range from index 0 is
     * reported as changed.
     */
    private void notifyListChanged(boolean isDevice) {

        if(isDevice) {
            deviceListener.onItemRangeChanged(0, deviceItems.size(), Constants.TAG_SECTION_TP);
        }
        else {
            tokenListener.onItemRangeChanged(0, tokenItems.size(), Constants.TAG_SECTION_WG);
        }
    }

    /**
     * Uses the same index rule as notifyItemRemoved. For example, an item not yet in a cached list
     * of three maps to index 2, and with an empty list the index is -1.
     */
    private void notifyItemChanged(AccountConfig itemToNotify) {
        int changedAt;

        if(itemToNotify.isPinEnabled()) {
            if(deviceListener != null) {
                changedAt = deviceItems.contains(itemToNotify) ?
                        deviceItems.indexOf(itemToNotify) : deviceItems.size() - 1;
                deviceListener.onItemRangeChanged(changedAt, 1, Constants.TAG_SECTION_TP);
            }
        }
        else {
            if(tokenListener != null) {
                changedAt = tokenItems.contains(itemToNotify) ?
                        tokenItems.indexOf(itemToNotify) : tokenItems.size() - 1;
                tokenListener.onItemRangeChanged(changedAt, 1, Constants.TAG_SECTION_WG);
            }
        }
    }

    /**
     * Upserts the seed entity for the label. A new one gets the label and an empty alias, and in
     * either case the timestamp is overwritten.
     */
    public void saveSyncTime(Realm userRealm, String label, long timestamp) {

        try {
            new TransactionRunner().run(userRealm, realm -> {

                TokenEntity model = seedDao.find(realm, label);
                if(model == null) {
                    model = new TokenEntity();
                    model.updateLabel(label);
                    model.updateAlias(Constants.EMPTY);
                }

                model.updateTimestamp(timestamp);
                seedDao.save(realm, model);
            });
        } catch (Exception error) {
            reportError(error);
        }
    }

    public void moveToken(Realm userRealm, final List<AccountConfig> tokens, final int from, final int to) {

        try {
            new TransactionRunner().run(userRealm, realm -> {
                tokenListDao.swapEntries(realm, tokens, from, to);
                // Runs inside the action after the swap. isPinEnabled of the item now at from
                // picks which listener receives the full-range change.
                notifyListChanged(tokens.get(from).isPinEnabled());
            });
        } catch (Exception error) {
            reportError(error);
        }
    }

    public void removeDevice(Realm userRealm, long remainingBackupSize) {

        try {
            // A failure is reported and not rethrown, so the caller cannot tell whether the size
            // was stored.
            new TransactionRunner().run(userRealm, realm -> deviceDao.updateBackupSize(realm, remainingBackupSize));
        } catch (Exception error) {
            reportError(error);
        }
    }

    public void markDeviceUsed(Realm userRealm, long created) {

        try {
            new TransactionRunner().run(userRealm, realm -> deviceDao.updateBackupTimestamp(realm, created));
        } catch (Exception error) {
            reportError(error);
        }
    }

    public void insertToken(Realm userRealm, String label, AccountConfig model) {

        try {
            new TransactionRunner().run(userRealm, realm -> tokenDao.saveToken(realm, label, model));
            // Notifies only after the transaction returns without throwing, so a failed save sends
            // no change.
            notifyItemChanged(model);
        } catch (Exception error) {
            reportError(error);
        }
    }

    public void renameToken(Realm userRealm, String label, String newLabel) {

        try {
            new TransactionRunner().run(userRealm, realm -> tokenDao.updateText(realm, label, newLabel));
            // The lookup for the notification uses the caller's Realm, not a fallback one.
            notifyTokenChanged(userRealm, label);
        } catch (Exception error) {
            reportError(error);
        }
    }

    public void setTokenImage(Realm userRealm, String label, byte[] accountThumbnail, String newTokenLabel) {

        try {
            new TransactionRunner().run(userRealm, realm -> tokenDao.updateKeyData(realm, label, accountThumbnail, newTokenLabel));
            notifyTokenChanged(userRealm, label);
        } catch (Exception error) {
            reportError(error);
        }
    }

    public void setTokenIcon(Realm userRealm, String label, byte[] newCategoryImage, Context context) {

        try {
            new TransactionRunner().run(userRealm, realm -> tokenDao.updateVerifiedKey(realm, label, newCategoryImage, context));
            notifyTokenChanged(userRealm, label);
        } catch (Exception error) {
            reportError(error);
        }
    }

    public void setTokenLabel(Realm userRealm, String label, String newTokenDescription) {

        try {
            // The description is passed through AppUtils.truncate with a limit of 100 before it is
            // stored.
            new TransactionRunner().run(userRealm, realm -> tokenDao.updateSecondary(realm, label, AppUtils.truncate(newTokenDescription, 100)));
            notifyTokenChanged(userRealm, label);
        } catch (Exception error) {
            reportError(error);
        }
    }

    public void setTokenDescription(Realm userRealm, String label, String newTokenUrl) {

        try {
            new TransactionRunner().run(userRealm, realm -> tokenDao.updateTertiary(realm, label, AppUtils.truncate(newTokenUrl, 100)));
            notifyTokenChanged(userRealm, label);
        } catch (Exception error) {
            reportError(error);
        }
    }

    public void deleteToken(Realm realm, String label) {

        try {
            // Looked up before deleting, so the removed row can still be matched in the cached
            // list for its index.
            AccountConfig token = findToken(realm, label);
            new TransactionRunner().run(realm, rLocal -> tokenDao.deleteEntries(rLocal, label));
            notifyItemRemoved(token);
        } catch (Exception error) {
            reportError(error);
        }
    }

    /**
     * Returns null when no backup info is stored or reading failed.
     */
    public SummaryInfo loadDeviceInfo(Realm realm) {

        try {
            return new QueryRunner<SummaryInfo>().runQuery(realm, rLocal -> {

                BackupInfo entity = deviceDao.findBackupInfo(rLocal);
                if(entity == null) {
                    return null;
                }
                return new SummaryInfo(entity);
            });
        } catch (Exception error) {
            reportError(error);
        }
        return null;
    }

    public List<AccountConfig> loadTokens(Realm realm) {

        try {
            return new QueryRunner<List<AccountConfig>>().runQuery(realm, rLocal -> {

                EntryGroup list = tokenListDao.findGroup(rLocal);
                List<CachedEntry> tokenModels = list != null ?
                        list.getPrimaryEntries() : null;
                // The cache is replaced on every load, and the same list object is returned.
                // Changes the caller makes to it also change the list used to find notification
                // indexes.
                tokenItems = toTokenItems(tokenModels);
                return tokenItems;
            });
        } catch (Exception error) {
            reportError(error);
        }
        return new ArrayList<>();
    }

    public List<AccountConfig> loadTokensWithListener(Realm realm, TokenListListener listener) {

        // The listener is stored before loading, so it is kept even if the load fails and returns
        // an empty list.
        this.tokenListener = listener;
        return loadTokens(realm);
    }

    public long loadSeedValue(Realm realm) {

        // Returns the backup info's created value, or 0 when none is stored or reading failed.
        SummaryInfo info = loadDeviceInfo(realm);
        if(info != null) {
            return info.getCreated();
        }
        return 0;
    }

    public long loadSeedIndex(Realm realm) {

        SummaryInfo info = loadDeviceInfo(realm);
        if(info != null) {
            // Returns the backup info's last-used value; 0 has the same meaning as in
            // loadSeedValue.
            return info.getLastUsed();
        }
        return 0;
    }

    public TimedRecord loadSeed(Realm realm, String label) {

        try {
            return new QueryRunner<TimedRecord>().runQuery(realm, rLocal -> {

                TokenEntity entity = seedDao.find(rLocal, label);
                if(entity == null) {
                    return null;
                }
                return new TimedRecord(entity);
            });

        } catch (Exception error) {
            reportError(error);
        }
        return null;
    }

    /**
     * Returns 0 when no seed entity exists for the label or reading failed.
     */
    public long loadSeedTime(Realm realm, String label) {

        try {
            TimedRecord seed = loadSeed(realm, label);
            if(seed != null) {
                return seed.getTimestamp();
            }
        } catch (Exception error) {
            reportError(error);
        }
        return 0;
    }

    public List<AccountConfig> loadDevices(Realm realm) {

        try {
            return new QueryRunner<List<AccountConfig>>().runQuery(realm, rLocal -> {
                EntryGroup list = tokenListDao.findGroup(rLocal);
                // Devices come from the secondary entries of the same group whose primary entries
                // are the tokens.
                List<CachedEntry> deviceModels = list != null ?
                        list.getSecondaryEntries() : null;
                deviceItems = toTokenItems(deviceModels);
                return deviceItems;
            });
        } catch (Exception error) {
            reportError(error);
        }
        return new ArrayList<>();
    }

    public List<AccountConfig> loadDevicesWithListener(Realm realm, TokenListListener listener) {

        this.deviceListener = listener;
        return loadDevices(realm);
    }

    public AccountConfig findToken(Realm userRealm, String tokenId) {

        try {
            // Returns whatever loadToken gives for the id, or null when both tries fail.
            return new QueryRunner<AccountConfig>().runQuery(userRealm, realm -> tokenDao.loadToken(realm, tokenId));

        } catch (Exception error) {
            reportError(error);
        }
        return null;
    }

    public void saveDevice(Realm userRealm, String name) {

        try {
            new TransactionRunner().run(userRealm, realm -> {

                BackupInfo backupInfo = deviceDao.findBackupInfo(realm);
                // Upsert: an existing backup record keeps its other fields and only the name is
                // overwritten.
                if(backupInfo == null) {
                    backupInfo = new BackupInfo();
                }
                backupInfo.updateName(name);
                deviceDao.saveBackupInfo(realm, backupInfo);
            });
        } catch (Exception e) {
            reportError(e);
        }
    }

    public void saveSeed(Realm userRealm, String label, String seed) {

        try {
            new TransactionRunner().run(userRealm, realmInner -> {
                // An existing entity is reused, and its label and alias are overwritten with the
                // given values.
                TokenEntity device = seedDao.find(realmInner, label);

                if(device == null) {
                    device = new TokenEntity();
                }

                device.updateLabel(label);
                device.updateAlias(seed);
                seedDao.save(realmInner, device);
            });

        } catch (Exception error) {
            reportError(error);
        }
    }

    public void saveToken(Realm userRealm, final AccountConfig tokenModel) throws ErrorCodeException {

        // A null model, account name or device id makes this return silently, with no save and no
        // error code.
        if(tokenModel == null) {
            return;
        }
        if(tokenModel.getAccountName() == null) {
            return;
        }
        if(tokenModel.getDeviceId() == null) {
            return;
        }
        // The domain and server URL are truncated to 100 on the caller's own object, and a null
        // server URL becomes empty, before saving.
        if(tokenModel.getDomain() != null) {
            tokenModel.setDomain(AppUtils.truncate(tokenModel.getDomain(), 100));
        }
        if(tokenModel.getServerUrl() == null) {
            tokenModel.setServerUrl(Constants.EMPTY);
        }
        else {
            tokenModel.setServerUrl(AppUtils.truncate(tokenModel.getServerUrl(), 100));
        }

        try {
            new TransactionRunner().run(userRealm, realm -> tokenListDao.addEntry(realm, tokenModel));
            notifyItemChanged(tokenModel);
        } catch (Exception error) {
            reportError(error);
            // A failure in the save or in the notification after it is reported, then rethrown as
            // code "362".
            throw new ErrorCodeException("362");
        }
    }
}
