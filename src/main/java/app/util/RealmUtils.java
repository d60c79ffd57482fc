package app.util;

import com.bradero.connext.app.model.realm.ApplicationStateRealm;
import com.bradero.connext.app.model.realm.AttributeConfigRealm;
import com.bradero.connext.app.model.realm.AttributeImageRealm;
import com.bradero.connext.app.model.realm.EncounterRealm;
import com.bradero.connext.app.model.realm.OrganizationRealm;
import com.bradero.connext.app.model.realm.PatientRealm;
import com.bradero.connext.app.model.realm.SessionRealm;
import com.bradero.connext.app.model.realm.UserSettingsRealm;

import io.realm.Realm;
import io.realm.RealmAsyncTask;
import io.realm.RealmModel;
import io.realm.RealmResults;

import java.util.List;

import timber.log.Timber;

import app.db.RealmAsyncOperation;
import app.db.RealmOperation;

/**
 * Each helper that opens its own realm closes it through try-with-resources before returning.
 */
public abstract class RealmUtils {

    /**
     * A null operation does nothing. If the operation throws, realm.commitTransaction() is skipped,
     * but the realm is still closed.
     */
    public static void executeTransaction(RealmOperation operation) {
        if (null == operation) {
            return;
        }
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.beginTransaction();
            try {
                operation.doOpWithRealm(realm);
            } catch (Throwable e) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                throw e;
            }
            realm.commitTransaction();
        }
    }

    /**
     * Returns the task, or null for a null operation. The error's Throwable is not passed on, and
     * onError receives no details.
     */
    public static RealmAsyncTask executeTransactionAsync(RealmAsyncOperation operation) {
        if (null == operation) {
            return null;
        }
        try (Realm realm = Realm.getDefaultInstance()) {
            return realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Uses the realm given to this callback, not the outer one, which is closed
                    // when this method returns.
                    operation.doOpWithRealm(realm);
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    operation.onSuccess();
                }
            },
                    new Realm.Transaction.OnError() {
                        @Override
                        public void onError(Throwable error) {
                            operation.onError();
                        }
                    });
        }
    }

    /**
     * The realm belongs to the caller and is left open. A null operation or realm returns without
     * doing anything.
     */
    public static void executeTransactionWithRealm(Realm realm, RealmOperation operation) {
        if (null == operation) {
            return;
        }
        if (null == realm) {
            Timber.e("Realm object is invalid");
            return;
        }
        realm.beginTransaction();
        operation.doOpWithRealm(realm);
        realm.commitTransaction();
    }

    /**
     * Returns null for a null class. The results pass through realm.copyFromRealm inside the try
     * block, before the realm is closed.
     */
    public static <T extends RealmModel> List<T> queryAll(Class<T> clazz) {
        if (null == clazz) {
            Timber.e("Invalid realm class");
            return null;
        }
        try (Realm realm = Realm.getDefaultInstance()) {
            List<T> unmanagedObjects = null;
            RealmResults<T> managedResults = realm.where(clazz).findAll();
            if (null != managedResults) {
                unmanagedObjects = realm.copyFromRealm(managedResults);
            }
            return unmanagedObjects;
        }
    }

    /**
     * Returns null for a null class or when the query result is null. Otherwise the result passes
     * through realm.copyFromRealm before the realm closes.
     */
    public static <T extends RealmModel> T queryFirst(Class<T> clazz) {
        if (null == clazz) {
            Timber.e("Invalid realm class");
            return null;
        }
        try (Realm realm = Realm.getDefaultInstance()) {
            T unmanagedObject = null;
            T result = realm.where(clazz).findFirst();
            if (null != result) {
                unmanagedObject = realm.copyFromRealm(result);
            }
            return unmanagedObject;
        }
    }

    /**
     * Gets the name of the primary key for the realm class in question
     *
     * @param clazz the realm class
     * @return the name of the primary key
     */
    private static String getPrimaryKeyFieldName(Class clazz) {
        // These names must match the fields in the realm model classes. Any class not listed is
        // assumed to use a field named uuid.
        String keyName;
        if (clazz.equals(EncounterRealm.class)) {
            keyName = "worklistEntryUuid";
        } else if (clazz.equals(PatientRealm.class)) {
            keyName = "instanceUuid";
        } else if (clazz.equals(ApplicationStateRealm.class)) {
            keyName = "instanceUuid";
        } else if (clazz.equals(SessionRealm.class)) {
            keyName = "userId";
        } else if (clazz.equals(OrganizationRealm.class)) {
            keyName = "orgName";
        } else if (clazz.equals(AttributeImageRealm.class)) {
            keyName = "imageFile";
        } else if (clazz.equals(AttributeConfigRealm.class)) {
            keyName = "attributeUuid";
        } else if (clazz.equals(UserSettingsRealm.class)) {
            keyName = "userId";
        } else {
            keyName = "uuid";
        }
        return keyName;
    }

    /**
     * Queries for a realm object by its primary key in the given realm.
     *
     * @param realm    the realm object
     * @param clazz    the realm class
     * @param uuid     the primary key
     * @return the realm object
     */
    public static <T extends RealmModel> T findByPrimaryKey(Realm realm, Class<T> clazz, String uuid) {
        if (null == realm) {
            Timber.e("Realm object is invalid");
            return null;
        }
        if (null == clazz) {
            Timber.e("Invalid realm class");
            return null;
        }
        // The result comes from the caller's realm, so it is tied to that realm's lifetime.
        String keyName = getPrimaryKeyFieldName(clazz);
        return realm.where(clazz).equalTo(keyName, uuid).findFirst();
    }

    /**
     * Queries for a realm object by its primary key using a new realm instance.
     *
     * @param clazz the realm class
     * @param uuid   the primary key
     * @return the realm object
     */
    public static <T extends RealmModel> T findByPrimaryKeyInNewRealm(Class<T> clazz, String uuid) {
        // The realm is opened before the class check, so a null class still opens and closes a
        // realm.
        try (Realm realm = Realm.getDefaultInstance()) {
            if (null == clazz) {
                Timber.e("Invalid realm class");
                return null;
            }
            T unmanagedObject = null;
            String keyName = getPrimaryKeyFieldName(clazz);
            T result = realm.where(clazz).equalTo(keyName, uuid).findFirst();
            if (null != result) {
                unmanagedObject = realm.copyFromRealm(result);
            }
            return unmanagedObject;
        }
    }

}
