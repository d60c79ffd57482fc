/*
 * Broadcasts whether the network is now reachable, as a single boolean set at construction.
 */
package com.bradero.connext.app.model.event;

import events.AppEvent;

public class FFTMNetworkAvailabilityEvent extends AppEvent {

    public boolean isNetworkAvailable;

    public FFTMNetworkAvailabilityEvent( Object source, boolean bAvailable ) {
        super(source);
        this.isNetworkAvailable = bAvailable;
    }
}
