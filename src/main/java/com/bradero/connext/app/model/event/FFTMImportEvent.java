package com.bradero.connext.app.model.event;

import events.AppEvent;

/**
 * FFTMImportEvent is an event request to launch the import photo functionality of the app
 */
public class FFTMImportEvent extends AppEvent {

    public String folderUuid;

    /**
     * Carries only the folder that imported photos go into.
     */
    public FFTMImportEvent(Object source, String folderUuid ) {
        super(source);
        this.folderUuid = folderUuid;
    }
}
