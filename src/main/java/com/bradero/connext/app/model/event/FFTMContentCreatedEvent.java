package com.bradero.connext.app.model.event;

import com.bradero.connext.app.model.ContentType;

import events.AppEvent;

/**
 * FFTMContentCreatedEvent is an event that is fired when the app has created a new content object.
 **/

public class FFTMContentCreatedEvent extends AppEvent {

    public ContentType contentType = ContentType.CONTENT_TYPE_AUDIO;
    public String contentUuid;

    /**
     * The constructor always overwrites the audio default, so a null contentType stays null.
     */
    public FFTMContentCreatedEvent(Object source, String contentUuid, ContentType contentType ) {
        super(source );
        this.contentType = contentType;
        this.contentUuid = contentUuid;
    }

}
