package com.bradero.connext.app.model.web;

import com.bradero.connext.app.model.event.FFTMResponseEvent;

import json.JsonField;

import java.util.Date;

public class CreateFolderResponse extends FFTMResponseEvent {

    @JsonField("folderName")
    public String folderName;

    @JsonField("folderDescription")
    public String folderDescription;

    @JsonField("encounterNumber")
    public String encounterNumber;

    @JsonField("orgName")
    public String orgName;

    @JsonField("folderUuid")
    public String folderUuid;

    /**
     * The field name differs from the JSON key createdDateTime. The annotation, not the field
     * name, decides the mapping.
     */
    @JsonField("createdDateTime")
    public Date createdOn;

    public CreateFolderResponse(Object originatedFrom) {
        super(originatedFrom);
    }

    public CreateFolderResponse() {
        super(null);
    }
}
