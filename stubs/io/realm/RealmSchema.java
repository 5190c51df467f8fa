// Stands in for Realm Java's io.realm.RealmSchema (Realm's native core can't load on the JVM).
package io.realm;

/** The tables of a store, by class name. */
public class RealmSchema {
    private final RealmStore store;

    RealmSchema(RealmStore store) {
        this.store = store;
    }

    public RealmObjectSchema get(String className) {
        RealmStore.Table t = store.table(className);
        return t == null ? null : new RealmObjectSchema(store, t);
    }

    public RealmObjectSchema create(String className) {
        store.checkWrite();
        if (store.table(className) != null) throw new IllegalArgumentException("Class already exists: " + className);
        RealmStore.Table t = new RealmStore.Table(className);
        store.tables.put(className, t);
        return new RealmObjectSchema(store, t);
    }

    public void remove(String className) {
        store.checkWrite();
        RealmStore.Table t = store.table(className);
        if (t == null) throw new IllegalArgumentException("Cannot remove class because it is not in this Realm: " + className);
        for (RealmObject row : new java.util.ArrayList<>(t.rows)) store.delete(row);
        store.tables.remove(className);
    }
}
