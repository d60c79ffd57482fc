/*
 * Response event for a ping with no payload; only the origin and, optionally, the success flag are
 * passed to FFTMResponseEvent.
 */
package com.bradero.connext.app.model.web;

import com.bradero.connext.app.model.event.FFTMResponseEvent;

public class PingResponse extends FFTMResponseEvent {
    public PingResponse(Object originatedFrom, boolean success) {
        super(originatedFrom, success);
    }

    public PingResponse(Object originatedFrom) {
        super(originatedFrom);
    }

    public PingResponse() {
        super(null);
    }
}
