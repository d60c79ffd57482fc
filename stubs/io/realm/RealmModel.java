// Stand-in for Realm Java's io.realm.RealmModel (Realm's native library cannot load on a JVM):
// marker interface of the classes the in-memory store keeps.
package io.realm;

public interface RealmModel {
}
