/*
 * Response event for a login call. It holds the user id, the access token and its expiry,
 * permission flags, the user's organizations and the OktaSettings block, all filled by Gson from
 * the annotated JSON keys.
 */
package com.bradero.connext.app.model.web;

import com.bradero.connext.app.model.OktaSettings;
import com.bradero.connext.app.model.Organization;
import com.bradero.connext.app.model.event.FFTMResponseEvent;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class LoginResponse extends FFTMResponseEvent {

	@SerializedName("userId")
    public String userId;

	@SerializedName("accessToken")
    public String accessToken;

	@SerializedName("expires")
    public Date expires;

	/**
	 * Boolean wrappers rather than primitives, so these stay null when the JSON omits them.
	 */
	@SerializedName("manageSensitive")
    public Boolean manageSensitive;

	@SerializedName("manageRestricted")
    public Boolean manageRestricted;

	@SerializedName("sensitiveContentWarning")
    public String sensitiveContentWarning;

	@SerializedName("organizations")
    public List<Organization> organizations;

	@SerializedName("oktaSettings")
    public OktaSettings oktaSettings;

	/**
	 * Reads the JSON key "allowAndroidClass2Biometrics", whose name differs from the field's.
	 */
	@SerializedName("allowAndroidClass2Biometrics")
	public Boolean allowClass2Biometrics;

    public LoginResponse(Object originatedFrom) {
        super(originatedFrom);
    }

    public LoginResponse() {
        super(null);
    }
}
