/*
 * Holds patient search criteria sent through Gson, turning blank inputs into null and text inputs
 * into wildcard patterns.
 */
package com.bradero.connext.app.model;

import app.auth.EmptyCheck;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import app.util.NoonDate;

public class SearchPatientParams {

    @SerializedName("firstName")
    public String firstName;

    @SerializedName("lastName")
    public String lastName;

    @SerializedName("dob")
    public NoonDate birthDate;

    @SerializedName("mrn")
    public String mrn;

    public SearchPatientParams(){
        firstName = null;
        lastName = null;
        birthDate = null;
        mrn = null;
    }

    public SearchPatientParams(String firstname, String lastname, String mrn, Date birthdate) {
        // Example: " Ann " becomes "*Ann*", while an empty first name stays null.
        this.firstName = EmptyCheck.isEmptyString(firstname) ? null : preparePartialMatch(firstname);
        this.lastName = EmptyCheck.isEmptyString(lastname) ? null : preparePartialMatch(lastname);
        this.mrn = EmptyCheck.isEmptyString(mrn) ? null : preparePartialMatch(mrn);
        // The birth date is wrapped in a NoonDate rather than stored as the raw Date.
        this.birthDate = birthdate != null ? new NoonDate(birthdate) : null;

    }

    private String preparePartialMatch(String input) {
        return "*" + input.trim() + "*";
    }

}
