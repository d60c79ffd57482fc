package app.callback;

/**
 * Receives a value, e.g. from AppUtils.ifNotNull once the value is known to be non-null.
 */
public interface ValueCallback<T> {

    void accept(T value);
}
