/*
 * Carries the worklist entry uuid of a finished encounter download, under a fixed Gson field name.
 */
package com.bradero.connext.app.model.event;

import com.google.gson.annotations.SerializedName;

import events.AppEvent;

public class FFTMEncounterDownloadCompleteEvent extends AppEvent {
    @SerializedName("worklistEntryUuid")
    public String worklistEntryUuid;

    public FFTMEncounterDownloadCompleteEvent(Object source, String entryUuid ) {
        super(source);
        this.worklistEntryUuid = entryUuid;
    }

    /**
     * Gives Gson a no-argument constructor; the source is null here.
     */
    public FFTMEncounterDownloadCompleteEvent( ) {
        super(null);
    }
}
