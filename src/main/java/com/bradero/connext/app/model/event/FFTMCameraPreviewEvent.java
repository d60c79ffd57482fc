/*
 * Tells listeners the camera preview was reconfigured, disabled or became ready, as chosen by the
 * constructor argument.
 */
package com.bradero.connext.app.model.event;

import events.AppEvent;

public class FFTMCameraPreviewEvent extends AppEvent {

    public enum PreviewEventType {
        EVENT_RECONFIGURED,
        EVENT_DISABLED,
        EVENT_READY
    }

    public PreviewEventType eventType;

    public FFTMCameraPreviewEvent( Object source, PreviewEventType eventType ) {
        super(source);
        this.eventType = eventType;
    }
}
