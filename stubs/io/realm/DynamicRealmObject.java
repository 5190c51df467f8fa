// Stands in for Realm Java's io.realm.DynamicRealmObject (Realm's native core can't load on the JVM).
package io.realm;

/** A row read and written by column name, as migrations see it. */
public class DynamicRealmObject extends RealmObject {
    final RealmObject row;

    DynamicRealmObject(RealmObject row) {
        this.row = row;
    }

    @SuppressWarnings("unchecked")
    public <E> E get(String fieldName) {
        Object value = RealmStore.get(row, fieldName);
        if (value instanceof RealmList) return (E) ((RealmList<?>) value).dynamicView();
        if (value instanceof RealmObject) return (E) new DynamicRealmObject((RealmObject) value);
        return (E) value;
    }

    public RealmList<DynamicRealmObject> getList(String fieldName) {
        Object value = RealmStore.get(row, fieldName);
        if (value == null) {
            row.store.checkWrite();
            value = new RealmList<>(row.store, false);
            RealmStore.set(row, fieldName, value);
        }
        return ((RealmList<?>) value).dynamicView();
    }

    public void set(String fieldName, Object value) {
        row.store.checkWrite();
        RealmStore.set(row, fieldName, value instanceof DynamicRealmObject ? ((DynamicRealmObject) value).row : value);
    }

    public void setBoolean(String fieldName, boolean value) {
        set(fieldName, value);
    }

    @Override
    public void deleteFromRealm() {
        row.deleteFromRealm();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DynamicRealmObject && ((DynamicRealmObject) o).row == row;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(row);
    }
}
