// Part of the stand-in for Realm Java (Realm's native library cannot load on a JVM); the library
// has no class of this name. The in-memory object store behind Realm: the stored objects of each
// model class, kept for the life of the process under the path their Realm file would have. Stored
// objects are instances of the model classes themselves; copies in and out are deep, field by
// field, over each class's persisted fields (every non-static, non-transient field not marked
// @Ignore).
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

final class InMemoryStore {
    private static final Map<String, InMemoryStore> STORES = new HashMap<>();
    private static final Map<Class<?>, ModelClass> MODELS = new ConcurrentHashMap<>();

    private final ReentrantLock writeLock = new ReentrantLock();
    private final Map<Class<?>, List<RealmModel>> tables = new LinkedHashMap<>();
    private final RealmSchema schema = new RealmSchema();
    private long version;
    // The state at the start of the running write transaction, restored if it does not commit.
    private Snapshot snapshot;

    private InMemoryStore(long version) {
        this.version = version;
    }

    static InMemoryStore open(RealmConfiguration configuration) {
        synchronized (STORES) {
            InMemoryStore store = STORES.get(configuration.getPath());
            if (store == null) {
                store = new InMemoryStore(configuration.getSchemaVersion());
                STORES.put(configuration.getPath(), store);
            } else if (store.version != configuration.getSchemaVersion()) {
                store.migrate(configuration);
            }
            return store;
        }
    }

    private void migrate(RealmConfiguration configuration) {
        long newVersion = configuration.getSchemaVersion();
        if (newVersion < version) {
            throw new IllegalArgumentException(String.format("Provided schema version %d is less than last set version %d.", newVersion, version));
        }
        RealmMigration migration = configuration.getMigration();
        if (migration == null) {
            // A missing migration gives IllegalStateException here, unlike Realm, which throws
            // RealmMigrationNeededException. A migration also runs only when the version number
            // changes, whereas Realm also asks for one when the model classes differ from the
            // stored schema at the same version.
            throw new IllegalStateException("Migration is required due to a schema version change from " + version + " to " + newVersion + ".");
        }
        writeLock.lock();
        try {
            migration.migrate(new DynamicRealm(this), version, newVersion);
            version = newVersion;
        } finally {
            writeLock.unlock();
        }
    }

    RealmSchema schema() {
        return schema;
    }

    //----------------------------------
    // Write transactions
    //----------------------------------

    void begin() {
        writeLock.lock();
        snapshot = new Snapshot();
    }

    void commit() {
        snapshot = null;
        writeLock.unlock();
    }

    void rollback() {
        Snapshot saved = snapshot;
        snapshot = null;
        try {
            if (saved != null) {
                saved.restore();
            }
        } finally {
            writeLock.unlock();
        }
    }

    void requireWrite() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    //----------------------------------
    // Stored objects
    //----------------------------------

    boolean holds(RealmModel object) {
        if (!(object instanceof RealmObject)) {
            return false;
        }
        RealmObject realmObject = (RealmObject) object;
        return realmObject.store == this && !realmObject.removed;
    }

    @SuppressWarnings("unchecked")
    synchronized <E> List<E> rows(Class<E> clazz) {
        List<RealmModel> table = tables.get(clazz);
        return table == null ? new ArrayList<>() : new ArrayList<>((List<E>) table);
    }

    private synchronized void insert(RealmObject object) {
        List<RealmModel> table = tables.get(object.getClass());
        if (table == null) {
            table = new ArrayList<>();
            tables.put(object.getClass(), table);
            // A class enters the schema only when its first object is stored here, whereas Realm's
            // schema holds every model class from the start.
            schema.describe(object.getClass(), model(object.getClass()));
        }
        table.add(object);
        object.store = this;
        object.removed = false;
    }

    /**
     * Stores a copy of an unmanaged object (or updates the stored object with the same primary
     * key) together with the objects it links to, and returns the stored object. Objects already
     * stored here are returned as they are.
     */
    RealmModel copyToStore(RealmModel source, Map<RealmModel, RealmModel> copied) {
        requireWrite();
        if (holds(source)) {
            return source;
        }
        if (source instanceof RealmObject && ((RealmObject) source).store == this) {
            throw new IllegalArgumentException("Objects deleted from Realm cannot be copied into it again.");
        }
        RealmModel done = copied.get(source);
        if (done != null) {
            return done;
        }
        ModelClass model = model(source.getClass());
        RealmObject target = null;
        if (model.primaryKey != null) {
            target = (RealmObject) findByPrimaryKey(model, read(model.primaryKey, source));
        }
        if (target == null) {
            target = (RealmObject) model.newInstance();
            insert(target);
        }
        copied.put(source, target);
        for (Field field : model.fields) {
            Object value = read(field, source);
            if (RealmList.class.isAssignableFrom(field.getType())) {
                List<Object> elements = new ArrayList<>();
                if (value != null) {
                    for (Object element : (List<?>) value) {
                        elements.add(element instanceof RealmModel ? copyToStore((RealmModel) element, copied) : copyValue(element));
                    }
                }
                storedList(target, field).replaceWith(elements);
            } else if (value instanceof RealmModel) {
                write(field, target, copyToStore((RealmModel) value, copied));
            } else {
                write(field, target, copyValue(value));
            }
        }
        return target;
    }

