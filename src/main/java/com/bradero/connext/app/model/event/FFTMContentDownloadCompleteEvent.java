/*
 * Download-completion record whose ids and byte counts are public fields that the sender fills
 * after construction.
 */
package com.bradero.connext.app.model.event;

import events.AppEvent;

public class FFTMContentDownloadCompleteEvent extends AppEvent {

    public String patientUuid;
    public String folderUuid;
    public String contentUuid;
    public int totalBytes;
    public int bytesReceived;


    public FFTMContentDownloadCompleteEvent(Object source ) {
        super(source);

    }
}
