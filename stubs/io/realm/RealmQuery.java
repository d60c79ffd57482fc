// Stand-in for Realm Java's io.realm.RealmQuery (Realm's native library cannot load on a JVM): a
// query over the stored objects of one class, or over a RealmResults. Conditions are joined by AND;
// or() starts another alternative, so AND binds tighter than OR.
package io.realm;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E> {
    private final Realm realm;
    private final Class<E> clazz;
    // The objects queried: null for every stored object of the class.
    private final List<E> source;
    private final List<List<Predicate<Object>>> alternatives = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz, List<E> source) {
        this.realm = realm;
        this.clazz = clazz;
        this.source = source;
        alternatives.add(new ArrayList<>());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, fieldValue -> Objects.equals(fieldValue, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return condition(fieldName, fieldValue -> sameNumber(fieldValue, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return condition(fieldName, fieldValue -> !Objects.equals(fieldValue, value));
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return condition(fieldName, Objects::nonNull);
    }

    /**
     * Matches a string, byte array or list that holds at least one character, byte or element.
     */
    public RealmQuery<E> isNotEmpty(String fieldName) {
        return condition(fieldName, fieldValue -> fieldValue != null && length(fieldValue) > 0);
    }

    public RealmQuery<E> or() {
        if (alternatives.get(alternatives.size() - 1).isEmpty()) {
            throw new IllegalStateException("Missing left-hand side of OR");
        }
        alternatives.add(new ArrayList<>());
        return this;
    }

    public long count() {
        return matches().size();
    }

    public RealmResults<E> findAll() {
        // The results hold the objects matched now; objects stored later never join them, unlike
        // Realm's live results, which update as the data changes.
        return new RealmResults<>(realm, clazz, matches());
    }

    public E findFirst() {
        List<E> matches = matches();
        return matches.isEmpty() ? null : matches.get(0);
    }

    private RealmQuery<E> condition(String fieldName, Predicate<Object> test) {
        final Field field = InMemoryStore.model(clazz).field(fieldName);
        alternatives.get(alternatives.size() - 1).add(object -> test.test(InMemoryStore.read(field, object)));
        return this;
    }

    private List<E> matches() {
        realm.checkOpen();
        if (alternatives.size() > 1 && alternatives.get(alternatives.size() - 1).isEmpty()) {
            throw new IllegalStateException("Missing right-hand side of OR");
        }
        List<E> candidates = source != null ? source : realm.store.rows(clazz);
        List<E> matches = new ArrayList<>();
        for (E candidate : candidates) {
            if (realm.store.holds((RealmModel) candidate) && matches(candidate)) {
                matches.add(candidate);
            }
        }
        return matches;
    }

    private boolean matches(Object object) {
        for (List<Predicate<Object>> conditions : alternatives) {
            boolean all = true;
            for (Predicate<Object> condition : conditions) {
                if (!condition.test(object)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private static boolean sameNumber(Object fieldValue, Integer value) {
        if (fieldValue == null || value == null) {
            return fieldValue == null && value == null;
        }
        return fieldValue instanceof Number && ((Number) fieldValue).longValue() == value.longValue();
    }

    private static int length(Object value) {
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length();
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).size();
        }
        if (value.getClass().isArray()) {
            return Array.getLength(value);
        }
        // A non-null value that is not a string, collection or array counts as length 1, so
        // isNotEmpty matches it, unlike Realm, which throws IllegalArgumentException for any other
        // field type.
        return 1;
    }
}
