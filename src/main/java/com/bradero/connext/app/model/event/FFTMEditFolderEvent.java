package com.bradero.connext.app.model.event;

import events.AppEvent;

/**
 * FFTMEditFolderEvent is an event request to launch a folder edit page
 */
public class FFTMEditFolderEvent extends AppEvent {

    public String folderUuid;

    /**
     * Carries only the folder to edit.
     */
    public FFTMEditFolderEvent(Object source, String folderUuid ) {
        super(source);
        this.folderUuid = folderUuid;
    }
}
