/*
 * Null-safe emptiness tests for strings and collections, where null counts as empty; each isNot
 * method is the exact negation of its counterpart.
 */
package app.auth;

import java.util.Collection;

public abstract class EmptyCheck {

    public static boolean isEmptyString(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isEmptyCollection(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmptyString(String value) {
        return value != null && value.length() > 0;
    }

    public static boolean isNotEmptyCollection(Collection collection) {
        return collection != null && !collection.isEmpty();
    }
}
