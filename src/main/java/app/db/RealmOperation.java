package app.db;

import io.realm.Realm;

/**
 * Work done with a realm inside one of the RealmUtils transactions.
 */
public interface RealmOperation {
    void doOpWithRealm(Realm realm);
}
