/*
 * Persists one worklist encounter as a Realm object keyed by the worklist entry uuid, with an
 * optional link to a PatientRealm, and lets encounters be sorted, inspected, deleted and passed
 * between Android components. Instances come from the no-arg constructor, from a
 * PatientWorklistEntry plus the current web session, or from a Parcel. writeToParcel,
 * readFromParcel and the Parcel constructor all read or write the same field sequence, so a change
 * to one must be made to all three. Every method goes through the realmGet$/realmSet$ accessors
 * rather than touching the fields directly.
 */
package com.bradero.connext.app.model.realm;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradero.connext.app.model.PatientWorklistEntry;
import com.bradero.connext.web.WebSessionManager;

import app.auth.AppUtils;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class EncounterRealm extends RealmObject implements Comparable, Parcelable {
    /**
     * Primary key, so Realm keeps one row per value; only the entry and Parcel constructors set
     * it, and the no-arg constructor leaves it null.
     */
    @PrimaryKey
    public String worklistEntryUuid;

    /**
     * userId and orgUln are copied from the active session when building from a worklist entry,
     * and stay null if there is no session.
     */
    public String userId;
    public String orgUln;
    /**
     * Both flags are set to false by the no-arg and entry constructors; otherwise this class only
     * carries them through parcels.
     */
    public boolean loaded;
    public boolean dirty;

    /**
     * Taken from the entry's encounterNumber; FolderRealm.createNewFolder copies it into a new
     * folder's encounterNumber.
     */
    public String csn;
    public String workDescription;
    public Date workDate;
    public String attendingPhysician;
    public String procedureCode;
    public PatientRealm patient;
    public boolean isCompleted;

    /**
     * Public no-arg constructor, which Realm needs to create instances; every field except the
     * primary key is reset to its empty value.
     */
    public EncounterRealm() {
        realmSet$userId(null);
        realmSet$orgUln(null);
        realmSet$loaded(false);
        realmSet$dirty(false);
        realmSet$csn(null);
        realmSet$workDescription(null);
        realmSet$workDate(null);
        realmSet$attendingPhysician(null);
        realmSet$procedureCode(null);
        realmSet$patient(null);
        realmSet$isCompleted(false);
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((EncounterRealm) o);
    }

    /**
     * Sorts completed encounters first, then by work date (older first), then by patient name,
     * with patient-less encounters last. For example, a completed encounter dated tomorrow still
     * sorts before an incomplete one dated yesterday, because the date is only compared when the
     * completion flags match.
     */
    public int compareTo(EncounterRealm other) {
        int value = 0;

        // first Work completed (WC) goes before Work Incomplete (WI)
        if (realmGet$isCompleted() && other.realmGet$isCompleted()) {
            value = 0;
        } else if (!realmGet$isCompleted() && !other.realmGet$isCompleted()) {
            value = 0;
        } else {
            // Reached only when exactly one of the two is completed.
            if (realmGet$isCompleted()) {
                value = -1;
            } else {
                value = 1;
            }
        }

        if (value == 0) {
            // secondary sort - by work date & time, older before newer
            value = realmGet$workDate().compareTo(other.realmGet$workDate());

            if (realmGet$workDate().equals(other.realmGet$workDate())) {
                value = 0;
            } else if (realmGet$workDate().before(other.realmGet$workDate())) {
                value = -1;
            } else if (realmGet$workDate().after(other.realmGet$workDate())) {
                value = 1;
            }
        }

        if (value == 0) {
            // tertiary sort - by patient name, encounters without a patient last
            if (realmGet$patient() == null && other.realmGet$patient() == null) {
                value = 0;
            } else if (realmGet$patient() != null && other.realmGet$patient() == null) {
                value = -1;
            } else if (realmGet$patient() != null) {
                // Reached only when both have a patient, because the branch above handled a
                // missing patient on the other side.
                value = realmGet$patient().getPatientName().compareTo(other.realmGet$patient().getPatientName());
            } else {
                // This encounter has no patient but the other does, so it sorts after it.
                value = 1;
            }
        }

        return value;
    }

    /**
     * Builds an unmanaged encounter from a server worklist entry; it is not written to Realm here.
     */
    public EncounterRealm(PatientWorklistEntry entry) {
        realmSet$userId(null);
        realmSet$orgUln(null);
        realmSet$loaded(false);
        realmSet$dirty(false);
        realmSet$csn(null);
        realmSet$workDescription(null);
        realmSet$workDate(null);
        realmSet$attendingPhysician(null);
        realmSet$procedureCode(null);
        realmSet$patient(null);
        realmSet$isCompleted(false);

        SessionRealm session = WebSessionManager.getInstance().getSession();
        if (session != null) {
            realmSet$orgUln(session.realmGet$orgUln());
            realmSet$userId(session.realmGet$userId());
        }

        realmSet$loaded(false);
        realmSet$dirty(false);

        // A null entry leaves the primary key and all work fields empty.
        if (entry != null) {
            realmSet$worklistEntryUuid(entry.worklistEntryUuid);
            realmSet$csn(entry.encounterNumber);
            realmSet$workDate(entry.workDateTime);
            realmSet$workDescription(entry.workDescription);
            realmSet$attendingPhysician(entry.attendingPhysician);
            realmSet$isCompleted(entry.isCompleted());
            realmSet$procedureCode(entry.procedureCode);
            // A new PatientRealm is always built from entry.patient, so after a non-null entry the
            // patient link is never null.
            realmSet$patient(new PatientRealm(entry.patient));
        }
    }

    /**
     * The patient link is read and deleted first because after deleteFromRealm this object is no
     * longer valid and its fields can no longer be read. Must run inside a Realm write transaction
     * on a managed instance.
     */
    public void cascadingDelete() {
        if (realmGet$patient() != null) {
            realmGet$patient().cascadingDelete();
        }
        this.deleteFromRealm();
    }

    /**
     * True as soon as any folder of the patient holds at least one non-DICOM object; null folders
     * and null object lists are skipped.
     */
    public boolean hasContent() {
        if (realmGet$patient() == null) {
            return false;
        }
        if (realmGet$patient().realmGet$folders() == null) {
            return false;
        }
        for (FolderRealm folderRealm : realmGet$patient().realmGet$folders()) {
            if (folderRealm == null) continue;
            if (folderRealm.realmGet$nonDicomObjects() == null) continue;
            if (folderRealm.realmGet$nonDicomObjects().size() > 0) return true;
        }
        return false;
    }

    /**
     * Like hasContent, but only counts objects whose originatedFromDevice flag is set, so a folder
     * filled solely from the server gives false.
     */
    public boolean hasOriginalContent() {
        if (realmGet$patient() == null) {
            return false;
        }
        if (realmGet$patient().realmGet$folders() == null) {
            return false;
        }
        for (FolderRealm folderRealm : realmGet$patient().realmGet$folders()) {
            if (folderRealm == null) continue;
            if (folderRealm.realmGet$nonDicomObjects() == null) continue;
            if (folderRealm.realmGet$nonDicomObjects().size() > 0) {
                for (NDObjectRealm object : folderRealm.realmGet$nonDicomObjects()) {
                    if (object.realmGet$originatedFromDevice()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns null when there is no patient instead of delegating.
     */
    public String getPatientName() {
        if (realmGet$patient() == null) {
            return null;
        }
        return realmGet$patient().getPatientName();
    }

    public String getPatientName(boolean useQuotes) {
        if (realmGet$patient() == null) {
            return null;
        }
        return realmGet$patient().getPatientName(useQuotes);
    }

    @Override
    public String toString() {
        // Serializes the whole object, including the linked patient, to JSON through the shared
        // Gson instance.
        return AppUtils.getGson().toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(realmGet$worklistEntryUuid());
        dest.writeString(realmGet$userId());
        dest.writeString(realmGet$orgUln());
        dest.writeByte(realmGet$loaded() ? (byte) 1 : (byte) 0);
        dest.writeByte(realmGet$dirty() ? (byte) 1 : (byte) 0);
        dest.writeString(realmGet$csn());
        dest.writeString(realmGet$workDescription());
        // -1 marks a null work date; the readers turn -1 back into null.
        dest.writeLong(realmGet$workDate() != null ? realmGet$workDate().getTime() : -1);
        dest.writeString(realmGet$attendingPhysician());
        dest.writeString(realmGet$procedureCode());
        // The patient is written through its own Parcelable implementation and may be null.
        dest.writeParcelable(realmGet$patient(), flags);
        dest.writeByte(realmGet$isCompleted() ? (byte) 1 : (byte) 0);
    }

    /**
     * Refills an existing instance from a parcel, using the same field sequence as writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        realmSet$worklistEntryUuid(source.readString());
        realmSet$userId(source.readString());
        realmSet$orgUln(source.readString());
        realmSet$loaded(source.readByte() != 0);
        realmSet$dirty(source.readByte() != 0);
        realmSet$csn(source.readString());
        realmSet$workDescription(source.readString());
        long tmpWorkDate = source.readLong();
        realmSet$workDate(tmpWorkDate == -1 ? null : new Date(tmpWorkDate));
        realmSet$attendingPhysician(source.readString());
        realmSet$procedureCode(source.readString());
        realmSet$patient(source.readParcelable(PatientRealm.class.getClassLoader()));
        realmSet$isCompleted(source.readByte() != 0);
    }

    /**
     * Resets every field and then reads the parcel in writeToParcel's sequence; used by CREATOR.
     */
    protected EncounterRealm(Parcel in) {
        realmSet$userId(null);
        realmSet$orgUln(null);
        realmSet$loaded(false);
        realmSet$dirty(false);
        realmSet$csn(null);
        realmSet$workDescription(null);
        realmSet$workDate(null);
        realmSet$attendingPhysician(null);
        realmSet$procedureCode(null);
        realmSet$patient(null);
        realmSet$isCompleted(false);

        realmSet$worklistEntryUuid(in.readString());
        realmSet$userId(in.readString());
        realmSet$orgUln(in.readString());
        realmSet$loaded(in.readByte() != 0);
        realmSet$dirty(in.readByte() != 0);
        realmSet$csn(in.readString());
        realmSet$workDescription(in.readString());
        long tmpWorkDate = in.readLong();
        realmSet$workDate(tmpWorkDate == -1 ? null : new Date(tmpWorkDate));
        realmSet$attendingPhysician(in.readString());
        realmSet$procedureCode(in.readString());
        realmSet$patient(in.readParcelable(PatientRealm.class.getClassLoader()));
        realmSet$isCompleted(in.readByte() != 0);
    }

    /**
     * Lets Android recreate encounters from a Parcel, for example when passed in an Intent or
     * Bundle.
     */
    public static final Creator<EncounterRealm> CREATOR = new Creator<EncounterRealm>() {
        @Override
        public EncounterRealm createFromParcel(Parcel source) {
            return new EncounterRealm(source);
        }

        @Override
        public EncounterRealm[] newArray(int size) {
            return new EncounterRealm[size];
        }
    };

    /**
     * Plain accessors over the public fields; all other code in this class reads and writes
     * through them.
     */
    public String realmGet$worklistEntryUuid() {
        return worklistEntryUuid;
    }

    public void realmSet$worklistEntryUuid(String worklistEntryUuid) {
        this.worklistEntryUuid = worklistEntryUuid;
    }

    public String realmGet$userId() {
        return userId;
    }

    public void realmSet$userId(String userId) {
        this.userId = userId;
    }

    public String realmGet$orgUln() {
        return orgUln;
    }

    public void realmSet$orgUln(String orgUln) {
        this.orgUln = orgUln;
    }

    public boolean realmGet$loaded() {
        return loaded;
    }

    public void realmSet$loaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean realmGet$dirty() {
        return dirty;
    }

    public void realmSet$dirty(boolean dirty) {
        this.dirty = dirty;
    }

    public String realmGet$csn() {
        return csn;
    }

    public void realmSet$csn(String csn) {
        this.csn = csn;
    }

    public String realmGet$workDescription() {
        return workDescription;
    }

    public void realmSet$workDescription(String workDescription) {
        this.workDescription = workDescription;
    }

    public Date realmGet$workDate() {
        return workDate;
    }

    public void realmSet$workDate(Date workDate) {
        this.workDate = workDate;
    }

    public String realmGet$attendingPhysician() {
        return attendingPhysician;
    }

    public void realmSet$attendingPhysician(String attendingPhysician) {
        this.attendingPhysician = attendingPhysician;
    }

    public String realmGet$procedureCode() {
        return procedureCode;
    }

    public void realmSet$procedureCode(String procedureCode) {
        this.procedureCode = procedureCode;
    }

    public PatientRealm realmGet$patient() {
        return patient;
    }

    public void realmSet$patient(PatientRealm patient) {
        this.patient = patient;
    }

    public boolean realmGet$isCompleted() {
        return isCompleted;
    }

    public void realmSet$isCompleted(boolean isCompleted) {
        this.isCompleted = isCompleted;
    }
}
