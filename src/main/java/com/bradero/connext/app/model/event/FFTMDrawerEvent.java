/*
 * Reports a drawer state as open, closed or unknown; read it through getEventType because the
 * field is package-private.
 */
package com.bradero.connext.app.model.event;

import events.AppEvent;

public class FFTMDrawerEvent extends AppEvent {

    public enum DrawerEventType {
        DRAWER_EVENT_OPEN,
        DRAWER_EVENT_CLOSED,
        DRAWER_EVENT_UNKNOWN
    }

    DrawerEventType eventType = DrawerEventType.DRAWER_EVENT_OPEN;

    public FFTMDrawerEvent(Object source, DrawerEventType eventType ) {
        super(source );
        this.eventType = eventType;
    }

    public DrawerEventType getEventType() {
        return eventType;
    }
}
