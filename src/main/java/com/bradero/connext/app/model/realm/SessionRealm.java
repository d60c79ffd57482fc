/*
 * Holds the logged-in user's session as one Realm row per userId, with access token, expiry,
 * selected organization and permission flags. updateSession applies a LoginResponse by first
 * resetting the values and then copying the response. updateOrganization adds the chosen
 * organization afterward. Neither saves anything: in this class, only updateProtocolVersionInRealm
 * writes the object back to Realm, and getSession reads a stored row by user id.
 */
package com.bradero.connext.app.model.realm;

import android.text.TextUtils;

import com.bradero.connext.app.model.Organization;
import com.bradero.connext.app.model.web.LoginResponse;
import com.fujifilmusa.medical.connext.R;

import app.auth.AppUtils;
import app.auth.EmptyCheck;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.com_bradero_connext_app_model_realm_SessionRealmRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import logging.Logger;

import app.util.DateUtils;
import app.util.RealmUtils;
import app.util.StringUtils;
import app.db.RealmOperation;

/**
 * Session realm, this class stores the session data.
 */
public class SessionRealm extends RealmObject implements com_bradero_connext_app_model_realm_SessionRealmRealmProxyInterface {
    /**
     * Primary key; it starts as the empty string and is replaced by the response's userId, so
     * getSession(userId) can find a stored session again.
     */
    @PrimaryKey
    public String userId;

    public String accessToken;

    public Date expires;

    public String orgUln;

    public String orgDescription;

    /**
     * Defaults to 1 and is left alone by resetSession, so it survives a new login; change it
     * through updateProtocolVersionInRealm to persist it.
     */
    public int serverProtocolVersion;

    @Ignore
    public boolean isEpicSession;

    /**
     * Boxed so it can hold null; isManageRestricted and isManageSensitive read a null as false.
     */
    public Boolean manageRestricted;

    public Boolean manageSensitive;

    public Boolean orgRestricted;

    public Boolean orgSensitive;

    /**
     * Starts as the sensitive_warning_message string resource and is replaced only by a non-empty
     * warning from a LoginResponse.
     */
    public String vnaSensitiveContentMessage;

    /**
     * Constructor method.
     */
    public SessionRealm() {
        super();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }

        realmSet$userId("");
        realmSet$accessToken("");
        // The initial expiry is the moment of construction, so a session without response data
        // carries an expiry at or before the current time.
        realmSet$expires(new Date());
        realmSet$orgUln("");
        realmSet$orgDescription("");
        realmSet$serverProtocolVersion(1);
        realmSet$manageRestricted(false);
        realmSet$manageSensitive(false);
        realmSet$orgRestricted(false);
        realmSet$orgSensitive(false);
        realmSet$vnaSensitiveContentMessage(StringUtils.getString(R.string.sensitive_warning_message));

