// Stand-in for Realm Java's io.realm.RealmSchema (Realm's native library cannot load on a JVM): the
// classes of an in-memory store by name. A class enters it when its first object is stored; a
// migration can look classes up and create new ones. The stored objects are instances of the
// current model classes, so schema changes record the layout only.
package io.realm;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public class RealmSchema {
    private final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();

    RealmSchema() {
    }

    public synchronized RealmObjectSchema create(String className) {
        if (className == null || className.isEmpty()) {
            throw new IllegalArgumentException("Null or empty class names are not allowed");
        }
        if (classes.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema objectSchema = new RealmObjectSchema(className);
        classes.put(className, objectSchema);
        return objectSchema;
    }

    public synchronized RealmObjectSchema get(String className) {
        return classes.get(className);
    }

    synchronized void describe(Class<?> type, InMemoryStore.ModelClass model) {
        if (classes.containsKey(type.getSimpleName())) {
            return;
        }
        RealmObjectSchema objectSchema = new RealmObjectSchema(type.getSimpleName());
        for (Field field : model.fields) {
            objectSchema.describeField(field.getName(), field.getType(), field == model.primaryKey);
        }
        classes.put(type.getSimpleName(), objectSchema);
    }
}
