/*
 * Stores a non-DICOM object, such as an image, in Realm together with its list of metadata
 * entries. An instance can be built from a ContentItem, created fresh for an image made on the
 * device, or rebuilt from a Parcel. The static lookups find a stored object by its uuid, either in
 * a new realm or in a realm the caller supplies. The updateRealm variants all run inside
 * RealmUtils.executeTransaction: two hand the stored copy to a listener, and the third writes this
 * instance over the stored row. writeToParcel and both parcel readers must handle the fields in
 * exactly the same order.
 */
package com.bradero.connext.app.model.realm;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bradero.connext.app.model.ContentItem;

import app.auth.AppUtils;
import app.db.RealmOperation;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.com_bradero_connext_app_model_realm_NDObjectRealmRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import app.util.DateUtils;
import app.util.RealmUtils;
import app.util.StringUtils;

/**
 * Represents a non-DICOM object (such as an image) together with its metadata entries.
 */
@SuppressWarnings("unused")
public class NDObjectRealm extends RealmObject implements Parcelable, com_bradero_connext_app_model_realm_NDObjectRealmRealmProxyInterface {
	/**
	 * Primary key used by the lookups and by updateRealm(listener); copyToRealmOrUpdate uses it to
	 * decide between insert and overwrite.
	 */
	@PrimaryKey
	public String uuid;

	/**
	 * A null date is parcelled as -1 and read back as null.
	 */
	public Date created;
	public String name;
	public String ndObjectDescription;
	/**
	 * The ContentItem constructor sets this to null, and createNonDicomImage never sets it.
	 */
	public byte[] thumbnail;

	public boolean originatedFromDevice; // true if the non-DICOM object was created on device

	public String mimeType;
	/**
	 * The default constructor leaves this null, which is why cascadingDelete and
	 * cascadingDeleteNestedOnly check for null before deleting.
	 */
	public RealmList<MetadataRealm> metadataEntries; // list of attribute uuid/value pairs
	public boolean hasAnnotationData; // true if there is associated annotation data available

	//----- Parent folder containing this object ------//
	@Ignore
	public FolderRealm folder = null;

	//----------------------------------
	// Interfaces
	//----------------------------------
	public interface NDObjectUpdateListener {
		/**
		 * Called from inside the write transaction with the stored copy, so any change the
		 * listener makes to it is saved when the transaction commits.
		 */
		void updatedRealm(NDObjectRealm realm);
	}

	//----------------------------------
	// Constructors
	//----------------------------------

	public NDObjectRealm() {
		// Realm subclasses the model with a proxy, and the proxy needs its object context injected
		// before any field access.
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
	}

	/**
	 * A null contentItem returns early, leaving every field at its Java default, including a null
	 * uuid and a null metadataEntries.
	 */
	public NDObjectRealm(ContentItem contentItem) {
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
		if (contentItem == null) {
			return;
		}
		// Objects built this way are marked as not created on the device, with no thumbnail and an
		// empty metadata list.
		realmSet$uuid(contentItem.contentUuid);
		realmSet$name(contentItem.contentName);
		realmSet$ndObjectDescription(contentItem.contentDescription);
		realmSet$created(contentItem.createdAt);
		realmSet$mimeType(contentItem.contentType);
		realmSet$originatedFromDevice(false);
		realmSet$thumbnail(null);
		realmSet$metadataEntries(new RealmList<MetadataRealm>());
		realmSet$hasAnnotationData(false);
	}

	protected NDObjectRealm(Parcel in) {
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
		// Fields are read in the same order that writeToParcel writes them; changing one side
		// without the other shifts every later field.
		realmSet$uuid(in.readString());
		long tmpCreated = in.readLong();
		// -1 is the marker that writeToParcel uses for a null created date.
		realmSet$created(tmpCreated != -1 ? new Date(tmpCreated) : null);
		realmSet$name(in.readString());
		realmSet$ndObjectDescription(in.readString());
		// createByteArray gives back null when a null array was written.
		realmSet$thumbnail(in.createByteArray());
		realmSet$originatedFromDevice(in.readByte() != 0);
		realmSet$mimeType(in.readString());
		realmSet$hasAnnotationData(in.readByte() != 0);
		// A fresh list is created first so that readTypedList has a non-null target to fill
		// through MetadataRealm.CREATOR.
		realmSet$metadataEntries(new RealmList<MetadataRealm>());
		in.readTypedList(realmGet$metadataEntries(), MetadataRealm.CREATOR);
	}

