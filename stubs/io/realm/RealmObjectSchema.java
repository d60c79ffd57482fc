// Stand-in for Realm Java's io.realm.RealmObjectSchema (Realm's native library cannot load on a
// JVM): the fields of one class of an in-memory store's schema, as a migration edits them.
package io.realm;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class RealmObjectSchema {
    private final String className;
    private final Map<String, Property> properties = new LinkedHashMap<>();

    RealmObjectSchema(String className) {
        this.className = className;
    }

    /**
     * Any class is accepted and recorded by its simple name, unlike Realm, which throws
     * IllegalArgumentException for a type it cannot store.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        Set<FieldAttribute> set = EnumSet.noneOf(FieldAttribute.class);
        set.addAll(Arrays.asList(attributes));
        add(fieldName, new Property(fieldType.getSimpleName(), set));
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        add(fieldName, new Property("RealmList<" + objectSchema.className + ">", EnumSet.noneOf(FieldAttribute.class)));
        return this;
    }

    /**
     * Drops the record only: stored objects keep the field, unlike Realm, which removes the column
     * and its data.
     */
    public RealmObjectSchema removeField(String fieldName) {
        synchronized (properties) {
            if (properties.remove(fieldName) == null) {
                throw new IllegalStateException(fieldName + " does not exist.");
            }
        }
        return this;
    }

    void describeField(String fieldName, Class<?> fieldType, boolean primaryKey) {
        Set<FieldAttribute> set = primaryKey ? EnumSet.of(FieldAttribute.PRIMARY_KEY) : EnumSet.noneOf(FieldAttribute.class);
        synchronized (properties) {
            properties.put(fieldName, new Property(fieldType.getSimpleName(), set));
        }
    }

    private void add(String fieldName, Property property) {
        if (fieldName == null || fieldName.isEmpty()) {
            throw new IllegalArgumentException("Field name can not be null or empty");
        }
        synchronized (properties) {
            if (properties.containsKey(fieldName)) {
                throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
            }
            if (property.attributes.contains(FieldAttribute.PRIMARY_KEY)) {
                for (Property existing : properties.values()) {
                    if (existing.attributes.contains(FieldAttribute.PRIMARY_KEY)) {
                        throw new IllegalStateException("A primary key is already defined in " + className);
                    }
                }
            }
            properties.put(fieldName, property);
        }
    }

    private static final class Property {
        final String type;
        final Set<FieldAttribute> attributes;

        Property(String type, Set<FieldAttribute> attributes) {
            this.type = type;
            this.attributes = attributes;
        }
    }
}
