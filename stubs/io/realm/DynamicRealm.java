// Stand-in for Realm Java's io.realm.DynamicRealm (Realm's native library cannot load on a JVM):
// the view of the in-memory store that a RealmMigration receives; it exposes the store's schema.
package io.realm;

public class DynamicRealm {
    private final InMemoryStore store;

    DynamicRealm(InMemoryStore store) {
        this.store = store;
    }

    public RealmSchema getSchema() {
        return store.schema();
    }
}