	public static final Creator<NDObjectRealm> CREATOR = new Creator<NDObjectRealm>() {
		@Override
		public NDObjectRealm createFromParcel(Parcel in) {
			return new NDObjectRealm(in);
		}

		@Override
		public NDObjectRealm[] newArray(int size) {
			return new NDObjectRealm[size];
		}
	};

	/**
	 * Builds an unmanaged object with a new uuid, the current time, a null name and a JPEG mime
	 * type; it is not stored until it is copied into a realm, for example through updateRealm().
	 */
	public static NDObjectRealm createNonDicomImage(String ndObjectDescription) {
		NDObjectRealm ndObjectRealm = new NDObjectRealm();
		ndObjectRealm.realmSet$uuid(StringUtils.generateUuid());
		ndObjectRealm.realmSet$name(null);
		ndObjectRealm.realmSet$ndObjectDescription(ndObjectDescription);
		ndObjectRealm.realmSet$created(DateUtils.now());
		ndObjectRealm.realmSet$originatedFromDevice(true); // always true if this is a new image
		ndObjectRealm.realmSet$mimeType("image/jpeg");
		ndObjectRealm.realmSet$metadataEntries(new RealmList<MetadataRealm>());
		ndObjectRealm.realmSet$hasAnnotationData(false);
		return ndObjectRealm;
	}

	public static NDObjectRealm getNonDicomObject(String uuid) {
		// A null or empty uuid returns null without querying the realm.
		if (TextUtils.isEmpty(uuid)) {
			return null;
		}
		return RealmUtils.findByPrimaryKeyInNewRealm(NDObjectRealm.class, uuid);
	}

	/**
	 * Same as getNonDicomObject, but the query runs against the realm the caller passes in.
	 */
	public static NDObjectRealm getNonDicomObjectRealm(Realm realm, String uuid) {
		if (TextUtils.isEmpty(uuid)) {
			return null;
		}
		return RealmUtils.findByPrimaryKey(realm, NDObjectRealm.class, uuid);
	}

	/**
	 * Looks up the object with the given uuid inside a transaction and hands it to the listener.
	 */
	public static void updateRealm(String uuid, final NDObjectUpdateListener listener) {
		// Open a transaction on the realm
		RealmUtils.executeTransaction(new RealmOperation() {
			@Override
			public void doOpWithRealm(Realm realm) {
				NDObjectRealm ndObjectRealm = RealmUtils.findByPrimaryKey(realm, NDObjectRealm.class, uuid);
				// If no row matches the uuid, or the listener is null, the transaction does
				// nothing.
				if (ndObjectRealm != null && listener != null) {
					listener.updatedRealm(ndObjectRealm);
				}
			}
		});
	}

	/**
	 * Looks up the stored copy by this object's uuid, so the listener gets the managed instance
	 * rather than this one.
	 */
	public void updateRealm(final NDObjectUpdateListener listener) {
		// Open a transaction on the realm
		RealmUtils.executeTransaction(new RealmOperation() {
			@Override
			public void doOpWithRealm(Realm realm) {
				NDObjectRealm ndObjectRealm = RealmUtils.findByPrimaryKey(realm, NDObjectRealm.class, realmGet$uuid());
				if (ndObjectRealm != null && listener != null) {
					listener.updatedRealm(ndObjectRealm);
				}
			}
		});
	}

	public void updateRealm() {
		// Open a transaction on the realm
		RealmUtils.executeTransaction(new RealmOperation() {
			@Override
			public void doOpWithRealm(Realm realm) {
				// Inserts this instance, or overwrites the stored row that has the same uuid,
				// using this instance's field values.
				realm.copyToRealmOrUpdate(NDObjectRealm.this);
			}
		});
	}

