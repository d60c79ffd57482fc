/*
 * Response event for a token renewal, carrying the new access token and its expiry as read by Gson
 * from the "accessToken" and "expires" keys.
 */
package com.bradero.connext.app.model.web;

import com.bradero.connext.app.model.event.FFTMResponseEvent;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class RenewTokenResponse extends FFTMResponseEvent {
	@SerializedName("accessToken")
    public String accessToken;

	@SerializedName("expires")
    public Date expires;

    public RenewTokenResponse(Object originatedFrom) {
        super(originatedFrom);
    }

    public RenewTokenResponse() {
        super(null);
    }
}
