/*
 * Logout response; the caller's flag sets the inherited isSuccessful field.
 */
package com.bradero.connext.app.model.event;

public class FFTMLogoutEvent extends FFTMResponseEvent {

    public FFTMLogoutEvent( Object source, boolean bSuccess ) {
        super(source, bSuccess );
    }
}