    /**
     * Returns an unmanaged deep copy of a stored object and of the objects it links to.
     */
    RealmModel copyFromStore(RealmModel stored, Map<RealmModel, RealmModel> copied) {
        RealmModel done = copied.get(stored);
        if (done != null) {
            return done;
        }
        ModelClass model = model(stored.getClass());
        RealmModel copy = model.newInstance();
        copied.put(stored, copy);
        for (Field field : model.fields) {
            Object value = read(field, stored);
            if (RealmList.class.isAssignableFrom(field.getType())) {
                RealmList<Object> list = new RealmList<>();
                if (value != null) {
                    for (Object element : (List<?>) value) {
                        list.add(element instanceof RealmModel ? copyFromStore((RealmModel) element, copied) : copyValue(element));
                    }
                }
                write(field, copy, list);
            } else if (value instanceof RealmModel) {
                write(field, copy, copyFromStore((RealmModel) value, copied));
            } else {
                write(field, copy, copyValue(value));
            }
        }
        return copy;
    }

    /**
     * Deletes a stored object and removes every link to it from the other stored objects.
     */
    void delete(RealmObject object) {
        requireWrite();
        List<RealmModel> all = new ArrayList<>();
        synchronized (this) {
            List<RealmModel> table = tables.get(object.getClass());
            if (table != null) {
                table.removeIf(row -> row == object);
            }
            for (List<RealmModel> rows : tables.values()) {
                all.addAll(rows);
            }
        }
        object.removed = true;
        for (RealmModel row : all) {
            for (Field field : model(row.getClass()).fields) {
                Object value = read(field, row);
                if (value == object) {
                    write(field, row, null);
                } else if (value instanceof RealmList) {
                    ((RealmList<?>) value).removeIf(element -> element == object);
                }
            }
        }
    }

    private RealmModel findByPrimaryKey(ModelClass model, Object key) {
        for (Object row : rows(model.type)) {
            Object rowKey = read(model.primaryKey, row);
            if (rowKey == null ? key == null : rowKey.equals(key)) {
                return (RealmModel) row;
            }
        }
        return null;
    }

    // The list field of a stored object, made the store's own list if it is not yet.
    @SuppressWarnings("unchecked")
    private RealmList<Object> storedList(RealmObject target, Field field) {
        RealmList<Object> list = (RealmList<Object>) read(field, target);
        if (list == null || list.store != this) {
            list = new RealmList<>();
            list.store = this;
            write(field, target, list);
        }
        return list;
    }

    private static Object copyValue(Object value) {
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        return value;
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static ModelClass model(Class<?> type) {
        return MODELS.computeIfAbsent(type, ModelClass::new);
    }

    /**
     * A model class: its no-argument constructor, persisted fields and primary key field.
     */
    static final class ModelClass {
        final Class<?> type;
        final List<Field> fields;
        final Field primaryKey;
        private final Constructor<?> constructor;

        ModelClass(Class<?> type) {
            this.type = type;
            List<Field> persisted = new ArrayList<>();
            Field key = null;
            for (Class<?> c = type; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                            || field.isAnnotationPresent(Ignore.class)) {
                        continue;
                    }
                    field.setAccessible(true);
                    persisted.add(field);
                    if (field.isAnnotationPresent(PrimaryKey.class)) {
                        key = field;
                    }
                }
            }
            this.fields = Collections.unmodifiableList(persisted);
            this.primaryKey = key;
            try {
                this.constructor = type.getDeclaredConstructor();
                this.constructor.setAccessible(true);
            } catch (NoSuchMethodException e) {
                throw new IllegalArgumentException("A RealmObject must have a public no-argument constructor: " + type.getName());
            }
        }

        Field field(String name) {
            for (Field field : fields) {
                if (field.getName().equals(name)) {
                    return field;
                }
            }
            throw new IllegalArgumentException(String.format("Invalid query: field '%s' not found in class '%s'.", name, type.getSimpleName()));
        }

        RealmModel newInstance() {
            try {
                return (RealmModel) constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not create an instance of " + type.getName(), e);
            }
        }
    }

    /**
     * The stored objects, their field values and their lists' elements at the start of a write
     * transaction.
     */
    private final class Snapshot {
        private final Map<Class<?>, List<RealmModel>> savedTables = new LinkedHashMap<>();
        private final Map<RealmModel, Object[]> savedValues = new IdentityHashMap<>();
        private final Map<RealmList<?>, List<Object>> savedLists = new IdentityHashMap<>();

        Snapshot() {
            synchronized (InMemoryStore.this) {
                for (Map.Entry<Class<?>, List<RealmModel>> table : tables.entrySet()) {
                    savedTables.put(table.getKey(), new ArrayList<>(table.getValue()));
                }
            }
            for (List<RealmModel> rows : savedTables.values()) {
                for (RealmModel row : rows) {
                    List<Field> fields = model(row.getClass()).fields;
                    Object[] values = new Object[fields.size()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = read(fields.get(i), row);
                        if (values[i] instanceof RealmList) {
                            savedLists.put((RealmList<?>) values[i], new ArrayList<>((RealmList<?>) values[i]));
                        }
                    }
                    savedValues.put(row, values);
                }
            }
        }

        @SuppressWarnings("unchecked")
        void restore() {
            synchronized (InMemoryStore.this) {
                for (List<RealmModel> rows : tables.values()) {
                    for (RealmModel row : rows) {
                        if (!savedValues.containsKey(row)) {
                            // Created by the transaction that did not commit.
                            ((RealmObject) row).removed = true;
                        }
                    }
                }
                tables.clear();
                tables.putAll(savedTables);
            }
            for (Map.Entry<RealmModel, Object[]> entry : savedValues.entrySet()) {
                RealmObject row = (RealmObject) entry.getKey();
                List<Field> fields = model(row.getClass()).fields;
                for (int i = 0; i < fields.size(); i++) {
                    write(fields.get(i), row, entry.getValue()[i]);
                }
                row.store = InMemoryStore.this;
                row.removed = false;
            }
            for (Map.Entry<RealmList<?>, List<Object>> entry : savedLists.entrySet()) {
                ((RealmList<Object>) entry.getKey()).replaceWith(entry.getValue());
            }
        }
    }
}