        isEpicSession = false;
    }

    /**
     * Constructor method.
     *
     * @param newSession Incoming LoginResponse.
     */
    public SessionRealm(LoginResponse newSession) {
        // this() sets every default before updateSession runs, so any value the response omits
        // keeps its default.
        this();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }

        updateSession(newSession);

        // Logs only the user id of the new session.
        Logger.log("NEW SESSION: %s", realmGet$userId());
    }

    /**
     * Return the current session from the realm store.
     *
     * @param userId Incoming user id.
     */
    public static SessionRealm getSession(String userId) {
        // Empty or null user ids return null without a Realm lookup.
        if (TextUtils.isEmpty(userId)) {
            return null;
        }

        return RealmUtils.findByPrimaryKeyInNewRealm(SessionRealm.class, userId);
    }

    /**
     * Reset the session values.
     */
    private void resetSession() {
        // serverProtocolVersion and vnaSensitiveContentMessage are not reset here, so they carry
        // over from the values already on this object.
        realmSet$accessToken("");
        realmSet$expires(new Date());
        realmSet$userId("");
        realmSet$orgUln("");
        realmSet$orgDescription("");
        realmSet$orgRestricted(false);
        realmSet$orgSensitive(false);
        realmSet$manageRestricted(false);
        realmSet$manageSensitive(false);
    }

    public boolean willSessionExpire() {
        // Returns true for every session, without looking at expires.
        return true;
    }

    /**
     * Determine if the session has expired.
     *
     * @return True if has expired, False if not.
     */
    public boolean hasSessionExpired() {
        // Compares the stored expiry with the current time through DateUtils.hasPassed.
        return DateUtils.hasPassed(realmGet$expires());
    }

    public boolean isManageRestricted() {
        // Guards the unboxing: a null stored flag yields false instead of a NullPointerException.
        return realmGet$manageRestricted() == null ? false : realmGet$manageRestricted();
    }

    public boolean isManageSensitive() {
        return realmGet$manageSensitive() == null ? false : realmGet$manageSensitive();
    }

    @Override
    public String realmGet$accessToken() {
        return accessToken;
    }

    @Override
    public Date realmGet$expires() {
        return expires;
    }

    @Override
    public Boolean realmGet$manageRestricted() {
        return manageRestricted;
    }

    @Override
    public Boolean realmGet$manageSensitive() {
        return manageSensitive;
    }

    @Override
    public String realmGet$orgDescription() {
        return orgDescription;
    }

    @Override
    public Boolean realmGet$orgRestricted() {
        return orgRestricted;
    }

    @Override
    public Boolean realmGet$orgSensitive() {
        return orgSensitive;
    }

    @Override
    public String realmGet$orgUln() {
        return orgUln;
    }

    @Override
    public int realmGet$serverProtocolVersion() {
        return serverProtocolVersion;
    }

    @Override
    public String realmGet$userId() {
        return userId;
    }

    @Override
    public String realmGet$vnaSensitiveContentMessage() {
        return vnaSensitiveContentMessage;
    }

    @Override
    public void realmSet$accessToken(String value) {
        accessToken = value;
    }

    @Override
    public void realmSet$expires(Date value) {
        expires = value;
    }

    @Override
    public void realmSet$manageRestricted(Boolean value) {
        manageRestricted = value;
    }

    @Override
    public void realmSet$manageSensitive(Boolean value) {
        manageSensitive = value;
    }

    @Override
    public void realmSet$orgDescription(String value) {
        orgDescription = value;
    }

    @Override
    public void realmSet$orgRestricted(Boolean value) {
        orgRestricted = value;
    }

    @Override
    public void realmSet$orgSensitive(Boolean value) {
        orgSensitive = value;
    }

    @Override
    public void realmSet$orgUln(String value) {
        orgUln = value;
    }

    @Override
    public void realmSet$serverProtocolVersion(int value) {
        serverProtocolVersion = value;
    }

    @Override
    public void realmSet$userId(String value) {
        userId = value;
    }

    @Override
    public void realmSet$vnaSensitiveContentMessage(String value) {
        vnaSensitiveContentMessage = value;
    }

    /**
     * Return field in JSON format.
     *
     * @return Java to Json format.
     */
    @Override
    public String toString() {
        return AppUtils.getGson().toJson(this);
    }

    /**
     * Update the selected organization attributes
     * such as orgUln and orgDescription.
     *
     * @param selectedOrg Incoming organization.
     */
    public void updateOrganization(Organization selectedOrg) {
        // A null organization leaves the session unchanged; nothing is saved here, so callers must
        // persist the change themselves.
        if(selectedOrg != null) {
            realmSet$orgUln(selectedOrg.getOrgName());
            realmSet$orgDescription(selectedOrg.getOrgDescription());
            realmSet$orgRestricted(selectedOrg.restricted);
            realmSet$orgSensitive(selectedOrg.sensitive);
        }
    }

    /**
     * Set the protocol version of the current server environment.
     * Also updates value in Realm.
     * @param protocolVersion Incoming Protocol Version
     */
    public void updateProtocolVersionInRealm(int protocolVersion) {
        // The field is set on this object first, then copyToRealmOrUpdate writes the whole object
        // under its userId key, so any other unsaved changes on it are stored too.
        realmSet$serverProtocolVersion(protocolVersion);

        // Save changed values
        RealmUtils.executeTransaction(new RealmOperation() {
            @Override
            public void doOpWithRealm(Realm realm) {
                realm.copyToRealmOrUpdate(SessionRealm.this);
            }
        });
    }

    public void updateSession(final LoginResponse response) {

        // Resetting first clears the earlier token, user, organization and flags; after a new
        // login, only the protocol version and the warning message remain from before.
        resetSession();

        // A null response leaves the reset values in place, with userId empty.
        if (response != null) {
            realmSet$accessToken(response.accessToken);
            realmSet$expires(response.expires);
            realmSet$userId(response.userId);

            // Optional attributes
            if(response.manageSensitive != null) {
                realmSet$manageSensitive(response.manageSensitive);
            }

            if(response.manageRestricted != null) {
                realmSet$manageRestricted(response.manageRestricted);
            }

            // An empty or missing warning keeps the current message, which is either the resource
            // default or an earlier response's text.
            if( EmptyCheck.isNotEmptyString(response.sensitiveContentWarning)) {
                realmSet$vnaSensitiveContentMessage(response.sensitiveContentWarning);
            }
        }
    }
}
