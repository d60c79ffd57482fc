/*
 * Carries a folder's new multi-value attribute list to listeners; the constructor sets folder,
 * attribute and list, but eventType stays null until a caller assigns it.
 */
package com.bradero.connext.app.model.event;

import java.util.List;

import events.AppEvent;

import app.config.AppConstants;

/**
 * FFTMAttributeMultiValueEvent is an event fired when updating a folders multi-value attribute list record
 */
public class FFTMAttributeMultiValueEvent extends AppEvent {

    public String attributeUuid;
    public AppConstants.UpdateEventType eventType;
    public List<String> newValueList;
    public String folderUuid;

    public FFTMAttributeMultiValueEvent( Object source, String folderUuid, String attributeUuid, List<String> newValue ) {
        super(source);
        this.attributeUuid = attributeUuid;
        // Stores the caller's list reference without copying, so later edits show through the
        // event.
        this.newValueList = newValue;
        this.folderUuid = folderUuid;
    }
}
