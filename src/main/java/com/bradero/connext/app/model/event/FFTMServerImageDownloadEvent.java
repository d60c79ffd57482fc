/*
 * Reports a server image download result for one file, using the inherited isSuccessful flag as
 * the outcome.
 */
package com.bradero.connext.app.model.event;

public class FFTMServerImageDownloadEvent extends FFTMResponseEvent {

    public String imageFile;

    public FFTMServerImageDownloadEvent( Object source, String imageFile ) {
        super(source);
        this.imageFile = imageFile;
    }

    public FFTMServerImageDownloadEvent( Object source, boolean bSuccess, String imageFile ) {
        super(source, bSuccess);
        this.imageFile = imageFile;
    }

    /**
     * Failure relies on the two-argument constructor, which leaves isSuccessful at its false
     * default rather than passing false.
     */
    public static FFTMServerImageDownloadEvent createDownloadFailureEvent( Object source, String imageFile ) {
        return new FFTMServerImageDownloadEvent(source, imageFile);
    }

    public static FFTMServerImageDownloadEvent createDownloadSuccessEvent( Object source, String imageFile ) {
        return new FFTMServerImageDownloadEvent(source, true, imageFile);
    }
}
