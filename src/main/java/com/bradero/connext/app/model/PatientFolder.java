/*
 * Describes a patient folder as received from the server, with its contents and attribute data,
 * and looks up attribute values by attribute UUID.
 */
package com.bradero.connext.app.model;

import app.auth.EmptyCheck;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class PatientFolder {
    @SerializedName("folderUuid")
    public String folderUuid;

    @SerializedName("folderName")
    public String folderName;

    @SerializedName("folderDescription")
    public String folderDescription;

    @SerializedName("createdDateTime")
    public Date createdAt;

    @SerializedName("orgName")
    public String orgName;

    @SerializedName("encounterNumber")
    public String encounterNumber;

    @SerializedName("studyUid")
    public String studyUid;

    @SerializedName("restricted")
    public Boolean restricted = false;

    @SerializedName("sensitive")
    public Boolean sensitive = false;

    @SerializedName("contents")
    public List<ContentItem> folderContents;

    @SerializedName("attributes")
    public List<AttributeData> attributes;

    /**
     * Linear scan that returns the values of the first entry whose attributeUuid equals the
     * argument. Returns null for a null or empty list, an empty UUID, or no match, so callers must
     * handle null rather than an empty list.
     */
    public List<AttributeDataValue> getAttributeValuesWithUUID(String attributeUuid) {
        if (attributes != null && attributes.size() > 0 && EmptyCheck.isNotEmptyString(attributeUuid)) {
            for (AttributeData data : attributes) {
                if (EmptyCheck.isNotEmptyString(attributeUuid) && attributeUuid.equals(data.attributeUuid)) {
                    return data.getAttributeValues();
                }
            }
        }

        return null;
    }
}
