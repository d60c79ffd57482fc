/*
 * Stores a patient folder in Realm together with its non-DICOM objects and metadata entries, keyed
 * by a uuid. Folders are made either locally through createNewFolder, which saves them at once and
 * marks them device-originated, or from a server PatientFolder, whose content items and attribute
 * values are turned into child Realm objects. Static helpers look folders up by uuid or clear
 * their metadata inside transactions, and the cascading deletes remove the child lists before the
 * folder itself. The sensitivity flags feed hideSensitiveContent, and
 * updateUserSuppressedSensitiveWarning saves a user's override. writeToParcel, readFromParcel and
 * the Parcel constructor share one field sequence.
 */
package com.bradero.connext.app.model.realm;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bradero.connext.app.model.AttributeData;
import com.bradero.connext.app.model.AttributeDataValue;
import com.bradero.connext.app.model.ContentItem;
import com.bradero.connext.app.model.PatientFolder;

import app.auth.AppUtils;
import app.auth.EmptyCheck;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.db.RealmOperation;

import app.util.DateUtils;
import app.util.RealmUtils;
import app.util.StringUtils;

/**
 * Realm representation of a patient folder.
 */
public class FolderRealm extends RealmObject implements Parcelable {
    /**
     * Primary key; createNewFolder generates it, the PatientFolder constructor copies the server's
     * folderUuid.
     */
    @PrimaryKey
    public String uuid;
    public String folderName;
    public String folderDescription;
    public String studyUid;
    /**
     * True only for folders built by createNewFolder; hideSensitiveContent never hides such
     * folders.
     */
    public boolean originatedFromDevice;
    /**
     * Only carried through parcels in this class; nothing here sets it from a server folder.
     */
    public String serverFolderUuid;
    public Date created;
    public String encounterNumber;
    /**
     * Child lists owned by this folder: cascadingDelete removes their elements from Realm along
     * with it.
     */
    public RealmList<NDObjectRealm> nonDicomObjects;
    public RealmList<MetadataRealm> metadataEntries;

    /**
     * Boxed so that a missing value can stay null; the parcel code writes them with writeValue to
     * keep that null.
     */
    public Boolean restricted;
    public Boolean sensitive;
    /**
     * Set to true only by updateUserSuppressedSensitiveWarning.
     */
    public boolean userSuppressedSensitiveWarning;

    /**
     * Shortcut that creates the folder as neither restricted nor sensitive.
     */
    public static FolderRealm createNewFolder(String name, String description, EncounterRealm encounter) {
        return createNewFolder(name, description, false, false, encounter);
    }

    /**
     * Creates a device-originated folder with a new uuid, the current time and empty lists, and
     * hands it to realm.copyToRealmOrUpdate inside a transaction. The caller gets back the
     * instance built here.
     */
    public static FolderRealm createNewFolder(String name, String description, Boolean restricted, Boolean sensitive, EncounterRealm encounter) {
        FolderRealm folder = new FolderRealm();
        folder.realmSet$uuid(StringUtils.generateUuid());
        folder.realmSet$folderName(name);
        folder.realmSet$folderDescription(description);
        folder.realmSet$studyUid(null);
        folder.realmSet$originatedFromDevice(true);
        folder.realmSet$created(DateUtils.now());
        folder.realmSet$nonDicomObjects(new RealmList());
        folder.realmSet$metadataEntries(new RealmList());
        folder.realmSet$restricted(restricted);
        folder.realmSet$sensitive(sensitive);

        // Without an encounter the folder still gets a non-null encounter number, the fixed string
        // ERROR_ENC.
        folder.realmSet$encounterNumber(encounter != null ? encounter.realmGet$csn() : "ERROR_ENC");

        // copyToRealmOrUpdate replaces any stored folder with the same uuid, though a freshly
        // generated uuid makes that unlikely.
        RealmUtils.executeTransaction((Realm realm) -> realm.copyToRealmOrUpdate(folder));
        // Later setter calls on this object only change the unmanaged copy until it is copied into
        // Realm again, as updateUserSuppressedSensitiveWarning does.
        return folder;
    }

