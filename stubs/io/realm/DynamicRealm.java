// Stands in for Realm Java's io.realm.DynamicRealm (Realm's native core can't load on the JVM).
package io.realm;

/** The store addressed by class and column names, handed to a RealmMigration. */
public class DynamicRealm {
    private final RealmStore store;

    DynamicRealm(RealmStore store) {
        this.store = store;
    }

    public RealmSchema getSchema() {
        return new RealmSchema(store);
    }

    public RealmQuery<DynamicRealmObject> where(String className) {
        return new RealmQuery<>(store, store.table(className), true);
    }

    public DynamicRealmObject createObject(String className, Object primaryKeyValue) {
        store.checkWrite();
        RealmStore.Table t = store.table(className);
        if (t == null) throw new IllegalArgumentException("Class not found: " + className);
        if (t.primaryKey == null) throw new IllegalArgumentException(className + " does not have a primary key.");
        if (t.find(t.primaryKey, primaryKeyValue) != null) {
            throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
        }
        RealmObject row = t.type != null ? RealmStore.newInstance(t.type) : new RealmStore.DynamicRow();
        row.store = store;
        t.rows.add(row);
        for (java.util.Map.Entry<String, Class<?>> c : t.columns.entrySet()) {
            if (RealmStore.get(row, c.getKey()) == null) RealmStore.set(row, c.getKey(), RealmObjectSchema.defaultValue(c.getValue()));
        }
        RealmStore.set(row, t.primaryKey, primaryKeyValue);
        return new DynamicRealmObject(row);
    }
}
