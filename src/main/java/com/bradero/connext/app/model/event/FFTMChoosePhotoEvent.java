package com.bradero.connext.app.model.event;

import events.AppEvent;

/**
 * FFTMChoosePhotoEvent is an event request to launch the take photo functionality of the app
 */
public class FFTMChoosePhotoEvent extends AppEvent {

    public String folderUuid;

    /**
     * Carries only the folder the chosen photo belongs to.
     */
    public FFTMChoosePhotoEvent(Object source, String folderUuid ) {
        super(source);
        this.folderUuid = folderUuid;
    }
}
