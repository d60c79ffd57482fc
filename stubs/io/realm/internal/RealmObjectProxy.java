// Stand-in for Realm Java's io.realm.internal.RealmObjectProxy (Realm's native library cannot load
// on a JVM). The in-memory store keeps the model classes' own instances, so no object is ever a
// proxy and the model constructors' injection call is never reached.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
