/*
 * Response event describing the organizations open to a user: the org list, the selected org, an
 * epicUser value, two flags and attribute images. The four-argument constructor and the setters
 * for selectedOrg and epicUser turn an empty string into null, so callers can test those two with
 * one null check. Gson writes fields directly without calling setters, so values read from JSON
 * keep whatever the server sent.
 */
package com.bradero.connext.app.model.web;

import android.text.TextUtils;

import com.bradero.connext.app.model.AttributeImage;
import com.bradero.connext.app.model.Organization;
import com.bradero.connext.app.model.event.FFTMResponseEvent;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrgInfoResponse extends FFTMResponseEvent {

    @SerializedName("orgs")
    List<Organization> orgs;

    @SerializedName("selectedOrg")
    String selectedOrg;

    @SerializedName("epicUser")
    String epicUser;

    @SerializedName("connextOnly")
    boolean connextOnly;

    @SerializedName("alsoStoreOriginal")
    boolean alsoStoreOriginal;

    @SerializedName("attributeImages")
    List<AttributeImage> attributeImages;

    public OrgInfoResponse() {
        super(null);
    }

    /**
     * selectedOrg and epicUser go through their setters so "" becomes null. alsoStoreOriginal is
     * set to false explicitly, and orgs and attributeImages are left null.
     */
    public OrgInfoResponse(Object originatedFrom, String _selectedOrg, boolean _connextOnly, String _epicUser) {
        super(originatedFrom);
        this.connextOnly = _connextOnly;
        this.setSelectedOrg(_selectedOrg);
        this.setEpicUser(_epicUser);

        this.setAlsoStoreOriginal(false);
    }

    public List<Organization> getOrgs() {
        return orgs;
    }

    public void setOrgs(List<Organization> orgs) {
        this.orgs = orgs;
    }

    public String getSelectedOrg() {
        return selectedOrg;
    }

    public void setSelectedOrg(String selectedOrg) {
        // TextUtils.isEmpty is true for both null and "", so either one is stored as null.
        this.selectedOrg =  TextUtils.isEmpty(selectedOrg) ? null : selectedOrg;
    }

    public String getEpicUser() {
        return epicUser;
    }

    public void setEpicUser(String epicUser) {
        this.epicUser =  TextUtils.isEmpty(epicUser) ? null : epicUser;
    }

    public boolean isConnextOnly() {
        return connextOnly;
    }

    public void setConnextOnly(boolean connextOnly) {
        this.connextOnly = connextOnly;
    }

    public boolean isAlsoStoreOriginal() {
        return alsoStoreOriginal;
    }

    public void setAlsoStoreOriginal(boolean alsoStoreOriginal) {
        this.alsoStoreOriginal = alsoStoreOriginal;
    }

    public List<AttributeImage> getAttributeImages() {
        return attributeImages;
    }

    public void setAttributeImages(List<AttributeImage> attributeImages) {
        this.attributeImages = attributeImages;
    }
}
