package com.bradero.connext.app.model.event;

import events.AppEvent;

import app.config.AppConstants;

/**
 * FFTMAttributeValueEvent is an event fired when updating a folder's single value attribute
 */
public class FFTMAttributeValueEvent extends AppEvent {

    public String attributeUuid;
    public AppConstants.UpdateEventType eventType;
    public String newValue;
    public String folderUuid;

    /**
     * Same shape as the multi-value event, but with one string value in place of a list.
     */
    public FFTMAttributeValueEvent( Object source, String folderUuid, String attributeUuid, String newValue ) {
        super(source);
        this.attributeUuid = attributeUuid;
        this.newValue = newValue;
        this.folderUuid = folderUuid;
    }
}
