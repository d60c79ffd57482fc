/*
 * Signal-only event for a view tap, carrying just its source.
 */
package com.bradero.connext.app.model.event;

import events.AppEvent;

public class FFTMViewTappedEvent extends AppEvent {

    public FFTMViewTappedEvent( Object source ) {
        super(source);
    }
}
