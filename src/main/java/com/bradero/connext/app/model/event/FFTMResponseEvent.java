/*
 * Base for response events: isSuccessful starts false, and only the two-argument constructor can
 * set it true.
 */
package com.bradero.connext.app.model.event;

import events.AppEvent;

public class FFTMResponseEvent extends AppEvent {

    public boolean isSuccessful = false;

    public FFTMResponseEvent( Object source ) {
        super(source);
    }

    public FFTMResponseEvent( Object source, boolean bSuccess ) {
        super(source);
        this.isSuccessful = bSuccess;
    }
}
