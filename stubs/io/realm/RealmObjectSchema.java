// Stands in for Realm Java's io.realm.RealmObjectSchema (Realm's native core can't load on the JVM).
package io.realm;

import java.util.ArrayList;

/** The columns of one table, as migrations change them. */
public class RealmObjectSchema {
    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    private final RealmStore store;
    private final RealmStore.Table table;

    RealmObjectSchema(RealmStore store, RealmStore.Table table) {
        this.store = store;
        this.table = table;
    }

    static Object defaultValue(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == long.class) return 0L;
        if (type == int.class) return 0;
        if (type == double.class) return 0d;
        return null;
    }

    /** Adds a column; existing rows get the type's default (false, 0 or null). */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        store.checkWrite();
        boolean known = RealmStore.hasField(table, fieldName);
        table.columns.put(fieldName, fieldType);
        for (FieldAttribute attribute : attributes) {
            if (attribute == FieldAttribute.PRIMARY_KEY) table.primaryKey = fieldName;
        }
        if (!known) {
            for (RealmObject row : table.rows) RealmStore.set(row, fieldName, defaultValue(fieldType));
        }
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        store.checkWrite();
        table.columns.put(fieldName, RealmList.class);
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        store.checkWrite();
        for (RealmObject row : new ArrayList<>(table.rows)) function.apply(new DynamicRealmObject(row));
        return this;
    }
}
