/*
 * Response event for folder creation, filled by Gson from JSON keys that match the field names,
 * except createdOn, which reads "createdDateTime".
 */
package com.bradero.connext.app.model.web;

import com.bradero.connext.app.model.event.FFTMResponseEvent;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class CreateFolderResponse extends FFTMResponseEvent {

    @SerializedName("folderName")
    public String folderName;

    @SerializedName("folderDescription")
    public String folderDescription;

    @SerializedName("encounterNumber")
    public String encounterNumber;

    @SerializedName("orgName")
    public String orgName;

    @SerializedName("folderUuid")
    public String folderUuid;

    @SerializedName("createdDateTime")
    public Date createdOn;

    public CreateFolderResponse(Object originatedFrom) {
        super(originatedFrom);
    }

    /**
     * Null origin; Gson uses this constructor when it builds the object.
     */
    public CreateFolderResponse() {
        super(null);
    }
}
