/*
 * Delivers sorted worklist entries; the list reference is stored and returned without copying, so
 * any change to it reaches every holder.
 */
package com.bradero.connext.app.model.event;

import com.bradero.connext.app.model.PatientWorklistEntry;

import java.util.List;

import events.AppEvent;

public class FFTMWorklistSortedEvent extends AppEvent {

    private List<PatientWorklistEntry> sortedEntries;

    public FFTMWorklistSortedEvent( Object source, List<PatientWorklistEntry> entries ) {
        super(source);
        this.sortedEntries = entries;
    }

    public List<PatientWorklistEntry> getSortedEntries() {
        return sortedEntries;
    }
}
