package com.bradero.connext.app.model.event;

import events.AppEvent;

// this event is fired when a post upload cleanup activity completes.
public class FFTMCleanupCompleteEvent extends AppEvent {

    public String worklistEntryUuid;

    /**
     * Identifies the finished entry by its worklist UUID.
     */
    public FFTMCleanupCompleteEvent(Object source, String entryUuid ) {
        super(source);
        this.worklistEntryUuid = entryUuid;
    }
}
