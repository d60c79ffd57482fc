/*
 * Announces that the upload for one worklist entry failed, identified only by its uuid.
 */
package com.bradero.connext.app.model.event;

import events.AppEvent;

public class FFTMUploadFailedEvent extends AppEvent {

    public String worklistEntryUuid;

    public FFTMUploadFailedEvent(Object source, String entryUuid ) {
        super(source);
        this.worklistEntryUuid = entryUuid;
    }
}
