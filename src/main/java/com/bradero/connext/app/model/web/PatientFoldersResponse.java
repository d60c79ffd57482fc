/*
 * Response event holding the patient folders read from the "patientFolders" JSON key. The
 * two-argument constructor also passes a success flag to FFTMResponseEvent, and patientFolders
 * stays null until it is filled.
 */
package com.bradero.connext.app.model.web;

import com.bradero.connext.app.model.PatientFolder;
import com.bradero.connext.app.model.event.FFTMResponseEvent;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PatientFoldersResponse extends FFTMResponseEvent {
	@SerializedName("patientFolders")
    public List<PatientFolder> patientFolders;

    public PatientFoldersResponse() {
        super(null);
    }

    public PatientFoldersResponse(Object originatedFrom, boolean success) {
		super(originatedFrom, success);
	}

	public PatientFoldersResponse(Object originatedFrom) {
        super(originatedFrom);
    }
}
