/*
 * Holds one cached worklist response with its expiry time and a flag for a pending request. A new
 * entry has no response and an expiry at the epoch, so it already reads as expired.
 */
package com.bradero.connext.worklist;

import com.bradero.connext.app.model.web.WorklistResponse;

import app.util.DateUtils;

import java.util.Date;

class CacheEntry {
    private Date expiry;
    private boolean inProgress;
    private WorklistResponse response;

    CacheEntry() {
        expiry = new Date(0);
        inProgress = false;
        response = null;
    }

    WorklistResponse getResponse() {
        return response;
    }

    boolean isExpired() {
        return DateUtils.hasPassed(expiry);
    }

    boolean isInProgress() {
        return inProgress;
    }

    void markInProgress() {
        inProgress = true;
    }

    void setResponse(WorklistResponse theResponse) {
        response = theResponse;
        // Storing a response restarts its lifetime at 30 seconds from now and ends the pending
        // state.
        expiry = DateUtils.addSeconds(30, DateUtils.currentDate());
        inProgress = false;
    }
}
