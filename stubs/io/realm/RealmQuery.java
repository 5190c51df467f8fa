// Stands in for Realm Java's io.realm.RealmQuery (Realm's native core can't load on the JVM).
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/** Conditions over one table, run when findAll or findFirst is called. */
public class RealmQuery<E> {
    private final RealmStore store;
    private final RealmStore.Table table;
    private final boolean dynamic;
    private final List<Predicate<RealmObject>> conditions = new ArrayList<>();

    RealmQuery(RealmStore store, RealmStore.Table table, boolean dynamic) {
        this.store = store;
        this.table = table;
        this.dynamic = dynamic;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        if (table != null && !RealmStore.hasField(table, fieldName)) {
            throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '" + table.name + "'.");
        }
        conditions.add(row -> Objects.equals(RealmStore.get(row, fieldName), value));
        return this;
    }

    public RealmResults<E> findAll() {
        List<RealmObject> rows = new ArrayList<>();
        if (table != null) {
            for (RealmObject row : table.rows) {
                if (conditions.stream().allMatch(c -> c.test(row))) rows.add(row);
            }
        }
        return new RealmResults<>(store, rows, dynamic);
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }
}
