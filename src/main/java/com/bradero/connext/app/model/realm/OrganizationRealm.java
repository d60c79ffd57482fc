/*
 * Stores an organization's settings in Realm, keyed by its name, with child lists of attribute
 * configurations and procedure names. An instance is built with defaults, copied from an
 * Organization, or rebuilt from a Parcel. writeToParcel, the Parcel constructor and readFromParcel
 * must process the fields in the same order. getOrgByName reads a stored organization in a new
 * realm. cascadingDelete removes both child lists before the object itself.
 */
package com.bradero.connext.app.model.realm;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bradero.connext.app.model.Attribute;
import com.bradero.connext.app.model.Organization;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.com_bradero_connext_app_model_realm_OrganizationRealmRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;
import io.realm.annotations.PrimaryKey;

import app.util.RealmUtils;

/**
 * Represents an organization.
 *
 */
public class OrganizationRealm extends RealmObject implements Parcelable, com_bradero_connext_app_model_realm_OrganizationRealmRealmProxyInterface {
	/**
	 * Primary key; getOrgByName looks organizations up by this value.
	 */
	@PrimaryKey
	public String orgName;

	public String orgDescription;

	// List of attribute configurations
	public RealmList<AttributeConfigRealm> attributes;

	// List of procedures available from the organization
	public RealmList<StringRealm> procedures;

	/**
	 * Boxed, so it can hold null; the default constructor sets it to false, and parcelling keeps
	 * null through writeValue and readValue.
	 */
	public Boolean restricted;

	public Boolean sensitive;

	// Allows the user to add encounters
	public boolean allowEncounterEntry;

	// Allows patient search
	public boolean allowPatientSearch;

	public boolean autoGenEncounterNumber;

	public boolean alsoStoreOriginal;

	//----------------------------------
	// Constructors
	//----------------------------------

	public OrganizationRealm() {
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
		// Gives a new instance empty lists, an empty description and every flag false, so only
		// orgName starts out null.
		realmSet$attributes(new RealmList<AttributeConfigRealm>());
		realmSet$procedures(new RealmList<StringRealm>());
		realmSet$orgDescription("");
		realmSet$restricted(false);
		realmSet$sensitive(false);
		realmSet$allowPatientSearch(false);
		realmSet$allowEncounterEntry(false);
		realmSet$autoGenEncounterNumber(false);
		realmSet$alsoStoreOriginal(false);
	}

	/**
	 * Does not call the default constructor, so a null organization leaves every field at its Java
	 * default, with null lists and null Booleans.
	 */
	public OrganizationRealm(Organization organization) {
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
		if (organization != null) {
			realmSet$orgName(organization.getOrgName());
			realmSet$orgDescription(organization.getOrgDescription());

			// attributes always ends up as a non-null list, and each source Attribute becomes its
			// own AttributeConfigRealm.
			realmSet$attributes(new RealmList<AttributeConfigRealm>());
			if (organization.getAttributes() != null) {
				for (Attribute attribute : organization.getAttributes()) {
					AttributeConfigRealm attributeConfigRealm = new AttributeConfigRealm(attribute);
					realmGet$attributes().add(attributeConfigRealm);
				}
			}

			realmSet$restricted(organization.restricted);
			realmSet$sensitive(organization.sensitive);
			realmSet$allowEncounterEntry(organization.allowEncounterEntry);
			realmSet$allowPatientSearch(organization.allowPatientSearch);
			realmSet$autoGenEncounterNumber(organization.autoGenEncounterNumber);
			realmSet$alsoStoreOriginal(organization.alsoStoreOriginal);
			// procedures is only assigned when the source has procedures; for example, ["A", "B"]
			// gives two StringRealm entries, while a null source leaves the field null.
			if (organization.procedures != null) {
				realmSet$procedures(new RealmList<StringRealm>());
				for (String procedure : organization.procedures) {
					realmGet$procedures().add(new StringRealm(procedure));
				}
			}
		}
	}

	protected OrganizationRealm(Parcel in) {
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
		// Read order: name, description, restricted and sensitive as nullable values, four
		// one-byte flags, then attributes and procedures.
		realmSet$orgName(in.readString());
		realmSet$orgDescription(in.readString());
		// readValue returns the stored Boolean, or null if null was written.
		realmSet$restricted((Boolean) in.readValue(Boolean.class.getClassLoader()));
		realmSet$sensitive((Boolean) in.readValue(Boolean.class.getClassLoader()));
		realmSet$allowPatientSearch(in.readByte() != 0);
		realmSet$allowEncounterEntry(in.readByte() != 0);
		realmSet$autoGenEncounterNumber(in.readByte() != 0);
		realmSet$alsoStoreOriginal(in.readByte() != 0);
		// Fresh lists are created before readTypedList fills them, so both lists are non-null
		// after a read.
		realmSet$attributes(new RealmList<AttributeConfigRealm>());
		in.readTypedList(realmGet$attributes(), AttributeConfigRealm.CREATOR);
		realmSet$procedures(new RealmList<StringRealm>());
		in.readTypedList(realmGet$procedures(), StringRealm.CREATOR);
	}

