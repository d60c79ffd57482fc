/*
 * Represents an organization as exchanged with the server through Gson, and can also be built from
 * a locally stored OrganizationRealm. The realm constructor copies the name, description,
 * permission flags and procedures, and sets the remaining fields to fixed values. The Boolean
 * flags start false, so a JSON payload that omits them, or either plain constructor, leaves them
 * false rather than null.
 */
package com.bradero.connext.app.model;

import com.bradero.connext.app.model.realm.OrganizationRealm;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.stream.Collectors;

public class Organization {
    @SerializedName("attributes")
    List<Attribute> attributes;

    @SerializedName("orgDescription")
    String orgDescription;

    @SerializedName("orgName")
    String orgName;

    @SerializedName("orgType")
    String orgType;

    @SerializedName("parentOrgName")
    String parentOrgName;

    @SerializedName("connextEnabled")
    boolean connextEnabled;

    @SerializedName("allowEncounterEntry")
    public Boolean allowEncounterEntry = false;

    @SerializedName("allowPatientSearch")
    public Boolean allowPatientSearch = false;

    @SerializedName("autoGenEncounterNumber")
    public Boolean autoGenEncounterNumber = false;

    @SerializedName("alsoStoreOriginal")
    public Boolean alsoStoreOriginal = false;

    @SerializedName("restricted")
    public Boolean restricted = false; // default false

    @SerializedName("sensitive")
    public Boolean sensitive = false; // default false

    /**
     * Plain procedure strings; the realm constructor fills this list by taking getValue() of each
     * element of the realm's procedure list.
     */
    @SerializedName("procedures")
    public List<String> procedures;

    public Organization() {
    }

    /**
     * Leaves attributes and procedures null and the Boolean flags at their false defaults.
     */
    public Organization(String orgName, String parentOrgName, String orgType, boolean connextEnabled, String orgDescription) {
        this.orgName = orgName;
        this.parentOrgName = parentOrgName;
        this.orgType = orgType;
        this.connextEnabled = connextEnabled;
        this.orgDescription = orgDescription;
    }

    /**
     * Realm copies always come out with connextEnabled true and with parentOrgName and orgType
     * null; attributes stays null and alsoStoreOriginal keeps its false default. The procedures
     * list is a newly collected list, so later edits to it don't touch the realm object.
     */
    public Organization(OrganizationRealm organizationRealm) {
        this.orgName = organizationRealm.realmGet$orgName();
        this.orgDescription = organizationRealm.realmGet$orgDescription();
        this.allowEncounterEntry = organizationRealm.realmGet$allowEncounterEntry();
        this.allowPatientSearch = organizationRealm.realmGet$allowPatientSearch();
        this.autoGenEncounterNumber = organizationRealm.realmGet$autoGenEncounterNumber();
        this.parentOrgName = null;
        this.connextEnabled = true;
        this.orgType = null;
        this.restricted = organizationRealm.realmGet$restricted();
        this.sensitive = organizationRealm.realmGet$sensitive();
        this.procedures = organizationRealm.realmGet$procedures().stream().map(s -> s.getValue()).collect(Collectors.toList());
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }

    public String getOrgDescription() {
        return orgDescription;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getOrgType() {
        return orgType;
    }

    public String getParentOrgName() {
        return parentOrgName;
    }

    public boolean isConnextEnabled() {
        return connextEnabled;
    }

    public void setAllowEncounterEntry(Boolean allowEncounterEntry) {
        this.allowEncounterEntry = allowEncounterEntry;
    }

    public void setAllowPatientSearch(Boolean allowPatientSearch) {
        this.allowPatientSearch = allowPatientSearch;
    }

    public void setAttributes(List<Attribute> attributes) {
        this.attributes = attributes;
    }

    public void setConnextEnabled(boolean connextEnabled) {
        this.connextEnabled = connextEnabled;
    }

    public void setOrgDescription(String orgDescription) {
        this.orgDescription = orgDescription;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setOrgType(String orgType) {
        this.orgType = orgType;
    }

    public void setParentOrgName(String parentOrgName) {
        this.parentOrgName = parentOrgName;
    }

    /**
     * Returns the field as is, so a null that came from the realm or from JSON comes through
     * unchanged.
     */
    public Boolean shouldAllowEncounterEntry() { return allowEncounterEntry; }

    public Boolean shouldAllowPatientSearch() { return allowPatientSearch; }
}
