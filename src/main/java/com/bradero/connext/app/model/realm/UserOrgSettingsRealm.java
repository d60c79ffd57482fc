package com.bradero.connext.app.model.realm;

import android.os.Parcel;
import android.os.Parcelable;

import app.auth.AppUtils;
import app.auth.EmptyCheck;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.com_bradero_connext_app_model_realm_UserOrgSettingsRealmRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

import app.util.RealmUtils;
import app.util.StringUtils;
import app.db.RealmOperation;

/**
 * Per-organization filter settings, keyed by a generated uuid.
 */
public class UserOrgSettingsRealm extends RealmObject implements Parcelable, com_bradero_connext_app_model_realm_UserOrgSettingsRealmRealmProxyInterface {
    @PrimaryKey
    public String uuid;

    public String orgName;

    public String filterByAttendingPhysician;

    public String filterByVisitReason;

    /**
     * Constructor method.
     */
    public UserOrgSettingsRealm() {
        super();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }

        realmSet$orgName("");
        realmSet$filterByAttendingPhysician(null);
        realmSet$filterByVisitReason(null);
        // The uuid is generated last. The Parcel constructor skips generation and reads the uuid
        // from the parcel instead.
        realmSet$uuid(StringUtils.generateUuid());
    }

    /**
     * Creator Method.
     */
    public static final Creator<UserOrgSettingsRealm> CREATOR = new Creator<UserOrgSettingsRealm>() {
        @Override
        public UserOrgSettingsRealm createFromParcel(Parcel in) {
            return new UserOrgSettingsRealm(in);
        }

        @Override
        public UserOrgSettingsRealm[] newArray(int size) {
            return new UserOrgSettingsRealm[size];
        }
    };

    /**
     * Parcel method.
     * @param in Incoming parcel.
     */
    protected UserOrgSettingsRealm(Parcel in) {
        super();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }

        // These defaults are overwritten at once by the parcel values; orgName becomes null if
        // null was written.
        realmSet$orgName("");
        realmSet$filterByAttendingPhysician(null);
        realmSet$filterByVisitReason(null);

        // Order is uuid, orgName, filterByAttendingPhysician, filterByVisitReason. It must match
        // writeToParcel and readFromParcel.
        realmSet$uuid(in.readString());
        realmSet$orgName(in.readString());
        realmSet$filterByAttendingPhysician(in.readString());
        realmSet$filterByVisitReason(in.readString());
    }

    /**
     * Create new settings for the org and insert them into the realm store.
     */
    public static UserOrgSettingsRealm createNewRealm(String orgName) {
        // New settings get a fresh uuid. The returned object is this local instance, not anything
        // produced inside the transaction.
        final UserOrgSettingsRealm settings = new UserOrgSettingsRealm();

        settings.realmSet$orgName(orgName);

        RealmUtils.executeTransaction(new RealmOperation() {
            @Override
            public void doOpWithRealm(Realm realm) {
                realm.copyToRealmOrUpdate(settings);
            }
        });

        return settings;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write all fields in the same order for the parcel method.
     * @param dest  Incoming parcel.
     * @param flags Flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(realmGet$uuid());
        dest.writeString(realmGet$orgName());
        dest.writeString(realmGet$filterByAttendingPhysician());
        dest.writeString(realmGet$filterByVisitReason());
    }

    /**
     * Read from parcel the same order you set the parcel.
     * @param in Incoming parcel.
     */
    public void readFromParcel(Parcel in) {

        realmSet$uuid(in.readString());
        realmSet$orgName(in.readString());
        realmSet$filterByAttendingPhysician(in.readString());
        realmSet$filterByVisitReason(in.readString());
    }

    /**
     * Return field in JSON format.
     * @return Java to Json format.
     */
    @Override
    public String toString() {
        return AppUtils.getGson().toJson(this);
    }

    /**
     * Create and insert new realm into realm store.
     * @param orgName - Org name to set.
     */
    public void createRealm(String orgName) {
        // orgName is set before insertion so the stored copy carries it.
        realmSet$orgName(orgName);

        RealmUtils.executeTransaction(new RealmOperation() {
            @Override
            public void doOpWithRealm(Realm realm) {
                realm.copyToRealmOrUpdate(UserOrgSettingsRealm.this);
            }
        });
    }

    /**
     * Check to see if a filter option has changed.
     * @param newAttendingPhysician New attending physician filter.
     * @param newVisitReason New visit reason filter.
     * @return True if either filter differs from the stored one.
     */
    public boolean haveFilterOptionsChanged(String newAttendingPhysician, String newVisitReason) {

        // Comparisons ignore case. A difference in the attending physician returns at once;
        // otherwise the visit reason decides. For example, stored "Smith" and new "SMITH" count as
        // unchanged.
        if( EmptyCheck.isEmptyString(realmGet$filterByAttendingPhysician()) && EmptyCheck.isNotEmptyString(newAttendingPhysician) ) {
            return true;
        }
        else if( EmptyCheck.isNotEmptyString(realmGet$filterByAttendingPhysician()) && !realmGet$filterByAttendingPhysician().equalsIgnoreCase(newAttendingPhysician) ) {
            return true;
        }

        // Reached only when the attending physician filter is unchanged.
        if( EmptyCheck.isEmptyString(realmGet$filterByVisitReason()) ) {
            return EmptyCheck.isNotEmptyString(newVisitReason);
        }
        else {
            // A null newVisitReason yields true, since equalsIgnoreCase(null) is false.
            return !realmGet$filterByVisitReason().equalsIgnoreCase(newVisitReason);
        }
    }

    @Override
    public String realmGet$filterByAttendingPhysician() {
        return filterByAttendingPhysician;
    }

    @Override
    public String realmGet$filterByVisitReason() {
        return filterByVisitReason;
    }

    @Override
    public String realmGet$orgName() {
        return orgName;
    }

    @Override
    public String realmGet$uuid() {
        return uuid;
    }

    @Override
    public void realmSet$filterByAttendingPhysician(String value) {
        filterByAttendingPhysician = value;
    }

    @Override
    public void realmSet$filterByVisitReason(String value) {
        filterByVisitReason = value;
    }

    @Override
    public void realmSet$orgName(String value) {
        orgName = value;
    }

    @Override
    public void realmSet$uuid(String value) {
        uuid = value;
    }
}