	public static final Creator<OrganizationRealm> CREATOR = new Creator<OrganizationRealm>() {
		@Override
		public OrganizationRealm createFromParcel(Parcel in) {
			return new OrganizationRealm(in);
		}

		@Override
		public OrganizationRealm[] newArray(int size) {
			return new OrganizationRealm[size];
		}
	};

	public static OrganizationRealm getOrgByName(String orgName) {
		// A null or empty name returns null without querying the realm.
		if (TextUtils.isEmpty(orgName)) {
			return null;
		}
		return RealmUtils.findByPrimaryKeyInNewRealm(OrganizationRealm.class, orgName);
	}

	//----------------------------------
	// Public methods
	//----------------------------------

	/**
	 * Deletes the attributes and procedures and then this object.
	 */
	public void cascadingDelete() {
		// Child rows are deleted before the object, because its lists cannot be read once it has
		// been deleted; this needs a managed object inside a write transaction.
		if (realmGet$attributes() != null) {
			realmGet$attributes().deleteAllFromRealm();
		}

		if (realmGet$procedures() != null) {
			realmGet$procedures().deleteAllFromRealm();
		}
		deleteFromRealm();
	}

	//----------------------------------
	// Parcelable Implementation
	//----------------------------------

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads through the realm accessor, so a managed proxy can supply the stored value.
	 */
	public String getOrgDescription() {
		return realmGet$orgDescription();
	}

	/**
	 * Mirrors the Parcel constructor field for field, replacing both lists with new ones filled
	 * from the parcel.
	 */
	public void readFromParcel(Parcel in) {
		realmSet$orgName(in.readString());
		realmSet$orgDescription(in.readString());
		realmSet$restricted((Boolean) in.readValue(Boolean.class.getClassLoader()));
		realmSet$sensitive((Boolean) in.readValue(Boolean.class.getClassLoader()));
		realmSet$allowPatientSearch(in.readByte() != 0);
		realmSet$allowEncounterEntry(in.readByte() != 0);
		realmSet$autoGenEncounterNumber(in.readByte() != 0);
		realmSet$alsoStoreOriginal(in.readByte() != 0);
		realmSet$attributes(new RealmList<AttributeConfigRealm>());
		in.readTypedList(realmGet$attributes(), AttributeConfigRealm.CREATOR);
		realmSet$procedures(new RealmList<StringRealm>());
		in.readTypedList(realmGet$procedures(), StringRealm.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(realmGet$orgName());
		dest.writeString(realmGet$orgDescription());
		// writeValue writes a type tag before the value, which lets a null restricted or sensitive
		// survive the round trip.
		dest.writeValue(realmGet$restricted());
		dest.writeValue(realmGet$sensitive());
		dest.writeByte((byte) (realmGet$allowPatientSearch() ? 1 : 0));
		dest.writeByte((byte) (realmGet$allowEncounterEntry() ? 1 : 0));
		dest.writeByte((byte) (realmGet$autoGenEncounterNumber() ? 1 : 0));
		dest.writeByte((byte) (realmGet$alsoStoreOriginal() ? 1 : 0));
		// Each element is written through its own writeToParcel and read back with the matching
		// CREATOR, first attributes and then procedures.
		dest.writeTypedList(realmGet$attributes());
		dest.writeTypedList(realmGet$procedures());
	}

	@Override
	public boolean realmGet$allowEncounterEntry() {
		return allowEncounterEntry;
	}

	@Override
	public boolean realmGet$allowPatientSearch() {
		return allowPatientSearch;
	}

	@Override
	public boolean realmGet$alsoStoreOriginal() {
		return alsoStoreOriginal;
	}

	@Override
	public RealmList<AttributeConfigRealm> realmGet$attributes() {
		return attributes;
	}

	@Override
	public boolean realmGet$autoGenEncounterNumber() {
		return autoGenEncounterNumber;
	}

	@Override
	public String realmGet$orgDescription() {
		return orgDescription;
	}

	@Override
	public String realmGet$orgName() {
		return orgName;
	}

	@Override
	public RealmList<StringRealm> realmGet$procedures() {
		return procedures;
	}

	@Override
	public Boolean realmGet$restricted() {
		return restricted;
	}

	@Override
	public Boolean realmGet$sensitive() {
		return sensitive;
	}

	@Override
	public void realmSet$allowEncounterEntry(boolean value) {
		allowEncounterEntry = value;
	}

	@Override
	public void realmSet$allowPatientSearch(boolean value) {
		allowPatientSearch = value;
	}

	@Override
	public void realmSet$alsoStoreOriginal(boolean value) {
		alsoStoreOriginal = value;
	}

	@Override
	public void realmSet$attributes(RealmList<AttributeConfigRealm> value) {
		attributes = value;
	}

	@Override
	public void realmSet$autoGenEncounterNumber(boolean value) {
		autoGenEncounterNumber = value;
	}

	@Override
	public void realmSet$orgDescription(String value) {
		orgDescription = value;
	}

	@Override
	public void realmSet$orgName(String value) {
		orgName = value;
	}

	@Override
	public void realmSet$procedures(RealmList<StringRealm> value) {
		procedures = value;
	}

	@Override
	public void realmSet$restricted(Boolean value) {
		restricted = value;
	}

	@Override
	public void realmSet$sensitive(Boolean value) {
		sensitive = value;
	}
}
