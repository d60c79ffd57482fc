/*
 * Carries an integer action code with a field name, field value and the calling Activity; the
 * event holds a strong Activity reference for as long as it lives.
 */
package com.bradero.connext.app.model.event;

import android.app.Activity;

import events.AppEvent;

public class FFTMimeActionEvent extends AppEvent {

    public String fieldName;
    public Activity callingActivity;
    public int action;
    public String fieldValue;

    public FFTMimeActionEvent( Object source, int action, Activity activity, String fieldName, String fieldValue ) {
        super(source);
        this.fieldName = fieldName;
        this.callingActivity = activity;
        this.action = action;
        this.fieldValue = fieldValue;

    }
}
