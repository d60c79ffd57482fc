/*
 * Signal-only configuration-change event carrying nothing beyond its source object.
 */
package com.bradero.connext.app.model.event;

import events.AppEvent;

public class FFTMConfigurationChangedEvent extends AppEvent {

    public FFTMConfigurationChangedEvent( Object source ) {
        super(source);
    }
}