    /**
     * Child elements are deleted first because after deleteFromRealm this folder's lists can no
     * longer be read. Must run inside a write transaction on a managed instance.
     */
    public void cascadingDelete() {
        if (realmGet$nonDicomObjects() != null) {
            realmGet$nonDicomObjects().deleteAllFromRealm();
        }

        if (realmGet$metadataEntries() != null) {
            realmGet$metadataEntries().deleteAllFromRealm();
        }

        this.deleteFromRealm();
    }

    /**
     * Same child deletion as cascadingDelete, but keeps the folder row itself, leaving it with
     * empty lists.
     */
    public void cascadingDeleteNestedOnly() {
        if (realmGet$nonDicomObjects() != null) {
            realmGet$nonDicomObjects().deleteAllFromRealm();
        }

        if (realmGet$metadataEntries() != null) {
            realmGet$metadataEntries().deleteAllFromRealm();
        }
    }

    /**
     * Looks up in the Realm the caller passes; a null or empty uuid returns null without querying.
     */
    public static FolderRealm getFolderRealm(Realm realm, String folderUuid) {
        if (TextUtils.isEmpty(folderUuid)) {
            return null;
        }
        return RealmUtils.findByPrimaryKey(realm, FolderRealm.class, folderUuid);
    }

    /**
     * Same lookup, but RealmUtils supplies the Realm instead of the caller.
     */
    public static FolderRealm getFolder(String folderUuid) {
        if (TextUtils.isEmpty(folderUuid)) {
            return null;
        }
        return RealmUtils.findByPrimaryKeyInNewRealm(FolderRealm.class, folderUuid);
    }

    /**
     * No-arg constructor for Realm; the flags start as false rather than null.
     */
    public FolderRealm() {
        realmSet$restricted(false);
        realmSet$sensitive(false);
        realmSet$userSuppressedSensitiveWarning(false);
    }

    /**
     * Converts a server folder into an unmanaged FolderRealm; a null folder leaves uuid, names and
     * both lists null.
     */
    public FolderRealm(PatientFolder folder) {
        realmSet$restricted(false);
        realmSet$sensitive(false);
        realmSet$userSuppressedSensitiveWarning(false);

        if (folder == null) {
            return;
        }
        realmSet$uuid(folder.folderUuid);
        realmSet$folderName(folder.folderName);
        realmSet$folderDescription(folder.folderDescription);
        realmSet$studyUid(folder.studyUid);
        // Server folders are never device-originated, so their sensitive content can be hidden.
        realmSet$originatedFromDevice(false);
        realmSet$encounterNumber(folder.encounterNumber);
        realmSet$created(folder.createdAt);
        realmSet$nonDicomObjects(new RealmList());
        if (folder.folderContents != null) {
            // Each content item becomes one NDObjectRealm, in the server's order.
            for (ContentItem content : folder.folderContents) {
                NDObjectRealm ndObject = new NDObjectRealm(content);
                realmGet$nonDicomObjects().add(ndObject);
            }
        }
        realmSet$metadataEntries(new RealmList());
        if (folder.attributes != null) {
            // Flattens attributes into one MetadataRealm per value, each tagged with its attribute
            // uuid: an attribute with three values adds three entries, and one with a null or
            // empty value list adds none.
            for (AttributeData attData : folder.attributes) {
                List<AttributeDataValue> valueList = attData.getAttributeValues();
                if (EmptyCheck.isNotEmptyCollection(valueList)) {
                    for (AttributeDataValue value : valueList) {
                        MetadataRealm metaRealm = new MetadataRealm(attData.getAttributeUuid(), value);
                        realmGet$metadataEntries().add(metaRealm);
                    }
                }
            }
        }
        // The server's flags replace the false defaults set at the top.
        realmSet$restricted(folder.restricted);
        realmSet$sensitive(folder.sensitive);
    }

