// Stand-in for Realm Java's io.realm.RealmResults (Realm's native library cannot load on a JVM):
// the objects a query found, in store order. Objects deleted since then drop out of it; iterating
// works on a snapshot, so deleting while iterating skips nothing.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> rows;

    RealmResults(Realm realm, Class<E> clazz, List<E> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        return validRows().get(location);
    }

    @Override
    public int size() {
        return validRows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(new ArrayList<>(validRows())).iterator();
    }

    public RealmQuery<E> where() {
        realm.checkOpen();
        return new RealmQuery<>(realm, clazz, new ArrayList<>(validRows()));
    }

    /**
     * The results are complete when the query returns, so this only reports that.
     */
    public boolean load() {
        return true;
    }

    /**
     * Deletes every object of these results from the store. Returns false if there was none.
     */
    public boolean deleteAllFromRealm() {
        realm.checkOpen();
        realm.checkInTransaction();
        List<E> doomed = new ArrayList<>(validRows());
        if (doomed.isEmpty()) {
            return false;
        }
        for (E object : doomed) {
            if (realm.store.holds((RealmModel) object)) {
                realm.store.delete((RealmObject) object);
            }
        }
        rows.clear();
        return true;
    }

    private List<E> validRows() {
        rows.removeIf(row -> !realm.store.holds((RealmModel) row));
        return rows;
    }
}
