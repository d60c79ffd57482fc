package com.bradero.connext.app.model.event;

import com.bradero.connext.app.model.realm.FolderRealm;

import events.AppEvent;

/**
 * FFTMViewContentEvent is an event that is fired to launch a content view transaction.
 **/

public class FFTMViewContentEvent extends AppEvent {

    public String  contentUuid;
    public String folderUuid;
    public FolderRealm folder;

    /**
     * Sets only contentUuid; folderUuid and folder stay null until assigned.
     */
    public FFTMViewContentEvent(Object source, String contentUuid ) {
        super(source );

        this.contentUuid = contentUuid;
    }
}