    /**
     * Clears a stored folder's metadata inside a transaction; a null or empty uuid does nothing.
     */
    public static void removeAllMetadataEntries(String folderUuid) {
        if (TextUtils.isEmpty(folderUuid)) {
            return;
        }
        RealmUtils.executeTransaction(new RealmOperation() {
            @Override
            public void doOpWithRealm(Realm backgroundRealm) {
                // The folder is looked up again in the transaction's own Realm, so no managed
                // instance is passed between Realms; an unknown uuid changes nothing.
                FolderRealm backgroundFolder = RealmUtils.findByPrimaryKey(backgroundRealm, FolderRealm.class, folderUuid);
                if (backgroundFolder != null) {
                    backgroundFolder.realmGet$metadataEntries().deleteAllFromRealm();
                }
            }
        });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(realmGet$uuid());
        // -1 stands for a null creation date and is turned back into null when read.
        dest.writeLong(realmGet$created() != null ? realmGet$created().getTime() : -1);
        dest.writeString(realmGet$folderName());
        dest.writeString(realmGet$folderDescription());
        dest.writeString(realmGet$studyUid());
        dest.writeByte(realmGet$originatedFromDevice() ? (byte) 1 : (byte) 0);
        dest.writeString(realmGet$serverFolderUuid());
        dest.writeString(realmGet$encounterNumber());
        dest.writeTypedList(realmGet$nonDicomObjects());
        dest.writeTypedList(realmGet$metadataEntries());
        // writeValue also records null, which readValue with the Boolean class loader returns as
        // null.
        dest.writeValue(realmGet$restricted());
        dest.writeValue(realmGet$sensitive());
        dest.writeByte(realmGet$userSuppressedSensitiveWarning() ? (byte) 1 : (byte) 0);
    }

    /**
     * Refills this instance from a parcel; the lists are replaced with fresh RealmLists before
     * readTypedList fills them.
     */
    public void readFromParcel(Parcel source) {
        realmSet$uuid(source.readString());
        long tmpCreated = source.readLong();
        realmSet$created(tmpCreated == -1 ? null : new Date(tmpCreated));
        realmSet$folderName(source.readString());
        realmSet$folderDescription(source.readString());
        realmSet$studyUid(source.readString());
        realmSet$originatedFromDevice(source.readByte() != 0);
        realmSet$serverFolderUuid(source.readString());
        realmSet$encounterNumber(source.readString());
        realmSet$nonDicomObjects(new RealmList());
        source.readTypedList(realmGet$nonDicomObjects(), NDObjectRealm.CREATOR);
        realmSet$metadataEntries(new RealmList());
        source.readTypedList(realmGet$metadataEntries(), MetadataRealm.CREATOR);
        realmSet$restricted((Boolean)source.readValue(Boolean.class.getClassLoader()));
        realmSet$sensitive((Boolean)source.readValue(Boolean.class.getClassLoader()));
        realmSet$userSuppressedSensitiveWarning(source.readByte() != 0);
    }

    /**
     * Resets the flags, then reads in writeToParcel's sequence; used by CREATOR.
     */
    protected FolderRealm(Parcel in) {
        realmSet$restricted(false);
        realmSet$sensitive(false);
        realmSet$userSuppressedSensitiveWarning(false);

        realmSet$uuid(in.readString());
        long tmpCreated = in.readLong();
        realmSet$created(tmpCreated == -1 ? null : new Date(tmpCreated));
        realmSet$folderName(in.readString());
        realmSet$folderDescription(in.readString());
        realmSet$studyUid(in.readString());
        realmSet$originatedFromDevice(in.readByte() != 0);
        realmSet$serverFolderUuid(in.readString());
        realmSet$encounterNumber(in.readString());
        realmSet$nonDicomObjects(new RealmList());
        in.readTypedList(realmGet$nonDicomObjects(), NDObjectRealm.CREATOR);
        realmSet$metadataEntries(new RealmList());
        in.readTypedList(realmGet$metadataEntries(), MetadataRealm.CREATOR);
        realmSet$restricted((Boolean)in.readValue(Boolean.class.getClassLoader()));
        realmSet$sensitive((Boolean)in.readValue(Boolean.class.getClassLoader()));
        realmSet$userSuppressedSensitiveWarning(in.readByte() != 0);
    }

    /**
     * Lets Android recreate folders from a Parcel.
     */
    public static final Creator<FolderRealm> CREATOR = new Creator<FolderRealm>() {
        @Override
        public FolderRealm createFromParcel(Parcel source) {
            return new FolderRealm(source);
        }

        @Override
        public FolderRealm[] newArray(int size) {
            return new FolderRealm[size];
        }
    };

    /**
     * Folder is sensitive and has not been overridden by the user and the object
     * didn't originate from the device (they have a right to see these).
     *
     * @return true if sensitivity warning needs to be shown
     */
    public boolean hideSensitiveContent() {
        // Example: a server folder with sensitive true and no user override gives true; the same
        // folder after updateUserSuppressedSensitiveWarning gives false.
        return realmGet$sensitive() && !realmGet$userSuppressedSensitiveWarning() && !realmGet$originatedFromDevice();
    }

