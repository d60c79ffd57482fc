/*
 * Carries one patient's identity and demographics, filled by Gson from the server keys and passed
 * between Android components as a Parcelable. writeToParcel, the Parcel constructor and
 * readFromParcel all use one fixed field order, so adding or reordering a field means changing all
 * three together, or later fields are read back as the wrong values.
 */
package com.bradero.connext.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import app.util.NoonDate;

public class Patient implements Parcelable {
    @SerializedName("patientUuid")
    public String patientUuid;

    @SerializedName("firstName")
    public String firstName;

    @SerializedName("middleName")
    public String middleName;

    @SerializedName("lastName")
    public String lastName;

    @SerializedName("fullNamePhonetic")
    public String fullNamePhonetic = null;

    @SerializedName("fullNameIdeographic")
    public String fullNameIdeographic = null;

    @SerializedName("restricted")
    public Boolean restricted = false;

    @SerializedName("sensitive")
    public Boolean sensitive = false;

    @SerializedName("gender")
    public String gender;

    /**
     * Written to parcels as a whole serialized object, not as a string or a number.
     */
    @SerializedName("dob")
    public NoonDate birthDate;

    @SerializedName("mrn")
    public String mrn;

    @SerializedName("orgName")
    public String orgName;

    public Patient() {
    }

    /**
     * Shallow copy: the new patient shares the same birthDate object with the source.
     */
    public Patient(Patient patient) {
        this.patientUuid = patient.patientUuid;
        this.firstName = patient.firstName;
        this.lastName = patient.lastName;
        this.middleName = patient.middleName;
        this.gender = patient.gender;
        this.birthDate = patient.birthDate;
        this.mrn = patient.mrn;
        this.orgName = patient.orgName;
        this.fullNamePhonetic = patient.fullNamePhonetic;
        this.fullNameIdeographic = patient.fullNameIdeographic;
        this.restricted = patient.restricted;
        this.sensitive = patient.sensitive;
    }

    protected Patient(Parcel in) {
        patientUuid = in.readString();
        firstName = in.readString();
        middleName = in.readString();
        lastName = in.readString();
        gender = in.readString();
        birthDate = (NoonDate)in.readSerializable();
        mrn = in.readString();
        orgName = in.readString();
        fullNamePhonetic = in.readString();
        fullNameIdeographic = in.readString();
        // The Boolean flags go through writeValue/readValue so that a null survives the round trip
        // instead of being forced to true or false.
        restricted = (Boolean) in.readValue(Boolean.class.getClassLoader());
        sensitive = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Rebuilds patients from parcels, including when PatientWorklistEntry reads its nested patient
     * with readParcelable.
     */
    public static final Creator<Patient> CREATOR = new Creator<Patient>() {
        @Override
        public Patient createFromParcel(Parcel in) {
            return new Patient(in);
        }

        @Override
        public Patient[] newArray(int size) {
            return new Patient[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Refills an existing instance from a parcel, in the same order as the Parcel constructor.
     */
    public void readFromParcel(Parcel in) {
        patientUuid = in.readString();
        firstName = in.readString();
        middleName = in.readString();
        lastName = in.readString();
        gender = in.readString();
        birthDate = (NoonDate)in.readSerializable();
        mrn = in.readString();
        orgName = in.readString();
        fullNamePhonetic = in.readString();
        fullNameIdeographic = in.readString();
        restricted = (Boolean) in.readValue(Boolean.class.getClassLoader());
        sensitive = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public String toString() {
        // Gives "first last"; a missing part prints as the word null, e.g. "Ann null".
        return this.firstName + " " + this.lastName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(patientUuid);
        dest.writeString(firstName);
        dest.writeString(middleName);
        dest.writeString(lastName);
        dest.writeString(gender);
        // The order here must match the reads in the Parcel constructor and readFromParcel.
        dest.writeSerializable(birthDate);
        dest.writeString(mrn);
        dest.writeString(orgName);
        dest.writeString(fullNamePhonetic);
        dest.writeString(fullNameIdeographic);
        dest.writeValue(restricted);
        dest.writeValue(sensitive);
    }
}
