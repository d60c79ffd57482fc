/*
 * Announces that a content object was edited, naming it by uuid with its content type, a readiness
 * kind and optional thumbnail bytes. The four-argument constructor passes a null thumbnail to the
 * five-argument one, so every instance is built through one assignment path.
 */
package com.bradero.connext.app.model.event;

import com.bradero.connext.app.model.ContentType;

import events.AppEvent;

import app.config.AppConstants;

/**
 * FFTMContentEditedEvent is an event that is fired when the app has edited a content object.
 **/

public class FFTMContentEditedEvent extends AppEvent {

    public ContentType contentType = ContentType.CONTENT_TYPE_UNKNOWN;
    public String contentUuid = null;

    public AppConstants.ContentReadyType contentReadyType = AppConstants.ContentReadyType.CONTENT_READY_IMAGE;

    /**
     * Null when built through the four-argument constructor; listeners must check before use.
     */
    public byte[] thumbnailData;

    public FFTMContentEditedEvent( Object source, String contentUuid, ContentType contentType, AppConstants.ContentReadyType contentReadyType) {
        this(source, contentUuid, contentType, contentReadyType, null);
    }

    public FFTMContentEditedEvent( Object source, String contentUuid, ContentType contentType, AppConstants.ContentReadyType contentReadyType, byte[] thumbnailData ) {
        super(source );

        this.contentType = contentType;
        this.contentUuid = contentUuid;
        this.contentReadyType = contentReadyType;
        this.thumbnailData = thumbnailData;
    }

}
