/*
 * Tells listeners the create-content screen for a folder changed lifecycle state; the
 * constructor's argument always replaces the open default.
 */
package com.bradero.connext.app.model.event;

import events.AppEvent;

import app.config.AppConstants;

public class FFTMCreateContentActivityEvent extends AppEvent {

    public AppConstants.ActivityEventType activityEvent = AppConstants.ActivityEventType.ACTIVITY_EVENT_OPEN;
    public String folderUuid;

    public FFTMCreateContentActivityEvent( Object source, AppConstants.ActivityEventType eventType, String folderUuid ) {
        super(source);
        this.activityEvent = eventType;
        this.folderUuid = folderUuid;
    }
}
