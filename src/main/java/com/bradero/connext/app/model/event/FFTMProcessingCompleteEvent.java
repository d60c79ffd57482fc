/*
 * Signal-only processing-finished event; it carries nothing except its source.
 */
package com.bradero.connext.app.model.event;

import events.AppEvent;

public class FFTMProcessingCompleteEvent extends AppEvent {


    public FFTMProcessingCompleteEvent( Object source ) {
        super(source);
    }
}
