/*
 * Signal-only scroll notification; it carries nothing besides its source object.
 */
package com.bradero.connext.app.model.event;

import events.AppEvent;

public class FFTMScrollEvent extends AppEvent {


    public FFTMScrollEvent(Object source ) {
        super(source);
    }
}
