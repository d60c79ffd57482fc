package com.bradero.connext.app.model.realm;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradero.connext.app.model.AttributeDataValue;

import app.auth.AppUtils;

import io.realm.RealmObject;
import io.realm.com_bradero_connext_app_model_realm_MetadataRealmRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;
import io.realm.annotations.PrimaryKey;

import app.util.StringUtils;
import app.auth.EmptyCheck;

/**
 * Represents an attribute Uuid and its value associated to an object.
 */

public class MetadataRealm extends RealmObject implements Parcelable, com_bradero_connext_app_model_realm_MetadataRealmRealmProxyInterface {
	/**
	 * Each record has its own uuid, separate from attributeUuid, so several records may share one
	 * attribute.
	 */
	@PrimaryKey
	public String uuid;

	// The UUID of the attribute
	public String attributeUuid;

	// The associated value for the attribute
	public String attributeValue;

	//----------------------------------
	// Constructors
	//----------------------------------

	public MetadataRealm() {
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
	}

	/**
	 * Constructs a MetadataRealm with a single attribute Uuid and value pair.
	 *
	 * @param attributeUuid The Uuid of an attribute
	 * @param value		 The associated value
	 */
	public MetadataRealm(String attributeUuid, String value) {
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
		// A fresh uuid is generated on every call, so two pairs built from the same attribute and
		// value are still distinct records.
		realmSet$uuid(StringUtils.generateUuid());
		// A null attribute uuid is stored as an empty string, so attributeUuid is never null after
		// this constructor; the value is kept as given and may be null.
		realmSet$attributeUuid(EmptyCheck.isEmptyString(attributeUuid) ? "" : attributeUuid);
		realmSet$attributeValue(value);
	}

	/**
	 * Constructs a MetadataRealm with a single attribute Uuid and value pair. The database Uuid originates from
	 * the attributeValue.
	 *
	 * @param attributeUuid The Uuid of an attribute
	 * @param value		 The associated value
	 */
	public MetadataRealm(String attributeUuid, AttributeDataValue value) {
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
		// The record uuid comes from the value, so value must not be null. Rebuilding from the
		// same value yields the same record uuid.
		realmSet$uuid(value.getValueUuid());
		realmSet$attributeUuid(EmptyCheck.isEmptyString(attributeUuid) ? "" : attributeUuid);
		realmSet$attributeValue(value.getValueString());
	}

	protected MetadataRealm(Parcel in) {
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
		// Read order must match writeToParcel: uuid, attributeUuid, then attributeValue.
		realmSet$uuid(in.readString());
		realmSet$attributeUuid(in.readString());
		realmSet$attributeValue(in.readString());
	}

	public static final Creator<MetadataRealm> CREATOR = new Creator<MetadataRealm>() {
		@Override
		public MetadataRealm createFromParcel(Parcel in) {
			return new MetadataRealm(in);
		}

		@Override
		public MetadataRealm[] newArray(int size) {
			return new MetadataRealm[size];
		}
	};

	/**
	 * Callers that display or compare the value get an empty string instead of null.
	 */
	public String getNonNullAttributeValue() {
		return realmGet$attributeValue() == null ? "" : realmGet$attributeValue();
	}

	//----------------------------------
	// Parcelable Implementation
	//----------------------------------

	@Override
	public int describeContents() {
		return 0;
	}

	public void readFromParcel(Parcel in) {
		realmSet$uuid(in.readString());
		realmSet$attributeUuid(in.readString());
		realmSet$attributeValue(in.readString());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the parcel format shared with the Parcel constructor and readFromParcel;
		// changing one means changing all three.
		dest.writeString(realmGet$uuid());
		dest.writeString(realmGet$attributeUuid());
		dest.writeString(realmGet$attributeValue());
	}

	@Override
	public String realmGet$attributeUuid() {
		return attributeUuid;
	}

	@Override
	public String realmGet$attributeValue() {
		return attributeValue;
	}

	@Override
	public String realmGet$uuid() {
		return uuid;
	}

	@Override
	public void realmSet$attributeUuid(String value) {
		attributeUuid = value;
	}

	@Override
	public void realmSet$attributeValue(String value) {
		attributeValue = value;
	}

	@Override
	public void realmSet$uuid(String value) {
		uuid = value;
	}

	@Override
	public String toString() {
		return AppUtils.getGson().toJson(this);
	}
}
