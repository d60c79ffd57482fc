/*
 * Response event for a patient search, with results under the "patients" JSON key.
 */
package com.bradero.connext.app.model.web;

import com.bradero.connext.app.model.Patient;
import com.bradero.connext.app.model.event.FFTMResponseEvent;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PatientSearchResponse extends FFTMResponseEvent {
	/**
	 * Starts as an empty list in every constructor, so a response built in code without results
	 * can be iterated without a null check.
	 */
	@SerializedName("patients")
    public List<Patient> patients = new ArrayList<>();

    public PatientSearchResponse(Object originatedFrom, boolean success) {
        super(originatedFrom, success);
    }

    public PatientSearchResponse(Object originatedFrom) {
        super(originatedFrom);
    }

    public PatientSearchResponse() {
        super(null);
    }
}
