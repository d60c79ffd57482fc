/*
 * Reports content download progress or its end. The four-argument constructor carries byte counts
 * for a transfer still running. The two factories mark the end with downloadComplete true and
 * zeroed counts, and downloadFailed tells failure from success. Listeners should check
 * downloadComplete before reading the counts.
 */
package com.bradero.connext.app.model.event;

import events.AppEvent;

public class FFTMContentDownloadProgressEvent extends AppEvent {

    public long bytesRead;
    public long contentLength;
    public String contentUuid;
    public boolean downloadComplete;
    /**
     * Defaults to false; only createDownloadFailureEvent sets it true.
     */
    public boolean downloadFailed = false;

    public FFTMContentDownloadProgressEvent(Object source, String contentUuid, long bytesRead, long contentLength ) {
        super(source);

        this.contentUuid = contentUuid;
        this.bytesRead = bytesRead;
        this.contentLength = contentLength;
        this.downloadComplete = false;

    }

    /**
     * Base for both factories: zero counts, not complete, not failed.
     */
    public FFTMContentDownloadProgressEvent(Object source, String contentUuid) {
        super(source);

        this.contentUuid = contentUuid;
        this.bytesRead = 0;
        this.contentLength = 0;
        this.downloadComplete = false;
        this.downloadFailed = false;

    }

    /**
     * Completion with failure; both counts are zero, so no progress figure rides on it.
     */
    public static FFTMContentDownloadProgressEvent createDownloadFailureEvent( Object source, String contentUuid) {
        FFTMContentDownloadProgressEvent event = new FFTMContentDownloadProgressEvent(source, contentUuid);
        event.contentUuid = contentUuid;
        event.bytesRead = 0;
        event.contentLength = 0;
        event.downloadComplete = true;
        event.downloadFailed = true;
        return  event;
    }

    /**
     * Success looks the same as failure except that downloadFailed is false; bytesRead and
     * contentLength are still 0.
     */
    public static FFTMContentDownloadProgressEvent createDownloadSuccessEvent( Object source, String contentUuid) {
        FFTMContentDownloadProgressEvent event = new FFTMContentDownloadProgressEvent(source, contentUuid);
        event.contentUuid = contentUuid;
        event.bytesRead = 0;
        event.contentLength = 0;
        event.downloadComplete = true;
        event.downloadFailed = false;
        return  event;
    }


}
