/*
 * Reports the outcome of a permission request, pairing the app's request code with whether it was
 * granted, so listeners can match it to the request they made.
 */
package com.bradero.connext.app.model.event;

import events.AppEvent;

import app.config.AppConstants;

public class FFTMPermissionEvent extends AppEvent {

    public AppConstants.PermissionRequestCode permissionRequestType;
    public boolean permissionGranted;

    public FFTMPermissionEvent( Object source,
                                AppConstants.PermissionRequestCode requestType,
                                boolean bPermissionGranted ) {
        super(source);
        this.permissionRequestType = requestType;
        this.permissionGranted = bPermissionGranted;
    }
}
