package com.bradero.connext.app.model.realm;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.com_bradero_connext_app_model_realm_StringRealmRealmProxyInterface;

/**
 * Realm object holding one string, parcelled as a single string.
 */
public class StringRealm extends RealmObject implements Parcelable, com_bradero_connext_app_model_realm_StringRealmRealmProxyInterface {
    private String value;

    /**
     * Constructor method.
     */
    public StringRealm() {
        super();
        // Inject the proxy context before any accessor runs; this is a no-op for an unmanaged
        // instance.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Constructor method.
     */
    public StringRealm(String value) {
        // No defaults are applied here; value is exactly the argument and may be null.
        super();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }

        realmSet$value(value);
    }

    /**
     * Creator Method.
     */
    public static final Creator<StringRealm> CREATOR = new Creator<StringRealm>() {
        @Override
        public StringRealm createFromParcel(Parcel in) {
            return new StringRealm(in);
        }

        @Override
        public StringRealm[] newArray(int size) {
            return new StringRealm[size];
        }
    };

    /**
     * Parcel method.
     * @param in Incoming parcel.
     */
    protected StringRealm(Parcel in) {
        super();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        
        // This single read must match the single writeString in writeToParcel. Null round-trips.
        realmSet$value(in.readString());
    }

    /**
     * Getter method.
     * @return value
     */
    public String getValue() {
        // Goes through the accessor so a managed proxy reads the stored value.
        return realmGet$value();
    }

    /**
     * Default method.
     * @return Always 0.
     */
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
        dest.writeString(realmGet$value());
    }

    /**
     * Read from parcel the same order you set the parcel.
     * @param in Incoming parcel.
     */
    public void readFromParcel(Parcel in) {
        realmSet$value(in.readString());
    }

    /**
     * Setter method.
     * @param value - Incoming String value.
     */
    public void setValue(String value) {
        realmSet$value(value);
    }

    @Override
    public String realmGet$value() {
        return value;
    }

    @Override
    public void realmSet$value(String value) {
        this.value = value;
    }
}
