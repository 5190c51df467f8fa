// Stands in for Realm Java's io.realm.RealmObject (Realm's native core can't load on the JVM).
package io.realm;

import java.util.Map;

/**
 * Base of the models. A managed object is the row itself: it belongs to a store and its fields are
 * the row's columns; columns that a migration added without a Java field live in {@code columns}.
 */
public abstract class RealmObject {
    transient RealmStore store;
    transient Map<String, Object> columns;

    public void deleteFromRealm() {
        if (store == null) throw new IllegalStateException("Object malformed: missing object in Realm.");
        store.checkWrite();
        store.delete(this);
    }
}
