// Stands in for the storage core of Realm Java (its native core can't load on the JVM): the tables of
// one store kept in memory, one writer at a time, and a snapshot that a cancelled transaction restores.
// Row lists are copy-on-write, so readers on other threads iterate safely while a writer changes them.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();

    /** A row of a table that has no model class (created through the dynamic API). */
    static final class DynamicRow extends RealmObject {
    }

    static final class Table {
        final String name;
        Class<? extends RealmObject> type;
        String primaryKey;
        final Map<String, Class<?>> columns = new LinkedHashMap<>();
        final List<RealmObject> rows = new CopyOnWriteArrayList<>();

        Table(String name) {
            this.name = name;
        }

        RealmObject find(String field, Object value) {
            for (RealmObject row : rows) if (Objects.equals(get(row, field), value)) return row;
            return null;
        }
    }

    private final byte[] key;
    long version;
    final Map<String, Table> tables = new ConcurrentHashMap<>();
    private final ReentrantLock writer = new ReentrantLock();
    private Map<String, Table> savedTables;
    private Map<Table, List<RealmObject>> savedTableRows;
    private Map<RealmObject, Map<String, Object>> savedRows;

    private RealmStore(RealmConfiguration c) {
        key = c.key;
        version = c.schemaVersion;
    }

    /** Opens the store named by the configuration, migrating it when the configuration is newer. */
    static synchronized RealmStore open(RealmConfiguration c) {
        RealmStore store = STORES.get(c.path);
        if (store == null) {
            store = new RealmStore(c);
            STORES.put(c.path, store);
            return store;
        }
        if (!Arrays.equals(store.key, c.key)) throw new IllegalArgumentException("Invalid encryption key for " + c.name);
        if (c.schemaVersion < store.version) {
            throw new IllegalArgumentException("Provided schema version " + c.schemaVersion + " is less than last set version " + store.version);
        }
        if (c.schemaVersion > store.version) {
            if (c.migration == null) throw new IllegalStateException("Migration is required due to schema version change: " + c.name);
            store.begin();
            try {
                c.migration.migrate(new DynamicRealm(store), store.version, c.schemaVersion);
                store.version = c.schemaVersion;
                store.commit();
            } catch (RuntimeException | Error e) {
                store.rollback();
                throw e;
            }
        }
        return store;
    }

    void begin() {
        writer.lock();
        savedTables = new LinkedHashMap<>(tables);
        savedTableRows = new IdentityHashMap<>();
        savedRows = new IdentityHashMap<>();
        for (Table t : tables.values()) {
            savedTableRows.put(t, new ArrayList<>(t.rows));
            for (RealmObject row : t.rows) {
                Map<String, Object> values = values(row);
                for (Map.Entry<String, Object> e : values.entrySet()) {
                    if (e.getValue() instanceof RealmList) {
                        RealmList<?> list = (RealmList<?>) e.getValue();
                        e.setValue(new Object[]{list, new ArrayList<>(list.items)});
                    }
                }
                savedRows.put(row, values);
            }
        }
    }

    void commit() {
        savedTables = null;
        savedTableRows = null;
        savedRows = null;
        writer.unlock();
    }

    /** Puts back every table, row list and column value as they were when the transaction began. */
    void rollback() {
        for (Table t : tables.values()) for (RealmObject row : t.rows) row.store = null;
        tables.clear();
        tables.putAll(savedTables);
        for (Table t : tables.values()) {
            t.rows.clear();
            t.rows.addAll(savedTableRows.get(t));
            for (RealmObject row : t.rows) {
                row.store = this;
                for (Map.Entry<String, Object> e : savedRows.get(row).entrySet()) {
                    Object value = e.getValue();
                    if (value instanceof Object[]) {
                        RealmList<?> list = (RealmList<?>) ((Object[]) value)[0];
                        list.items.clear();
                        list.items.addAll((List<?>) ((Object[]) value)[1]);
                        value = list;
                    }
                    set(row, e.getKey(), value);
                }
            }
        }
        commit();
    }

    void checkWrite() {
        if (!writer.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    Table table(String name) {
        return tables.get(name);
    }

    Table table(Class<?> clazz) {
        String name = clazz.getSimpleName();
        Table t = tables.computeIfAbsent(name, Table::new);
        if (t.type == null) {
            @SuppressWarnings("unchecked") Class<? extends RealmObject> type = (Class<? extends RealmObject>) clazz;
            t.type = type;
            for (Field f : fields(clazz)) {
                if (f.isAnnotationPresent(PrimaryKey.class)) t.primaryKey = f.getName();
            }
            // Rows made by the dynamic API before the model class was first used become model objects.
            for (int i = 0; i < t.rows.size(); i++) {
                RealmObject row = t.rows.get(i), typed = newInstance(clazz);
                typed.store = this;
                values(row).forEach((field, value) -> set(typed, field, value));
                t.rows.set(i, typed);
                replaceLinks(row, typed);
                row.store = null;
            }
        }
        return t;
    }

    /** Copies an unmanaged object (and what it links to) into the store, updating rows with its primary key. */
    @SuppressWarnings("unchecked")
    <E extends RealmObject> E manage(E object, Map<RealmObject, RealmObject> done) {
        if (object.store == this) return object;
        if (done.containsKey(object)) return (E) done.get(object);
        Table t = table(object.getClass());
        RealmObject target = t.primaryKey == null ? null : t.find(t.primaryKey, get(object, t.primaryKey));
        if (target == null) {
            target = newInstance(object.getClass());
            target.store = this;
            t.rows.add(target);
        }
        done.put(object, target);
        for (Map.Entry<String, Object> e : values(object).entrySet()) {
            Object value = e.getValue();
            Field f = field(object.getClass(), e.getKey());
            // As in Realm, a managed object's list is never null: a missing one is an empty list.
            if (value == null && f != null && f.getType() == RealmList.class) value = new RealmList<>();
            if (value instanceof RealmObject) value = manage((RealmObject) value, done);
            if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>(this, false);
                for (Object item : ((RealmList<?>) value).items) list.items.add(manage((RealmObject) item, done));
                value = list;
            }
            set(target, e.getKey(), value);
        }
        return (E) target;
    }

    /** An unmanaged deep copy of a managed object. */
    @SuppressWarnings("unchecked")
    <E extends RealmObject> E detach(E object, Map<RealmObject, RealmObject> done) {
        if (done.containsKey(object)) return (E) done.get(object);
        RealmObject copy = newInstance(object.getClass());
        done.put(object, copy);
        for (Map.Entry<String, Object> e : values(object).entrySet()) {
            Object value = e.getValue();
            if (value instanceof RealmObject) value = detach((RealmObject) value, done);
            if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object item : ((RealmList<?>) value).items) list.items.add(detach((RealmObject) item, done));
                value = list;
            }
            set(copy, e.getKey(), value);
        }
        return (E) copy;
    }

    /** Removes the row from its table and drops the links to it, as Realm does. */
    void delete(RealmObject row) {
        for (Table t : tables.values()) t.rows.remove(row);
        replaceLinks(row, null);
        row.store = null;
    }

    private void replaceLinks(RealmObject from, RealmObject to) {
        for (Table t : tables.values()) {
            for (RealmObject row : t.rows) {
                for (Map.Entry<String, Object> e : values(row).entrySet()) {
                    if (e.getValue() == from) set(row, e.getKey(), to);
                    if (e.getValue() instanceof RealmList) {
                        List<Object> items = ((RealmList<?>) e.getValue()).items;
                        for (int i = items.size() - 1; i >= 0; i--) {
                            if (items.get(i) != from) continue;
                            if (to == null) items.remove(i);
                            else items.set(i, to);
                        }
                    }
                }
            }
        }
    }

    static RealmObject newInstance(Class<?> clazz) {
        try {
            java.lang.reflect.Constructor<?> c = clazz.getDeclaredConstructor();
            c.setAccessible(true);
            return (RealmObject) c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("A RealmObject needs a constructor without arguments: " + clazz, e);
        }
    }

    static List<Field> fields(Class<?> clazz) {
        List<Field> result = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0 || f.isSynthetic()) continue;
                f.setAccessible(true);
                result.add(f);
            }
        }
        return result;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) if (f.getName().equals(name)) return f;
        return null;
    }

    static boolean hasField(Table t, String name) {
        return t.columns.containsKey(name) || (t.type != null && field(t.type, name) != null);
    }

    /** Every column of the row: its model fields, then the columns it has no field for. */
    static Map<String, Object> values(RealmObject row) {
        Map<String, Object> values = new LinkedHashMap<>();
        try {
            for (Field f : fields(row.getClass())) values.put(f.getName(), f.get(row));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (row.columns != null) values.putAll(row.columns);
        return values;
    }

    static Object get(RealmObject row, String name) {
        Field f = field(row.getClass(), name);
        try {
            return f != null ? f.get(row) : row.columns == null ? null : row.columns.get(name);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(RealmObject row, String name, Object value) {
        Field f = field(row.getClass(), name);
        if (f == null) {
            if (row.columns == null) row.columns = new HashMap<>();
            row.columns.put(name, value);
            return;
        }
        try {
            if (value == null && f.getType().isPrimitive()) throw new IllegalArgumentException("Field '" + name + "' does not support null values.");
            if (value instanceof Number && f.getType() == long.class) value = ((Number) value).longValue();
            if (value instanceof Number && f.getType() == int.class) value = ((Number) value).intValue();
            f.set(row, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
