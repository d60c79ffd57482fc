/*
 * Stores one patient as a Realm record that can also be passed between Android components as a
 * Parcelable. Instances start with null fields, false flags and a fresh instanceUuid. They are
 * then filled either from a Patient model or from a Parcel. writeToParcel and both Parcel readers
 * must keep the same thirteen-field order, or values shift into the wrong fields. Methods read and
 * write through the realmGet$/realmSet$ accessors, so the same code works on unmanaged objects and
 * on Realm-managed proxies, and cascadingDelete removes the patient's folders and their nested
 * data before the patient itself.
 */
package com.bradero.connext.app.model.realm;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bradero.connext.app.model.Patient;

import app.auth.AppUtils;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.com_bradero_connext_app_model_realm_PatientRealmRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import app.util.DateUtils;
import app.util.RealmUtils;
import app.util.StringUtils;

public class PatientRealm extends RealmObject implements Parcelable, com_bradero_connext_app_model_realm_PatientRealmRealmProxyInterface {
    /**
     * Primary key for the local record; the no-argument constructor fills it with a newly
     * generated UUID, and it is kept apart from patientUuid, which is copied from the Patient
     * model.
     */
    @PrimaryKey
    public String instanceUuid;

    /**
     * Medical Record Number
     */
    public String mrn;

    public String firstName;

    public String middleName;

    public String lastName;

    /**
     * The ideographic and phonetic full names are passed, with first and last name, to the name
     * formatters used by both getPatientName methods.
     */
    public String fullNameIdeographic;

    public String fullNamePhonetic;

    public String gender;

    /**
     * Parceled as epoch milliseconds, with -1 standing for null; getBirthDate returns it formatted
     * as a string instead of as the Date.
     */
    public Date birthDate;

    /**
     * Copied from Patient.patientUuid and never generated here, unlike instanceUuid.
     */
    public String patientUuid;

    /**
     * True if restricted.
     */
    public Boolean restricted;

    /**
     * True if sensitive.
     */
    public Boolean sensitive;

    /**
     * Patient Folder Realm List.
     */
    public RealmList<FolderRealm> folders;

    /**
     * Constructor method.
     */
    public PatientRealm() {
        super();
        // When this object is a Realm proxy subclass, its object context is attached before any
        // realmSet$ call, so the setters that follow go through a ready proxy.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }

        // Every field is first reset to a known default: null for values and the folder list, and
        // false for the two flags, so an unfilled patient reads as neither restricted nor
        // sensitive.
        realmSet$instanceUuid(null);
        realmSet$mrn(null);
        realmSet$firstName(null);
        realmSet$middleName(null);
        realmSet$lastName(null);
        realmSet$birthDate(null);
        realmSet$patientUuid(null);
        realmSet$fullNameIdeographic(null);
        realmSet$fullNamePhonetic(null);
        realmSet$gender(null);
        realmSet$restricted(false);
        realmSet$sensitive(false);
        realmSet$folders(null);

        // The UUID is set last, replacing the null above, so each new instance gets its own
        // primary key and two new patients copied into Realm do not collide.
        realmSet$instanceUuid(StringUtils.generateUuid());
    }

    /**
     * Return the formatted patient name.
     * @return Formatted patient name.
     */
    public String getPatientName() {
        // Only first, last, ideographic and phonetic names are passed; middleName plays no part in
        // the formatted name.
        return AppUtils.formatFullName(realmGet$firstName(), realmGet$lastName(), realmGet$fullNameIdeographic(), realmGet$fullNamePhonetic());
    }

    /**
     * Return the formatted patient name.
     * @param alwaysUseFullName Passed on to the name formatter.
     * @return Formatted patient name.
     */
    public String getPatientName(boolean alwaysUseFullName) {
        // Takes the same inputs as the no-argument form, but goes through formatNameParts and
        // forwards alwaysUseFullName.
        return AppUtils.formatNameParts(realmGet$firstName(), realmGet$lastName(), realmGet$fullNameIdeographic(), realmGet$fullNamePhonetic(), alwaysUseFullName);
    }

    /**
     * Constructor method.
     * @param patient Incoming patient component.
     */
    public PatientRealm(Patient patient) {

        // this() has already set the defaults and generated instanceUuid, so a patient built from
        // a Patient gets a new local key rather than any key from the model.
        this();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }

