package com.bradero.connext.app.model.web;

import com.bradero.connext.app.model.OktaSettings;
import com.bradero.connext.app.model.Organization;
import com.bradero.connext.app.model.event.FFTMResponseEvent;

import json.JsonField;

import java.util.Date;
import java.util.List;

public class LoginResponse extends FFTMResponseEvent {

	@JsonField("userId")
    public String userId;

	@JsonField("accessToken")
    public String accessToken;

	@JsonField("expires")
    public Date expires;

	/**
	 * The flags are boxed Booleans, so each one stays null when it is never set, which is distinct
	 * from false.
	 */
	@JsonField("manageSensitive")
    public Boolean manageSensitive;

	@JsonField("manageRestricted")
    public Boolean manageRestricted;

	@JsonField("sensitiveContentWarning")
    public String sensitiveContentWarning;

	@JsonField("organizations")
    public List<Organization> organizations;

	@JsonField("oktaSettings")
    public OktaSettings oktaSettings;

	/**
	 * The JSON key includes "Android" while the field name does not. The key is what must match
	 * the server.
	 */
	@JsonField("allowAndroidClass2Biometrics")
	public Boolean allowClass2Biometrics;

    public LoginResponse(Object originatedFrom) {
        super(originatedFrom);
    }

    public LoginResponse() {
        super(null);
    }
}