    /**
     * Returns the objects in creation order, with oldest first and newest last.
     */
    public List<NDObjectRealm> sortedNonDicomObjects() {
        // Copies into an ArrayList so that sorting leaves the stored RealmList order unchanged.
        List<NDObjectRealm> list = new ArrayList<>(realmGet$nonDicomObjects());
        // Objects with a null creation date come first; List.sort is stable, so objects with equal
        // dates keep their stored relative order. Example: dates null, 10:05, 09:00 sort to null,
        // 09:00, 10:05.
        list.sort((a, b) -> ComparisonChain.start().compare(a.realmGet$created(), b.realmGet$created(), Ordering.natural().nullsFirst()).result());
        return list;
    }

    /**
     * The flag is set before the transaction, so the instance passed to
     * realm.copyToRealmOrUpdate already carries it.
     */
    public void updateUserSuppressedSensitiveWarning() {
        realmSet$userSuppressedSensitiveWarning(true);
        RealmUtils.executeTransaction(new RealmOperation() {
            @Override
            public void doOpWithRealm(Realm realm) {
                realm.copyToRealmOrUpdate(FolderRealm.this);
            }
        });
    }

    /**
     * Plain accessor for the creation date.
     */
    public Date getCreated() {
        return realmGet$created();
    }

    @Override
    public String toString() {
        // Serializes the folder, including its child lists, to JSON through the shared Gson
        // instance.
        return AppUtils.getGson().toJson(this);
    }

    /**
     * Plain accessors over the public fields; the rest of the class reads and writes through them.
     */
    public String realmGet$uuid() {
        return uuid;
    }

    public void realmSet$uuid(String uuid) {
        this.uuid = uuid;
    }

    public String realmGet$folderName() {
        return folderName;
    }

    public void realmSet$folderName(String folderName) {
        this.folderName = folderName;
    }

    public String realmGet$folderDescription() {
        return folderDescription;
    }

    public void realmSet$folderDescription(String folderDescription) {
        this.folderDescription = folderDescription;
    }

    public String realmGet$studyUid() {
        return studyUid;
    }

    public void realmSet$studyUid(String studyUid) {
        this.studyUid = studyUid;
    }

    public boolean realmGet$originatedFromDevice() {
        return originatedFromDevice;
    }

    public void realmSet$originatedFromDevice(boolean originatedFromDevice) {
        this.originatedFromDevice = originatedFromDevice;
    }

    public String realmGet$serverFolderUuid() {
        return serverFolderUuid;
    }

    public void realmSet$serverFolderUuid(String serverFolderUuid) {
        this.serverFolderUuid = serverFolderUuid;
    }

    public Date realmGet$created() {
        return created;
    }

    public void realmSet$created(Date created) {
        this.created = created;
    }

    public RealmList<NDObjectRealm> realmGet$nonDicomObjects() {
        return nonDicomObjects;
    }

    public void realmSet$nonDicomObjects(RealmList<NDObjectRealm> nonDicomObjects) {
        this.nonDicomObjects = nonDicomObjects;
    }

    public RealmList<MetadataRealm> realmGet$metadataEntries() {
        return metadataEntries;
    }

    public void realmSet$metadataEntries(RealmList<MetadataRealm> metadataEntries) {
        this.metadataEntries = metadataEntries;
    }

    public Boolean realmGet$restricted() {
        return restricted;
    }

    public void realmSet$restricted(Boolean restricted) {
        this.restricted = restricted;
    }

    public Boolean realmGet$sensitive() {
        return sensitive;
    }

    public void realmSet$sensitive(Boolean sensitive) {
        this.sensitive = sensitive;
    }

    public boolean realmGet$userSuppressedSensitiveWarning() {
        return userSuppressedSensitiveWarning;
    }

    public void realmSet$userSuppressedSensitiveWarning(boolean userSuppressedSensitiveWarning) {
        this.userSuppressedSensitiveWarning = userSuppressedSensitiveWarning;
    }

    public String realmGet$encounterNumber() {
        return encounterNumber;
    }

    public void realmSet$encounterNumber(String encounterNumber) {
        this.encounterNumber = encounterNumber;
    }
}
