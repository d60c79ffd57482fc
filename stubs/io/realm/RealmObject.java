// Stand-in for Realm Java's io.realm.RealmObject (Realm's native library cannot load on a JVM):
// base class of the stored model classes. An instance is managed while the in-memory store holds
// it; instances made with new and copies from copyFromRealm are unmanaged.
package io.realm;

public abstract class RealmObject implements RealmModel {
    // The store holding this instance, or null while unmanaged. Transient: never part of the data.
    transient InMemoryStore store;
    // Set once the stored instance is deleted (or its creating transaction was rolled back).
    transient boolean removed;

    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        if (removed) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
        }
        store.delete(this);
    }

    public final boolean isValid() {
        return store == null || !removed;
    }
}
