/*
 * Announces that the upload for one worklist entry finished, identified only by its uuid.
 */
package com.bradero.connext.app.model.event;

import events.AppEvent;

public class FFTMUploadCompleteEvent extends AppEvent {

    public String worklistEntryUuid;

    public FFTMUploadCompleteEvent(Object source, String entryUuid ) {
        super(source);
        this.worklistEntryUuid = entryUuid;
    }
}
