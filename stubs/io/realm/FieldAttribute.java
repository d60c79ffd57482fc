// Stand-in for Realm Java's io.realm.FieldAttribute (Realm's native library cannot load on a JVM):
// attributes a migration gives to a field it adds to a schema.
package io.realm;

public enum FieldAttribute {
    PRIMARY_KEY,
    REQUIRED
}
