/*
 * Reports a progress-type change for one folder's details; the constructor's eventType replaces
 * the updated default, so listeners see the type the sender passed.
 */
package com.bradero.connext.app.model.event;

import events.AppEvent;

import app.config.AppConstants;

public class FFTMFolderDetailsEvent extends AppEvent {

    public AppConstants.ProgressEventType eventType = AppConstants.ProgressEventType.EVENT_TYPE_UPDATED;
    public String folderUuid;

    public FFTMFolderDetailsEvent( Object source, AppConstants.ProgressEventType eventType, String folderUuid ) {
        super(source);
        this.eventType = eventType;
        this.folderUuid = folderUuid;
    }
}
