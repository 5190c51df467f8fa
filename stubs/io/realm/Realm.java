// Stands in for Realm Java's io.realm.Realm (Realm's native core can't load on the JVM): an in-process
// object store with one write transaction at a time, rolled back on cancel.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.util.HashMap;
import java.util.Map;

/** One reference-counted instance per thread and configuration, as Realm Java hands them out. */
public class Realm implements Closeable {
    private static RealmConfiguration defaultConfiguration;
    static java.io.File directory;
    private static final ThreadLocal<Map<String, Realm>> CACHE = ThreadLocal.withInitial(HashMap::new);

    final RealmStore store;
    private final RealmConfiguration configuration;
    private final Thread thread = Thread.currentThread();
    private int refCount;
    private boolean inTransaction;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmConfiguration configuration, RealmStore store) {
        this.configuration = configuration;
        this.store = store;
    }

    /** Stores live in the app's files directory, as Realm files do: a fresh app data directory starts empty. */
    public static synchronized void init(Context context) {
        directory = context.getFilesDir();
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        return getInstance(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        Map<String, Realm> open = CACHE.get();
        Realm realm = open.get(configuration.path);
        if (realm == null) {
            realm = new Realm(configuration, RealmStore.open(configuration));
            open.put(configuration.path, realm);
        }
        realm.refCount++;
        return realm;
    }

    private void checkOpen() {
        if (refCount <= 0) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        if (Thread.currentThread() != thread) throw new IllegalStateException("Realm access from incorrect thread. Realm objects can only be accessed on the thread they were created.");
    }

    public boolean isClosed() {
        return refCount <= 0;
    }

    /** Drops one reference; the last one cancels an open transaction and closes the instance. */
    @Override
    public void close() {
        if (Thread.currentThread() != thread) throw new IllegalStateException("Realm access from incorrect thread. Realm instance can only be closed on the thread it was created.");
        if (refCount <= 0) return;
        if (--refCount == 0) {
            if (inTransaction) cancelTransaction();
            CACHE.get().remove(configuration.path);
        }
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) throw new IllegalStateException("The Realm is already in a write transaction.");
        store.begin();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkOpen();
        if (!inTransaction) throw new IllegalStateException("Changes cannot be committed because the Realm is not in a write transaction.");
        inTransaction = false;
        store.commit();
    }

    public void cancelTransaction() {
        checkOpen();
        if (!inTransaction) throw new IllegalStateException("Thread is not in a write transaction.");
        inTransaction = false;
        store.rollback();
    }

    public boolean isInTransaction() {
        checkOpen();
        return inTransaction;
    }

    /** All instances read the one store, so there is nothing to catch up with; a writer may not refresh. */
    public void refresh() {
        checkOpen();
        if (inTransaction) throw new IllegalStateException("Cannot refresh a Realm instance inside a transaction.");
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) cancelTransaction();
            throw e;
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(store, store.table(clazz), false);
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkOpen();
        store.checkWrite();
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        if (store.table(object.getClass()).primaryKey == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        return store.manage(object, new java.util.IdentityHashMap<>());
    }

    public <E extends RealmObject> E copyFromRealm(E object) {
        checkOpen();
        if (object == null || object.store != store) throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        return store.detach(object, new java.util.IdentityHashMap<>());
    }
}
