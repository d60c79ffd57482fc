package com.bradero.connext.app.model.event;

import events.AppEvent;

import app.config.AppConstants;

/**
 * FFTMBodyMapEvent is an event fired when updating a folders body map attributes
 */
public class FFTMBodyMapEvent extends AppEvent {

    public String attributeUuid;
    /**
     * Typed as a selection event type, not the update event type the attribute value events use.
     */
    public AppConstants.SelectionEventType eventType;
    public String newValue;
    public String folderUuid;

    public FFTMBodyMapEvent( Object source, String folderUuid, String attributeUuid, String newValue ) {
        super(source);
        this.attributeUuid = attributeUuid;
        this.newValue = newValue;
        this.folderUuid = folderUuid;
    }
}
