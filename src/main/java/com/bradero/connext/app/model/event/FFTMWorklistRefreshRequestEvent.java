/*
 * Requests a worklist refresh, with two independent flags saying whether sorting and filtering
 * should be redone; both are fixed at construction and exposed only through getters.
 */
package com.bradero.connext.app.model.event;

import events.AppEvent;

public class FFTMWorklistRefreshRequestEvent extends AppEvent {

    private boolean sortRequested;
    private boolean filterRequested;
    
    public FFTMWorklistRefreshRequestEvent( Object source, boolean bSortRequested, boolean bFilterRequested ) {
        super(source);
        this.sortRequested = bSortRequested;
        this.filterRequested = bFilterRequested;
    }

	public boolean isFilterRequested() {
		return filterRequested;
	}

	public boolean isSortRequested() {
		return sortRequested;
	}
}