        // With a null patient the object keeps the defaults from this(), including the generated
        // UUID; folders is never copied from the model and stays null.
        if(patient != null) {

            realmSet$mrn(patient.mrn);
            realmSet$firstName(patient.firstName);
            realmSet$lastName(patient.lastName);
            realmSet$middleName(patient.middleName);
            realmSet$birthDate(patient.birthDate);
            realmSet$patientUuid(patient.patientUuid);
            realmSet$fullNamePhonetic(patient.fullNamePhonetic);
            realmSet$fullNameIdeographic(patient.fullNameIdeographic);
            realmSet$gender(patient.gender);
            realmSet$restricted(patient.restricted);
            realmSet$sensitive(patient.sensitive);
        }
    }

    /**
     * Creator Method.
     */
    public static final Creator<PatientRealm> CREATOR = new Creator<PatientRealm>() {
        @Override
        public PatientRealm createFromParcel(Parcel in) {
            // Android calls this to rebuild a PatientRealm from a Parcel written by writeToParcel;
            // the result comes from a plain constructor, not from a Realm.
            return new PatientRealm(in);
        }

        @Override
        public PatientRealm[] newArray(int size) {
            return new PatientRealm[size];
        }
    };

    /**
     * Parcel method.
     * @param in Incoming Parcel
     */
    protected PatientRealm(Parcel in) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }

        // Unlike the no-argument constructor, no UUID is generated here; instanceUuid is read from
        // the parcel, so the rebuilt object keeps the sender's key.
        realmSet$instanceUuid(null);
        realmSet$mrn(null);
        realmSet$firstName(null);
        realmSet$middleName(null);
        realmSet$lastName(null);
        realmSet$birthDate(null);
        realmSet$patientUuid(null);
        realmSet$fullNameIdeographic(null);
        realmSet$fullNamePhonetic(null);
        realmSet$gender(null);
        realmSet$restricted(false);
        realmSet$sensitive(false);
        realmSet$folders(null);

        realmSet$instanceUuid(in.readString());
        realmSet$mrn(in.readString());
        realmSet$firstName(in.readString());
        realmSet$middleName(in.readString());
        realmSet$lastName(in.readString());
        // -1 marks a null birth date, matching writeToParcel; for example, a stored 0 reads back
        // as the epoch date, while -1 becomes null.
        long tmpBirthDate = in.readLong();
        realmSet$birthDate(tmpBirthDate != -1 ? new Date(tmpBirthDate) : null);
        realmSet$patientUuid(in.readString());
        realmSet$fullNameIdeographic(in.readString());
        realmSet$fullNamePhonetic(in.readString());
        realmSet$gender(in.readString());
        // readValue returns the Boolean that writeValue stored, or null when null was written, so
        // the flags can come back as null rather than false.
        realmSet$restricted((Boolean) in.readValue(Boolean.class.getClassLoader()));
        realmSet$sensitive((Boolean) in.readValue(Boolean.class.getClassLoader()));
        // A fresh list receives the folders, so the rebuilt object has a non-null, possibly empty
        // folders list even when the sender's list was null.
        realmSet$folders(new RealmList<>());
        in.readTypedList(realmGet$folders(), FolderRealm.CREATOR);
    }

    /**
     * Find the patient with the given instance uuid.
     * @param instanceUuid Incoming instance uuid.
     */
    public static PatientRealm getPatient(String instanceUuid) {

        // Empty or null ids return null without opening a Realm.
        if( TextUtils.isEmpty(instanceUuid) ) {
            return null;
        }
        // Looks up by primary key in a newly opened Realm.
        return RealmUtils.findByPrimaryKeyInNewRealm(PatientRealm.class, instanceUuid);
    }

    /**
     * Delete folders owned by patient then delete patient.
     */
    public void cascadingDelete() {

        // Like any Realm delete, this needs a managed instance inside a write transaction. Each
        // folder's nested data goes first, then the folder objects through deleteAllFromRealm,
        // then the patient, because once the folders are deleted the list no longer reaches their
        // children.
        if(realmGet$folders() != null) {

            // Delete folders before deleting patient
            for (FolderRealm folderRealm : realmGet$folders()) {

                // Null entries in the list are skipped.
                if(folderRealm != null) {

                    // Call nested delete.
                    folderRealm.cascadingDeleteNestedOnly();
                }
            }

            // After folders are deleted. Clear the list.
            realmGet$folders().deleteAllFromRealm();
        }

        // Call default delete.
        deleteFromRealm();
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
     * @return Formatted birth date.
     */
    public String getBirthDate() {
        // Returns a formatted string rather than the Date; the null case is left to
        // DateUtils.formatIsoDate.
        return DateUtils.formatIsoDate(realmGet$birthDate());
    }

    /**
     * Write all fields in the same order for the parcel method.
     * @param dest  Incoming parcel.
     * @param flags Flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The order here defines the parcel layout read by the Parcel constructor and
        // readFromParcel, so a new field must go in at the same position in all three.
        dest.writeString(realmGet$instanceUuid());
        dest.writeString(realmGet$mrn());
        dest.writeString(realmGet$firstName());
        dest.writeString(realmGet$middleName());
        dest.writeString(realmGet$lastName());
        // A null date is written as -1, so the long slot is always present and the reader stays
        // aligned.
        dest.writeLong(realmGet$birthDate() != null ? realmGet$birthDate().getTime() : -1);
        dest.writeString(realmGet$patientUuid());
        dest.writeString(realmGet$fullNameIdeographic());
        dest.writeString(realmGet$fullNamePhonetic());
        dest.writeString(realmGet$gender());
        // writeValue keeps null and Boolean apart, so null flags survive the round trip.
        dest.writeValue(realmGet$restricted());
        dest.writeValue(realmGet$sensitive());
        dest.writeTypedList(realmGet$folders());
    }

    /**
     * Read from parcel the same order you set the parcel.
     * @param in Incoming parcel.
     */
    public void readFromParcel(Parcel in) {

        // Fills an existing object in the same order as the Parcel constructor; it skips the reset
        // step, but every field is overwritten anyway.
        realmSet$instanceUuid(in.readString());
        realmSet$mrn(in.readString());
        realmSet$firstName(in.readString());
        realmSet$middleName(in.readString());
        realmSet$lastName(in.readString());
        long tmpBirthDate = in.readLong();
        realmSet$birthDate(tmpBirthDate == -1 ? null : new Date(tmpBirthDate));
        realmSet$patientUuid(in.readString());
        realmSet$fullNameIdeographic(in.readString());
        realmSet$fullNamePhonetic(in.readString());
        realmSet$gender(in.readString());
        realmSet$restricted((Boolean) in.readValue(Boolean.class.getClassLoader()));
        realmSet$sensitive((Boolean) in.readValue(Boolean.class.getClassLoader()));
        realmSet$folders(new RealmList<>());
        in.readTypedList(realmGet$folders(), FolderRealm.CREATOR);
    }

    /**
     * Return field in JSON format.
     * @return Java to Json format.
     */
    @Override
    public String toString() {
        // Serializes this object's fields with the shared Gson instance from AppUtils.
        return AppUtils.getGson().toJson(this);
    }

    /**
     * These accessors read and write the plain fields for an unmanaged object; a Realm proxy
     * subclass overrides them to reach stored data, so the rest of the class goes through them
     * instead of touching the fields directly.
     */
    @Override
    public Date realmGet$birthDate() {
        return birthDate;
    }

    @Override
    public String realmGet$firstName() {
        return firstName;
    }

    @Override
    public RealmList<FolderRealm> realmGet$folders() {
        return folders;
    }

    @Override
    public String realmGet$fullNameIdeographic() {
        return fullNameIdeographic;
    }

    @Override
    public String realmGet$fullNamePhonetic() {
        return fullNamePhonetic;
    }

    @Override
    public String realmGet$gender() {
        return gender;
    }

    @Override
    public String realmGet$instanceUuid() {
        return instanceUuid;
    }

    @Override
    public String realmGet$lastName() {
        return lastName;
    }

    @Override
    public String realmGet$middleName() {
        return middleName;
    }

    @Override
    public String realmGet$mrn() {
        return mrn;
    }

    @Override
    public String realmGet$patientUuid() {
        return patientUuid;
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
    public void realmSet$birthDate(Date value) {
        birthDate = value;
    }

    @Override
    public void realmSet$firstName(String value) {
        firstName = value;
    }

    @Override
    public void realmSet$folders(RealmList<FolderRealm> value) {
        folders = value;
    }

    @Override
    public void realmSet$fullNameIdeographic(String value) {
        fullNameIdeographic = value;
    }

    @Override
    public void realmSet$fullNamePhonetic(String value) {
        fullNamePhonetic = value;
    }

    @Override
    public void realmSet$gender(String value) {
        gender = value;
    }

    @Override
    public void realmSet$instanceUuid(String value) {
        instanceUuid = value;
    }

    @Override
    public void realmSet$lastName(String value) {
        lastName = value;
    }

    @Override
    public void realmSet$middleName(String value) {
        middleName = value;
    }

    @Override
    public void realmSet$mrn(String value) {
        mrn = value;
    }

    @Override
    public void realmSet$patientUuid(String value) {
        patientUuid = value;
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
