// Stands in for Realm Java's io.realm.RealmList (Realm's native core can't load on the JVM).
package io.realm;

import java.util.AbstractList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

/**
 * A list of model objects. Once its owner is managed, the list is managed too: changing it needs a
 * write transaction and the objects put into it are copied into the store.
 */
public class RealmList<E> extends AbstractList<E> {
    final List<Object> items;
    final RealmStore store;
    private final boolean dynamic;

    public RealmList() {
        this(null, false, new CopyOnWriteArrayList<>());
    }

    RealmList(RealmStore store, boolean dynamic) {
        this(store, dynamic, new CopyOnWriteArrayList<>());
    }

    private RealmList(RealmStore store, boolean dynamic, List<Object> items) {
        this.store = store;
        this.dynamic = dynamic;
        this.items = items;
    }

    /** The same managed list seen through DynamicRealmObject. */
    RealmList<DynamicRealmObject> dynamicView() {
        return new RealmList<>(store, true, items);
    }

    @SuppressWarnings("unchecked")
    @Override
    public E get(int index) {
        Object row = items.get(index);
        return (E) (dynamic ? new DynamicRealmObject((RealmObject) row) : row);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public E set(int index, E element) {
        E old = get(index);
        items.set(index, toRow(element));
        return old;
    }

    @Override
    public void add(int index, E element) {
        items.add(index, toRow(element));
        modCount++;
    }

    @Override
    public E remove(int index) {
        if (store != null) store.checkWrite();
        E old = get(index);
        items.remove(index);
        modCount++;
        return old;
    }

    private Object toRow(E element) {
        if (element == null) throw new IllegalArgumentException("RealmList does not accept null values.");
        RealmObject row = element instanceof DynamicRealmObject ? ((DynamicRealmObject) element).row : (RealmObject) element;
        if (store == null) return row;
        store.checkWrite();
        return store.manage(row, new java.util.IdentityHashMap<>());
    }
}