	/**
	 * Deletes the metadata entries and then this object.
	 */
	public void cascadingDelete() {
		// The entries are deleted first because the list can no longer be read once this object
		// has been deleted; like any Realm delete, this needs a managed object inside a write
		// transaction.
		if (realmGet$metadataEntries() != null) {
			realmGet$metadataEntries().deleteAllFromRealm();
		}
		deleteFromRealm();
	}

	/**
	 * Deletes the metadata entries only.
	 */
	public void cascadingDeleteNestedOnly() {
		// Clears the stored metadata entries but keeps this object.
		if (realmGet$metadataEntries() != null) {
			realmGet$metadataEntries().deleteAllFromRealm();
		}
	}

	//----------------------------------
	// Parcelable Implementation
	//----------------------------------

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Mirrors the Parcel constructor and replaces the current metadata list with a new one filled
	 * from the parcel.
	 */
	public void readFromParcel(Parcel in) {
		realmSet$uuid(in.readString());
		long tmpCreated = in.readLong();
		realmSet$created(tmpCreated == -1 ? null : new Date(tmpCreated));
		realmSet$name(in.readString());
		realmSet$ndObjectDescription(in.readString());
		realmSet$thumbnail(in.createByteArray());
		realmSet$originatedFromDevice(in.readByte() != 0);
		realmSet$mimeType(in.readString());
		realmSet$hasAnnotationData(in.readByte() != 0);
		realmSet$metadataEntries(new RealmList<MetadataRealm>());
		in.readTypedList(realmGet$metadataEntries(), MetadataRealm.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(realmGet$uuid());
		// A missing date is written as -1L, the marker that the readers turn back into null.
		dest.writeLong(realmGet$created() != null ? realmGet$created().getTime() : -1L);
		dest.writeString(realmGet$name());
		dest.writeString(realmGet$ndObjectDescription());
		dest.writeByteArray(realmGet$thumbnail());
		dest.writeByte((byte) (realmGet$originatedFromDevice() ? 1 : 0));
		dest.writeString(realmGet$mimeType());
		dest.writeByte((byte) (realmGet$hasAnnotationData() ? 1 : 0));
		// Each entry is written through MetadataRealm.writeToParcel; because the readers always
		// start from a fresh list, the field is non-null after a read.
		dest.writeTypedList(realmGet$metadataEntries());
	}

	@Override
	public Date realmGet$created() {
		return created;
	}

	@Override
	public boolean realmGet$hasAnnotationData() {
		return hasAnnotationData;
	}

	@Override
	public RealmList<MetadataRealm> realmGet$metadataEntries() {
		return metadataEntries;
	}

	@Override
	public String realmGet$mimeType() {
		return mimeType;
	}

	@Override
	public String realmGet$name() {
		return name;
	}

	@Override
	public String realmGet$ndObjectDescription() {
		return ndObjectDescription;
	}

	@Override
	public boolean realmGet$originatedFromDevice() {
		return originatedFromDevice;
	}

	@Override
	public byte[] realmGet$thumbnail() {
		return thumbnail;
	}

	@Override
	public String realmGet$uuid() {
		return uuid;
	}

	@Override
	public void realmSet$created(Date value) {
		created = value;
	}

	@Override
	public void realmSet$hasAnnotationData(boolean value) {
		hasAnnotationData = value;
	}

	@Override
	public void realmSet$metadataEntries(RealmList<MetadataRealm> value) {
		metadataEntries = value;
	}

	@Override
	public void realmSet$mimeType(String value) {
		mimeType = value;
	}

	@Override
	public void realmSet$name(String value) {
		name = value;
	}

	@Override
	public void realmSet$ndObjectDescription(String value) {
		ndObjectDescription = value;
	}

	@Override
	public void realmSet$originatedFromDevice(boolean value) {
		originatedFromDevice = value;
	}

	@Override
	public void realmSet$thumbnail(byte[] value) {
		thumbnail = value;
	}

	@Override
	public void realmSet$uuid(String value) {
		uuid = value;
	}

	@Override
	public String toString() {
		// Serializes the object with the shared Gson instance, so the output depends on how that
		// instance is configured.
		return AppUtils.getGson().toJson(this);
	}
}
