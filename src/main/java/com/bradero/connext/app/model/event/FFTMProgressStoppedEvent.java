/*
 * Says progress stopped and names the class it concerns through the raw Class field.
 */
package com.bradero.connext.app.model.event;

import events.AppEvent;

public class FFTMProgressStoppedEvent extends AppEvent {
    public Class clazz;

    public FFTMProgressStoppedEvent( Object source, Class theClass ) {
        super( source );
        this.clazz = theClass;
    }
}
