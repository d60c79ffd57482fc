/*
 * Response event for a worklist query. It echoes the query (org, date range, names, mrn, birth
 * date, paging and search term) and holds the returned worklist entries. The constructors differ
 * in how they set dateOffset and the success flag; the copy constructor duplicates the entries,
 * and toString joins them into one string.
 */
package com.bradero.connext.app.model.web;

import com.bradero.connext.app.model.PatientWorklistEntry;
import com.bradero.connext.app.model.event.FFTMResponseEvent;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import app.util.NoonDate;

public class WorklistResponse extends FFTMResponseEvent{

	/**
	 * Has no SerializedName annotation, so it is not filled from JSON; the constructors supply it.
	 */
	public int dateOffset;

	@SerializedName("orgName")
    public String orgName;

	@SerializedName("startDate")
    public NoonDate startDate;

	@SerializedName("endDate")
    public NoonDate endDate;

	@SerializedName("lastName")
    public String lastName;

	@SerializedName("firstName")
    public String firstName;

	@SerializedName("mrn")
    public String mrn;

	@SerializedName("dob")
    public NoonDate birthDate;

	@SerializedName("limit")
    public String limit;

	@SerializedName("offset")
    public String offset;

	@SerializedName("searchTerm")
    public String searchTerm;

	@SerializedName("patientWorklistEntries")
    public List<PatientWorklistEntry> worklistEntries;

	/**
	 * With no offset given, dateOffset gets a fixed negative value, which differs from the 0 left
	 * by the no-argument constructor.
	 */
	public WorklistResponse(Object originatedFrom) {
        super(originatedFrom);

        this.dateOffset = -100000000;
    }

    public WorklistResponse(Object originatedFrom, int dateOffset, boolean success) {
        super(originatedFrom, success);

        this.dateOffset = dateOffset;
    }

    public WorklistResponse(Object originatedFrom, int dateOffset) {
        super(originatedFrom);
        this.dateOffset = dateOffset;
    }
    /**
     * Passes null as the origin, so the copy does not keep other's origin. The success flag and
     * query fields are copied, and the NoonDate objects are shared by reference. Each entry is
     * rebuilt through its copy constructor, so changing the copy's entries leaves the original's
     * alone, and a null list in other stays null here.
     */
    public WorklistResponse(WorklistResponse other)
    {
        super(null);

        this.dateOffset = other.dateOffset;

        this.isSuccessful = other.isSuccessful;

        this.orgName = other.orgName;
        this.startDate = other.startDate;
        this.endDate = other.endDate;
        this.lastName = other.lastName;
        this.firstName = other.firstName;
        this.mrn = other.mrn;
        this.birthDate = other.birthDate;
        this.limit = other.limit;
        this.offset = other.offset;
        this.searchTerm = other.searchTerm;
        if (other.worklistEntries != null) {
            ArrayList<PatientWorklistEntry> entries = new ArrayList<>();
            other.worklistEntries.forEach(entry -> entries.add(new PatientWorklistEntry(entry)));
            this.worklistEntries = entries;
        }
    }
    public WorklistResponse() {
        super(null);
    }

    @Override
    public String toString() {
	    // A null list gives an empty string, and so does an empty list. Entries are appended with
	    // no separator, so two entries printing "A" and "B" give "AB".
	    if(null == worklistEntries)
	    {
	        return "";
        }
	    StringBuilder sb = new StringBuilder();
	    for(PatientWorklistEntry patientInfo : worklistEntries)
        {
            sb.append(patientInfo.toString());
        }
	    return sb.toString();
    }
}
