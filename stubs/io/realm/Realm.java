// Stand-in for Realm Java's io.realm.Realm (Realm's native library cannot load on a JVM): opens the
// in-memory object store named by a RealmConfiguration and runs transactions, copies and queries on
// it. As with the real library, each thread gets one Realm per store, counted by its opens and
// closes; a write transaction holds the store's write lock and is rolled back if it is not
// committed.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Realm implements Closeable {
    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    private static ExecutorService asyncExecutor;
    private static final ThreadLocal<Map<String, Realm>> OPEN_REALMS = ThreadLocal.withInitial(HashMap::new);

    private final RealmConfiguration configuration;
    private final Thread thread;
    final InMemoryStore store;
    private int openCount;
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration, InMemoryStore store) {
        this.configuration = configuration;
        this.store = store;
        this.thread = Thread.currentThread();
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Within one process the application context never changes; a new one (a new test's
        // application) brings its own files directory, so Realm files and default start afresh.
        if (applicationContext != appContext) {
            applicationContext = appContext;
            setDefaultConfiguration(new RealmConfiguration.Builder().build());
        }
    }

    static synchronized File filesDirectory() {
        if (applicationContext == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }
        return applicationContext.getFilesDir();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return open(configuration);
    }

    private static Realm open(RealmConfiguration configuration) {
        Map<String, Realm> open = OPEN_REALMS.get();
        Realm realm = open.get(configuration.getPath());
        if (realm == null) {
            realm = new Realm(configuration, InMemoryStore.open(configuration));
            open.put(configuration.getPath(), realm);
        }
        realm.openCount++;
        return realm;
    }

    @Override
    public void close() {
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException("Realm access from incorrect thread. Realm instance can only be closed on the thread it was created.");
        }
        if (openCount == 0) {
            return;
        }
        openCount--;
        if (openCount == 0) {
            if (inTransaction) {
                cancel();
            }
            OPEN_REALMS.get().remove(configuration.getPath());
        }
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + configuration.getPath());
        }
        store.begin();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Can't commit a non-existing write transaction");
        }
        inTransaction = false;
        store.commit();
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public void cancelTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Can't cancel a non-existing write transaction");
        }
        cancel();
    }

    private void cancel() {
        inTransaction = false;
        store.rollback();
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        checkOpen();
        if (!configuration.isAllowWritesOnUiThread() && Looper.getMainLooper() != null
                && Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new IllegalStateException("Running transactions on the UI thread has been disabled. It can be enabled by setting 'RealmConfiguration.Builder.allowWritesOnUiThread(true)'.");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (inTransaction) {
                cancel();
            }
            throw e;
        }
    }

    /**
     * Runs the transaction on its own Realm and reports the outcome through the calling thread's
     * Looper (the main Looper if the caller has none), never before this method returns. The
     * transaction runs at once when this thread is not inside a write transaction; otherwise a
     * background thread runs it as soon as the write lock is free.
     */
    public RealmAsyncTask executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess, final Transaction.OnError onError) {
        checkOpen();
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        Looper looper = Looper.myLooper();
        // Realm itself throws IllegalStateException when callbacks are given on a thread without a
        // Looper, rather than falling back to the main Looper.
        final Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        Runnable job = () -> {
            Throwable failure = null;
            Realm realm = open(configuration);
            try {
                realm.beginTransaction();
                transaction.execute(realm);
                realm.commitTransaction();
            } catch (Throwable e) {
                failure = e;
                if (realm.inTransaction) {
                    realm.cancel();
                }
            } finally {
                realm.close();
            }
            final Throwable error = failure;
            if (error == null) {
                if (onSuccess != null) {
                    handler.post(onSuccess::onSuccess);
                }
            } else if (onError != null) {
                handler.post(() -> onError.onError(error));
            } else {
                handler.post(() -> {
                    throw new RuntimeException("Async transaction failed", error);
                });
            }
        };
        // Realm itself always runs an async transaction on a background thread, even when the
        // caller holds no write transaction.
        if (inTransaction) {
            asyncExecutor().execute(job);
        } else {
            job.run();
        }
        return new RealmAsyncTask() {
        };
    }

    private static synchronized ExecutorService asyncExecutor() {
        if (asyncExecutor == null) {
            asyncExecutor = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "realm-async-transactions");
                thread.setDaemon(true);
                return thread;
            });
        }
        return asyncExecutor;
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkOpen();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        checkInTransaction();
        if (InMemoryStore.model(object.getClass()).primaryKey == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        @SuppressWarnings("unchecked")
        E stored = (E) store.copyToStore(object, new IdentityHashMap<>());
        return stored;
    }

    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        checkOpen();
        checkValidManaged(realmObject);
        @SuppressWarnings("unchecked")
        E copy = (E) store.copyFromStore(realmObject, new IdentityHashMap<>());
        return copy;
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        checkOpen();
        if (realmObjects == null) {
            throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        }
        List<E> copies = new ArrayList<>();
        Map<RealmModel, RealmModel> copied = new IdentityHashMap<>();
        for (E realmObject : realmObjects) {
            checkValidManaged(realmObject);
            @SuppressWarnings("unchecked")
            E copy = (E) store.copyFromStore(realmObject, copied);
            copies.add(copy);
        }
        return copies;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz, null);
    }

    private void checkValidManaged(RealmModel object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        }
        if (!store.holds(object)) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
    }

    /**
     * Only the open count is checked, unlike Realm, which also throws when an instance is used on
     * a thread other than the one that opened it.
     */
    void checkOpen() {
        if (openCount == 0) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }
}
