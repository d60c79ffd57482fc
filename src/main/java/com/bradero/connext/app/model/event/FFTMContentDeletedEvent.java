package com.bradero.connext.app.model.event;

import com.bradero.connext.app.model.ContentType;

import events.AppEvent;

/**
 * FFTMContentDeletedEvent is an event that is fired when a content is deleted.
 **/

public class FFTMContentDeletedEvent extends AppEvent {

    public ContentType contentType = ContentType.CONTENT_TYPE_AUDIO;
    public String contentUuid;

    /**
     * The constructor always overwrites the audio default, so a null contentType stays null.
     */
    public FFTMContentDeletedEvent( Object source, String contentUuid, ContentType contentType ) {
        super(source );
        this.contentType = contentType;
        this.contentUuid = contentUuid;
    }
}
