// Stands in for Realm Java's io.realm.RealmResults (Realm's native core can't load on the JVM).
package io.realm;

import java.util.AbstractList;
import java.util.List;

/** The rows a query matched, taken when it ran; deleting while iterating is allowed, as with Realm's snapshots. */
public class RealmResults<E> extends AbstractList<E> {
    private final RealmStore store;
    private final List<RealmObject> rows;
    private final boolean dynamic;

    RealmResults(RealmStore store, List<RealmObject> rows, boolean dynamic) {
        this.store = store;
        this.rows = rows;
        this.dynamic = dynamic;
    }

    @SuppressWarnings("unchecked")
    @Override
    public E get(int index) {
        RealmObject row = rows.get(index);
        return (E) (dynamic ? new DynamicRealmObject(row) : row);
    }

    @Override
    public int size() {
        return rows.size();
    }

    public boolean deleteAllFromRealm() {
        store.checkWrite();
        if (rows.isEmpty()) return false;
        for (RealmObject row : rows) {
            if (row.store == store) store.delete(row);
        }
        rows.clear();
        return true;
    }
}
