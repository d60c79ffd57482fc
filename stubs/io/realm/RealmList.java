// Stand-in for Realm Java's io.realm.RealmList (Realm's native library cannot load on a JVM): a
// list field of a model class. The list of a stored object belongs to the in-memory store: adding
// an unmanaged object to it stores that object (updating by primary key where the class has one).
package io.realm;

import java.util.ArrayList;
import java.util.IdentityHashMap;

public class RealmList<E> extends ArrayList<E> {
    // The store whose object owns this list, or null for a list of an unmanaged object.
    transient InMemoryStore store;

    public RealmList() {
        super();
    }

    @Override
    public boolean add(E element) {
        return super.add(manage(element));
    }

    @Override
    public void add(int index, E element) {
        super.add(index, manage(element));
    }

    /**
     * Deletes every object of this list from the store; the list is empty afterwards.
     */
    public void deleteAllFromRealm() {
        if (store == null) {
            throw new UnsupportedOperationException("This method is only available in managed mode.");
        }
        store.requireWrite();
        for (Object element : new ArrayList<>(this)) {
            if (element instanceof RealmObject && ((RealmObject) element).isValid()) {
                store.delete((RealmObject) element);
            }
        }
        super.clear();
    }

    // Fills the list without storing again: the elements are already the store's.
    void replaceWith(java.util.Collection<? extends E> elements) {
        super.clear();
        super.addAll(elements);
    }

    @SuppressWarnings("unchecked")
    private E manage(E element) {
        if (store != null && element instanceof RealmModel) {
            store.requireWrite();
            return (E) store.copyToStore((RealmModel) element, new IdentityHashMap<>());
        }
        return element;
    }
}
