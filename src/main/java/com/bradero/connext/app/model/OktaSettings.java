/*
 * Holds the Okta sign-in configuration (a flag plus a client id and endpoint URLs) as Gson reads
 * it from the serialized field names. It also offers static helpers that work on the copy kept by
 * SecureStorage: oktaSettingsHaveChanged compares a candidate against the stored copy,
 * shouldUseOkta decides from the stored copy alone whether Okta sign-in can run, and
 * resetOktaSettings drops the stored copy. Each helper fetches the stored settings again through
 * the Context and keeps no state of its own.
 */
package com.bradero.connext.app.model;

import android.content.Context;

import app.auth.SecureStorage;
import app.auth.EmptyCheck;

import com.google.gson.annotations.SerializedName;

public class OktaSettings {
    /**
     * Starts false, so an instance built by the no-argument constructor, or parsed from JSON
     * without this key, reads as disabled.
     */
    @SerializedName("enabled")
    Boolean enabled = false;

    @SerializedName("nativeAppClientId")
    String nativeAppClientId = null;

    @SerializedName("authorizeEndpoint")
    String authorizeEndpoint = null;

    @SerializedName("tokenEndpoint")
    String tokenEndpoint = null;

    @SerializedName("logoutEndpoint")
    String logoutEndpoint = null;

    @SerializedName("introspectEndpoint")
    String introspectEndpoint = null;

    public OktaSettings() {
        super();
    }

    public OktaSettings(boolean enabled, boolean editable, String nativeAppClientId, String secretString, String authorizeEndpoint, String tokenEndpoint, String logoutEndpoint, String introspectEndpoint) {
        super();

        this.enabled = enabled;
        this.nativeAppClientId = nativeAppClientId;
        this.authorizeEndpoint = authorizeEndpoint;
        this.tokenEndpoint = tokenEndpoint;
        this.logoutEndpoint = logoutEndpoint;
        this.introspectEndpoint = introspectEndpoint;
    }

    /**
     * Field-by-field copy; the strings and the Boolean are shared references, which is harmless
     * because those types are immutable.
     */
    public OktaSettings(OktaSettings oktaSettings) {
        super();

        this.enabled = oktaSettings.enabled;
        this.nativeAppClientId = oktaSettings.nativeAppClientId;
        this.authorizeEndpoint = oktaSettings.authorizeEndpoint;
        this.tokenEndpoint = oktaSettings.tokenEndpoint;
        this.logoutEndpoint = oktaSettings.logoutEndpoint;
        this.introspectEndpoint = oktaSettings.introspectEndpoint;
    }

    public String getAuthorizeEndpoint() {
        return authorizeEndpoint;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public String getIntrospectEndpoint() {
        return introspectEndpoint;
    }

    public String getLogoutEndpoint() {
        return logoutEndpoint;
    }

    public String getNativeAppClientId() {
        return nativeAppClientId;
    }

    public String getTokenEndpoint() {
        return tokenEndpoint;
    }

    public void setAuthorizeEndpoint(String authorizeEndpoint) {
        this.authorizeEndpoint = authorizeEndpoint;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setIntrospectEndpoint(String introspectEndpoint) {
        this.introspectEndpoint = introspectEndpoint;
    }

    public void setLogoutEndpoint(String logoutEndpoint) {
        this.logoutEndpoint = logoutEndpoint;
    }

    public void setNativeAppClientId(String nativeAppClientId) {
        this.nativeAppClientId = nativeAppClientId;
    }

    public void setTokenEndpoint(String tokenEndpoint) {
        this.tokenEndpoint = tokenEndpoint;
    }

    /**
     * Returns true when no settings are stored, when the enabled fields differ by !=, or when the
     * stored client id, token endpoint or authorize endpoint is empty or differs from the new one
     * ignoring case. An empty stored value counts as a change even if the new one is empty too.
     * Logout and introspect endpoints are not compared, so a change to only those returns false.
     */
    public static boolean oktaSettingsHaveChanged(Context ctx, OktaSettings newSettings) {
        final OktaSettings existingSettings = SecureStorage.getOktaSettings(ctx);

        if (existingSettings == null) {
            // if settings aren't already saved, this must be the first time they've been
            // set.
            return true;
        }

        if (existingSettings.enabled != newSettings.enabled) {
            return true;
        }

        // Example: stored "ABC" against new "abc" is no change; stored "ABC" against new null is a
        // change, since equalsIgnoreCase(null) returns false.
        if (EmptyCheck.isEmptyString(existingSettings.getNativeAppClientId())
                || !existingSettings.getNativeAppClientId().equalsIgnoreCase(newSettings.getNativeAppClientId())) {
            return true;
        }

        if (EmptyCheck.isEmptyString(existingSettings.getTokenEndpoint())
                || !existingSettings.getTokenEndpoint().equalsIgnoreCase(newSettings.getTokenEndpoint())) {
            return true;
        }

        if (EmptyCheck.isEmptyString(existingSettings.getAuthorizeEndpoint())
                || !existingSettings.getAuthorizeEndpoint().equalsIgnoreCase(newSettings.getAuthorizeEndpoint())) {
            return true;
        }

        return false;
    }

    /**
     * Clears storage only when something is stored, so calling it with nothing saved does nothing.
     */
    public static void resetOktaSettings(Context ctx) {
        OktaSettings existingSettings = SecureStorage.getOktaSettings(ctx);

        if (existingSettings != null) {
            SecureStorage.clearOktaSettings(ctx);
        }
    }

    /**
     * True only when stored settings exist, are enabled, and have a non-empty client id, authorize
     * endpoint and token endpoint; logout and introspect endpoints are not required.
     */
    public static boolean shouldUseOkta(Context ctx) {
        OktaSettings existingSettings = SecureStorage.getOktaSettings(ctx);

        // if okta isn't enabled, it makes no sense to use it...
        if (existingSettings == null || !existingSettings.getEnabled()) {
            return false;
        }

        if (EmptyCheck.isNotEmptyString(existingSettings.getNativeAppClientId()) &&
                EmptyCheck.isNotEmptyString(existingSettings.getAuthorizeEndpoint()) &&
                EmptyCheck.isNotEmptyString(existingSettings.getTokenEndpoint())) {

            return true;
        }

        return false;
    }
}
