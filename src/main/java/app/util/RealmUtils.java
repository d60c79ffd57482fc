package app.util;

import com.bradero.connext.app.model.realm.ApplicationStateRealm;
import com.bradero.connext.app.model.realm.AttributeConfigRealm;
import com.bradero.connext.app.model.realm.AttributeImageRealm;
import com.bradero.connext.app.model.realm.EncounterRealm;
import com.bradero.connext.app.model.realm.OrganizationRealm;
import com.bradero.connext.app.model.realm.PatientRealm;
import com.bradero.connext.app.model.realm.SessionRealm;
import com.bradero.connext.app.model.realm.UserSettingsRealm;

import io.realm.b1_2;
import io.realm.e1_2;
import io.realm.l0_2;
import io.realm.q0_2;

import java.util.List;

import app.db.RealmAsyncOperation;
import app.db.RealmOperation;

/**
 * Each helper that opens its own realm closes it through try-with-resources before returning.
 */
public abstract class RealmUtils {

    /**
     * A null operation does nothing. If the operation throws, realm.m0() is skipped, but the realm
     * is still closed.
     */
    public static void executeTransaction(RealmOperation operation) {
        if (null == operation) {
            return;
        }
        try (l0_2 realm = l0_2.W0()) {
            realm.b();
            operation.doOpWithRealm(realm);
            realm.m0();
        }
    }

    /**
     * Returns the task, or null for a null operation. The error's Throwable is not passed on, and
     * onError receives no details.
     */
    public static q0_2 executeTransactionAsync(RealmAsyncOperation operation) {
        if (null == operation) {
            return null;
        }
        try (l0_2 realm = l0_2.W0()) {
            q0_2 task = realm.T0(new l0_2.b_2() {
                @Override
                public void a(l0_2 realm) {
                    // Uses the realm given to this callback, not the outer one, which is closed
                    // when this method returns.
                    operation.doOpWithRealm(realm);
                }
            }, new l0_2.b_2.b_3() {
                @Override
                public void a() {
                    operation.onSuccess();
                }
            },
                    new l0_2.b_2.a_2() {
                        @Override
                        public void onError(Throwable error) {
                            operation.onError();
                        }
                    });
            return task;
        }
    }

    /**
     * The realm belongs to the caller and is left open. A null operation or realm returns without
     * doing anything.
     */
    public static void executeTransactionWithRealm(l0_2 realm, RealmOperation operation) {
        if (null == operation) {
            return;
        }
        if (null == realm) {
            qb.a_2.c("Realm object is invalid");
            return;
        }
        realm.b();
        operation.doOpWithRealm(realm);
        realm.m0();
    }

    /**
     * Returns null for a null class. The results pass through realm.J0 inside the try block,
     * before the realm is closed.
     */
    public static List queryAll(Class clazz) {
        if (null == clazz) {
            qb.a_2.c("Invalid realm class");
            return null;
        }
        try (l0_2 realm = l0_2.W0()) {
            List managedObjects = null;
            e1_2 managedResults = realm.f1(clazz).i();
            if (null != managedResults) {
                managedObjects = realm.J0(managedResults);
            }
            return managedObjects;
        }
    }

    /**
     * Returns null for a null class or when the query result is null. Otherwise the result passes
     * through realm.H0 before the realm closes.
     */
    public static b1_2 queryFirst(Class clazz) {
        if (null == clazz) {
            qb.a_2.c("Invalid realm class");
            return null;
        }
        try (l0_2 realm = l0_2.W0()) {
            b1_2 managedObject = null;
            b1_2 result = realm.f1(clazz).j();
            if (null != result) {
                managedObject = realm.H0(result);
            }
            return managedObject;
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
    public static b1_2 findByPrimaryKey(l0_2 realm, Class clazz, String uuid) {
        if (null == realm) {
            qb.a_2.c("Realm object is invalid");
            return null;
        }
        if (null == clazz) {
            qb.a_2.c("Invalid realm class");
            return null;
        }
        // The result comes from the caller's realm, so it is tied to that realm's lifetime.
        String keyName = getPrimaryKeyFieldName(clazz);
        return realm.f1(clazz).g(keyName, uuid).j();
    }

    /**
     * Queries for a realm object by its primary key using a new realm instance.
     *
     * @param clazz the realm class
     * @param uuid   the primary key
     * @return the realm object
     */
    public static b1_2 findByPrimaryKeyInNewRealm(Class clazz, String uuid) {
        // The realm is opened before the class check, so a null class still opens and closes a
        // realm.
        try (l0_2 realm = l0_2.W0()) {
            if (null == clazz) {
                qb.a_2.c("Invalid realm class");
                return null;
            }
            b1_2 managedObject = null;
            String keyName = getPrimaryKeyFieldName(clazz);
            b1_2 result = realm.f1(clazz).g(keyName, uuid).j();
            if (null != result) {
                managedObject = realm.H0(result);
            }
            return managedObject;
        }
    }

}
