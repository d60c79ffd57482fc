/*
 * Represents one worklist row: a patient, the encounter and its scheduled work, and a status, as
 * parsed by Gson and passed between components as a Parcelable. compareTo orders rows for display
 * using isCompleted, the work time and getPatientName, while equals and hashCode treat two rows as
 * the same when their worklistEntryUuid matches. The parcel methods share one field order and
 * encode each Date as epoch milliseconds, with -1 standing for null.
 */
package com.bradero.connext.app.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.auth.AppUtils;
import app.auth.EmptyCheck;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class PatientWorklistEntry implements Comparable<PatientWorklistEntry>, Parcelable {

    @SerializedName("worklistEntryUuid")
    public String worklistEntryUuid;

    @SerializedName("patient")
    public Patient patient;

    @SerializedName("orgName")
    public String orgName;

    @SerializedName("encounterNumber")
    public String encounterNumber;

    @SerializedName("workDescription")
    public String workDescription;

    /**
     * Second sort key in compareTo, earlier times first.
     */
    @SerializedName("workDateTime")
    public Date workDateTime;

    @SerializedName("status")
    public String status;
    
    @SerializedName("encounterCompletedDateTime")
    public Date encounterCompletedDateTime;

    @SerializedName("attendingPhysician")
    public String attendingPhysician;

    @SerializedName("procedureCode")
    public String procedureCode;

    public PatientWorklistEntry() {

    }

    /**
     * Returns an empty string when there is no patient; otherwise AppUtils.formatFullName builds
     * the name from the first, last, ideographic and phonetic name fields.
     */
    public String getPatientName() {
        if (patient == null) {
            return "";
        }

        return AppUtils.formatFullName(patient.firstName, patient.lastName, patient.fullNameIdeographic, patient.fullNamePhonetic);
    }

    /**
     * The patient is copied into a new Patient, so edits to the copy's patient don't reach the
     * source; the Date fields are shared.
     */
    public PatientWorklistEntry(PatientWorklistEntry patientWorklistEntry) {
        worklistEntryUuid = patientWorklistEntry.worklistEntryUuid;
        orgName = patientWorklistEntry.orgName;
        encounterNumber = patientWorklistEntry.encounterNumber;
        workDescription = patientWorklistEntry.workDescription;
        workDateTime = patientWorklistEntry.workDateTime;
        status = patientWorklistEntry.status;
        encounterCompletedDateTime = patientWorklistEntry.encounterCompletedDateTime;
        attendingPhysician = patientWorklistEntry.attendingPhysician;
        procedureCode = patientWorklistEntry.procedureCode;
        patient = new Patient(patientWorklistEntry.patient);
    }

    /* Completed studies go to the bottom of the list, so check that first */
    @Override
    public int compareTo(PatientWorklistEntry patientWorklistEntry) {
        // Three keys in turn: completion state, then work time, then the formatted patient name.
        // Example: an open entry at 10:00 sorts before a completed one at 08:00, because
        // completion is checked first; two open entries at 09:00 fall back to comparing their name
        // strings.
        int result = 0;

        // Equal completion state leaves result at 0 so the later keys decide; otherwise the open
        // entry is placed first.
        if ((isCompleted() && patientWorklistEntry.isCompleted()) || (!isCompleted() && !patientWorklistEntry.isCompleted())) {
            result = 0;
        } else if (!isCompleted() && patientWorklistEntry.isCompleted()) {
            result = -1;
        } else if (isCompleted() && !patientWorklistEntry.isCompleted()) {
            result = 1;
        }

        if (result == 0) {
            if (this.workDateTime.equals(patientWorklistEntry.workDateTime)) {
                result = 0;
            } else if (this.workDateTime.before(patientWorklistEntry.workDateTime)) {
                result = -1;
            } else if (this.workDateTime.after(patientWorklistEntry.workDateTime)) {
                result = 1;
            }
        }

        if (result == 0) {
            // if this is the same, sort by patient name...
            result = this.getPatientName().compareTo(patientWorklistEntry.getPatientName());
        }

        return result;
    }

    /**
     * Like getPatientName(), but formats through AppUtils.formatNameParts and passes lastNameFirst
     * on to it.
     */
    public String getPatientName(boolean lastNameFirst) {
        if (patient == null) {
            return "";
        }

        return AppUtils.formatNameParts(patient.firstName, patient.lastName, patient.fullNameIdeographic, patient.fullNamePhonetic, lastNameFirst);
    }

    protected PatientWorklistEntry(Parcel in) {
        worklistEntryUuid = in.readString();
        patient = in.readParcelable(Patient.class.getClassLoader());
        orgName = in.readString();
        encounterNumber = in.readString();
        workDescription = in.readString();
        // -1 is the marker that writeToParcel uses for a null date.
        long tmpWorkDateTime = in.readLong();
        workDateTime = tmpWorkDateTime == -1 ? null : new Date(tmpWorkDateTime);
        status = in.readString();
        long tmpEncounterCompletedDateTime = in.readLong();
        encounterCompletedDateTime = tmpEncounterCompletedDateTime == -1 ? null : new Date(tmpEncounterCompletedDateTime);
        attendingPhysician = in.readString();
        procedureCode = in.readString();
    }

    public static final Creator<PatientWorklistEntry> CREATOR = new Creator<PatientWorklistEntry>() {
        @Override
        public PatientWorklistEntry createFromParcel(Parcel in) {
            return new PatientWorklistEntry(in);
        }

        @Override
        public PatientWorklistEntry[] newArray(int size) {
            return new PatientWorklistEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (o == this) {
            return true;
        } else if (!(o instanceof PatientWorklistEntry)) {
            return false;
        } else {
            // Identity rests only on worklistEntryUuid, matching hashCode; other fields may differ
            // between equal entries.
            return ((PatientWorklistEntry)o).worklistEntryUuid.equals(this.worklistEntryUuid);
        }
    }

    @Override
    public int hashCode() {
        return worklistEntryUuid == null ? 0 : worklistEntryUuid.hashCode();
    }

    /**
     * Case-insensitive match on "completed", so "Completed" and "COMPLETED" both count; a null or
     * empty status is never completed.
     */
    public boolean isCompleted() {
        return !TextUtils.isEmpty(status) && TextUtils.equals("completed", status.toLowerCase());
    }

    /**
     * Must read in the same order as writeToParcel writes.
     */
    public void readFromParcel(Parcel in) {
        worklistEntryUuid = in.readString();
        patient = in.readParcelable(Patient.class.getClassLoader());
        orgName = in.readString();
        encounterNumber = in.readString();
        workDescription = in.readString();
        long tmpWorkDateTime = in.readLong();
        workDateTime = tmpWorkDateTime == -1 ? null : new Date(tmpWorkDateTime);
        status = in.readString();
        long tmpEncounterCompletedDateTime = in.readLong();
        encounterCompletedDateTime = tmpEncounterCompletedDateTime == -1 ? null : new Date(tmpEncounterCompletedDateTime);
        attendingPhysician = in.readString();
        procedureCode = in.readString();
    }

    @Override
    public String toString() {
        // Builds "patient : org : encounter : description" and adds " : code" only when
        // procedureCode is non-empty.
        StringBuilder sb = new StringBuilder();
        sb.append(this.patient.toString());
        sb.append(" : ");
        sb.append(this.orgName);
        sb.append(" : ");
        sb.append(this.encounterNumber);
        sb.append(" : ");
        sb.append(this.workDescription);
        if (EmptyCheck.isNotEmptyString(this.procedureCode)) {
            sb.append(" : ");
            sb.append(this.procedureCode);
        }
        
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(worklistEntryUuid);
        dest.writeParcelable(patient, flags);
        dest.writeString(orgName);
        dest.writeString(encounterNumber);
        dest.writeString(workDescription);
        // Dates go out as epoch milliseconds, with -1 for null, which the readers turn back into
        // null.
        dest.writeLong(workDateTime != null ? workDateTime.getTime() : -1L);
        dest.writeString(status);
        dest.writeLong(encounterCompletedDateTime != null ? encounterCompletedDateTime.getTime() : -1L);
        dest.writeString(attendingPhysician);
        dest.writeString(procedureCode);
    }
}
