package com.bradero.connext.app.model;

import app.auth.EmptyCheck;

import json.JsonKey;

import java.util.Date;
import java.util.List;

public class PatientFolder {
    @JsonKey("folderUuid")
    public String folderUuid;

    @JsonKey("folderName")
    public String folderName;

    @JsonKey("folderDescription")
    public String folderDescription;

    @JsonKey("createdDateTime")
    public Date createdAt;

    @JsonKey("orgName")
    public String orgName;

    @JsonKey("encounterNumber")
    public String encounterNumber;

    @JsonKey("studyUid")
    public String studyUid;

    @JsonKey("restricted")
    public Boolean restricted = false;

    @JsonKey("sensitive")
    public Boolean sensitive = false;

    @JsonKey("contents")
    public List<ContentItem> folderContents;

    @JsonKey("attributes")
    public List<AttributeData> attributes;

    /**
     * Returns the values of the first attribute whose attributeUuid equals the given one, compared
     * case-sensitively. Returns null when the list is null or empty, the uuid is empty, or nothing
     * matches.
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
