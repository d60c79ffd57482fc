/*
 * Reports patient search progress; the enum has a single value, so any non-null eventType means
 * the search completed.
 */
package com.bradero.connext.app.model.event;

import events.AppEvent;

public class FFTMPatientSearchEvent extends AppEvent {

    public enum PatientSearchEventType {
        PATIENT_SEARCH_COMPLETED,
    }

    public PatientSearchEventType eventType;

    public FFTMPatientSearchEvent( Object source, PatientSearchEventType eventType ) {
        super(source);
        this.eventType = eventType;
    }
}
