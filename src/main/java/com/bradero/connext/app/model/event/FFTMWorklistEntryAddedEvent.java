/*
 * Response event carrying the newly added worklist entry; it uses the one-argument parent
 * constructor, so isSuccessful remains false.
 */
package com.bradero.connext.app.model.event;

import com.bradero.connext.app.model.PatientWorklistEntry;

public class FFTMWorklistEntryAddedEvent extends FFTMResponseEvent {

	private PatientWorklistEntry entry;

    public FFTMWorklistEntryAddedEvent( Object source, PatientWorklistEntry entry ) {
        super(source);
        this.entry = entry;
    }

    public PatientWorklistEntry getEntry() {
        return this.entry;
    }
}
