// Stand-in for Realm's Realm (io.realm, not usable on a JVM): a small in-process object store keyed by
// each class's @PrimaryKey field. Rows live for the life of the process; writes need an open transaction.
package io.realm;

import android.content.Context;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final Map<Class<?>, Map<Object, RealmObject>> tables = new LinkedHashMap<>();
    private static RealmConfiguration defaultConfiguration;
    private static final Realm instance = new Realm();
    private boolean inTransaction;

    public static synchronized void init(Context context) {
        // Every stored row is wiped here, whereas Realm.init leaves data on disk.
        tables.clear();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init and setDefaultConfiguration first");
        }
        // This is the same shared instance on every thread; Realm hands out per-thread,
        // reference-counted instances.
        return instance;
    }

    public synchronized void beginTransaction() {
        if (inTransaction) {
            throw new IllegalStateException("A transaction is already open");
        }
        inTransaction = true;
    }

    public synchronized void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
    }

    /** The one shared instance stays usable; there is nothing to release. */
    public void close() {
    }

    /** Stores a copy of the object's persisted fields, replacing the row with the same primary key. */
    public synchronized void insertOrUpdate(RealmObject object) {
        checkInTransaction();
        try {
            RealmObject row = object.getClass().getDeclaredConstructor().newInstance();
            Object key = null;
            for (Field field : persistedFields(object.getClass())) {
                field.set(row, field.get(object));
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    key = field.get(object);
                }
            }
            table(object.getClass()).put(key, row);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        List<E> rows = new ArrayList<>();
        synchronized (this) {
            for (RealmObject row : table(clazz).values()) {
                // The stored rows themselves are returned, and unlike Realm's managed objects
                // their fields can be written with no transaction.
                rows.add(clazz.cast(row));
            }
        }
        return new RealmQuery<>(rows);
    }

    synchronized void delete(RealmObject object) {
        checkInTransaction();
        table(object.getClass()).values().remove(object);
    }

    private void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction");
        }
    }

    private static Map<Object, RealmObject> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz, c -> new LinkedHashMap<>());
    }

    static List<Field> persistedFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isAnnotationPresent(Ignore.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
