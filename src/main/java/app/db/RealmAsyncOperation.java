package app.db;

/**
 * Work for RealmUtils.executeTransactionAsync, told afterwards whether its transaction committed.
 */
public interface RealmAsyncOperation extends RealmOperation {
    void onSuccess();

    void onError();
}
