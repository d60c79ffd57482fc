package com.bradero.connext.app.model.event;

import events.AppEvent;

/**
 * FFTMCreateContentEvent is an event request to launch the create content functionality of the app
 */
public class FFTMCreateContentEvent extends AppEvent {

    public String folderUuid;

    /**
     * Carries only the target folder for the new content.
     */
    public FFTMCreateContentEvent(Object source, String folderUuid ) {
        super(source);
        this.folderUuid = folderUuid;
    }
}
