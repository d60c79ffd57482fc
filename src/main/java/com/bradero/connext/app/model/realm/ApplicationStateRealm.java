/*
 * Stores one app instance's state as a Realm row keyed by a random instance UUID: the active
 * encounter, its workflow status and organisation ULN, the epic return URL, org and user fields,
 * and the server protocol version. The workflow status is kept as an enum name string, and
 * getEncounterStatus and setEncounterStatus convert it in each direction.
 * getApplicationStateForEncounter reads a detached copy of the first stored state whose active
 * encounter matches. updateProtocolVersionInRealm sets the version on this object and then upserts
 * it by primary key.
 */
package com.bradero.connext.app.model.realm;

import android.text.TextUtils;

import app.auth.AppUtils;
import app.config.AppConstants;
import app.util.RealmUtils;
import app.util.StringUtils;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import app.db.RealmOperation;

@SuppressWarnings("unused")
public class ApplicationStateRealm extends RealmObject {

    /**
     * Holds a WorkflowStatus constant name, or null before any status is set; getEncounterStatus
     * turns it back into the enum.
     */
    public String encounterStatus;

    public String epicReturnUrl;

    public String epicSelectedOrg;

    public String epicUserId;

    /**
     * Encounter UUID that getApplicationStateForEncounter matches against.
     */
    public String activeEncounter;

    public String encounterOrgUln;

    /**
     * Starts at 1 in the constructor and is replaced through updateProtocolVersionInRealm.
     */
    public int serverProtocolVersion;

    /**
     * Primary key, so copyToRealmOrUpdate replaces the stored row with the same instanceUuid
     * instead of adding a second one.
     */
    @PrimaryKey
    public String instanceUuid;

    /**
     * Each field is set explicitly, so a new state has no active encounter, reports
     * STATUS_NOT_STARTED, is not an epic encounter and has protocol version 1.
     */
    public ApplicationStateRealm() {
        this.realmSet$encounterStatus(null);
        this.realmSet$activeEncounter(null);
        this.realmSet$encounterOrgUln(null);
        this.realmSet$epicReturnUrl(null);
        this.realmSet$epicSelectedOrg(null);
        this.realmSet$epicUserId(null);
        this.realmSet$serverProtocolVersion(1);

        // Every new application state gets a freshly generated instance UUID
        this.realmSet$instanceUuid(StringUtils.generateUuid());
    }

    public static ApplicationStateRealm getApplicationStateForEncounter(final String encounterUuid) {
        // The one-element array lets the anonymous operation hand its result back, since a
        // captured local must be effectively final; result[0] is read after executeTransaction
        // returns.
        final ApplicationStateRealm[] result = new ApplicationStateRealm[1];

        RealmUtils.executeTransaction(new RealmOperation() {
            @Override
            public void doOpWithRealm(Realm transactionRealm) {
                // Only the first matching row is used, even if several states name the same
                // encounter.
                ApplicationStateRealm applicationState = transactionRealm.where(ApplicationStateRealm.class).
                        equalTo("activeEncounter", encounterUuid).findFirst();
                if (applicationState != null) {
                    // copyFromRealm detaches the row so the returned object stays readable after
                    // the transaction's Realm is gone.
                    result[0] = transactionRealm.copyFromRealm(applicationState);
                } else {
                    result[0] = null;
                }
            }
        });
        return result[0];

    }

    public AppConstants.WorkflowStatus getEncounterStatus() {
        // Null and "" both read as STATUS_NOT_STARTED, which is what a freshly constructed state
        // reports.
        if (TextUtils.isEmpty(this.realmGet$encounterStatus())) {
            return AppConstants.WorkflowStatus.STATUS_NOT_STARTED;
        }
        // Any other string must be an exact constant name, or valueOf throws
        // IllegalArgumentException.
        return AppConstants.WorkflowStatus.valueOf(this.realmGet$encounterStatus());
    }

    public void setEncounterStatus(AppConstants.WorkflowStatus status) {
        // Stores name(), the form valueOf expects on the way back; status must not be null.
        this.realmSet$encounterStatus(status.name());
    }

    public String getEpicReturnUrl() {
        return realmGet$epicReturnUrl();
    }

    public boolean isEpicEncounter() {
        // For example, a null or "" return URL gives false and any non-empty URL gives true.
        return !TextUtils.isEmpty(realmGet$epicReturnUrl());
    }

    /**
     * The field is set first and the object is then passed to copyToRealmOrUpdate inside a
     * transaction. Keep this order so the new version is on the object that is passed.
     */
    public void updateProtocolVersionInRealm(final int serverProtocolVersion) {
        this.realmSet$serverProtocolVersion(serverProtocolVersion);

        RealmUtils.executeTransaction(new RealmOperation() {
            @Override
            public void doOpWithRealm(Realm transactionRealm) {
                // Upsert keyed by instanceUuid, so repeated calls on the same object keep updating
                // one row.
                transactionRealm.copyToRealmOrUpdate(ApplicationStateRealm.this);
            }
        });
    }

    @Override
    public String toString() {
        // Renders the fields as JSON with the Gson instance that AppUtils provides.
        return AppUtils.getGson().toJson(this);
    }

    /**
     * These realmGet$/realmSet$ pairs are plain field accessors, and the methods above read and
     * write the fields only through them.
     */
    public String realmGet$activeEncounter() {
        return this.activeEncounter;
    }

    public void realmSet$activeEncounter(String activeEncounter) {
        this.activeEncounter = activeEncounter;
    }

    public String realmGet$encounterOrgUln() {
        return this.encounterOrgUln;
    }

    public void realmSet$encounterOrgUln(String encounterOrgUln) {
        this.encounterOrgUln = encounterOrgUln;
    }

    public String realmGet$encounterStatus() {
        return this.encounterStatus;
    }

    public void realmSet$encounterStatus(String encounterStatus) {
        this.encounterStatus = encounterStatus;
    }

    public String realmGet$epicReturnUrl() {
        return this.epicReturnUrl;
    }

    public void realmSet$epicReturnUrl(String epicReturnUrl) {
        this.epicReturnUrl = epicReturnUrl;
    }

    public String realmGet$epicSelectedOrg() {
        return this.epicSelectedOrg;
    }

    public void realmSet$epicSelectedOrg(String epicSelectedOrg) {
        this.epicSelectedOrg = epicSelectedOrg;
    }

    public String realmGet$epicUserId() {
        return this.epicUserId;
    }

    public void realmSet$epicUserId(String epicUserId) {
        this.epicUserId = epicUserId;
    }

    public String realmGet$instanceUuid() {
        return this.instanceUuid;
    }

    public void realmSet$instanceUuid(String instanceUuid) {
        this.instanceUuid = instanceUuid;
    }

    public int realmGet$serverProtocolVersion() {
        return this.serverProtocolVersion;
    }

    public void realmSet$serverProtocolVersion(int serverProtocolVersion) {
        this.serverProtocolVersion = serverProtocolVersion;
    }
}
