// Stand-in for Realm Java's io.realm.RealmAsyncTask (Realm's native library cannot load on a JVM):
// the handle returned by Realm.executeTransactionAsync; its callers only keep the handle.
package io.realm;

public interface RealmAsyncTask {
}
