// Stand-in for Realm Java's io.realm.RealmMigration (Realm's native library cannot load on a JVM):
// called by the in-memory store when an open asks for a newer schema version than it holds.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
