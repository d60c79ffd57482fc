package com.bradero.connext.app.model.web;

import com.bradero.connext.app.model.event.FFTMResponseEvent;

import json.JsonField;

import java.util.Date;

/**
 * A renewed access token and its expiry, under the same JSON keys that LoginResponse uses.
 */
public class RenewTokenResponse extends FFTMResponseEvent {
	@JsonField("accessToken")
    public String accessToken;

	@JsonField("expires")
    public Date expires;

    public RenewTokenResponse(Object originatedFrom) {
        super(originatedFrom);
    }

    public RenewTokenResponse() {
        super(null);
    }
}
