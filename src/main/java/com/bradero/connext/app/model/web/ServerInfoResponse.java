/*
 * Response event with the server's protocol level and version string; the Java field names differ
 * from the JSON keys "protocolLevel" and "serverVersion".
 */
package com.bradero.connext.app.model.web;

import com.bradero.connext.app.model.event.FFTMResponseEvent;

import com.google.gson.annotations.SerializedName;

public class ServerInfoResponse extends FFTMResponseEvent {

	@SerializedName("protocolLevel")
    public int serverProtocolLevel;

	@SerializedName("serverVersion")
    public String  serverInfoVersion;

    public ServerInfoResponse(Object originatedFrom) {
        super(originatedFrom);
    }

    public ServerInfoResponse() {
        super(null);
    }
}
