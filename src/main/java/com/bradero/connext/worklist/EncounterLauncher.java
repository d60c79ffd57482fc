/*
 * Starts work on a patient encounter. saveActiveEncounter builds an EncounterRealm from a worklist
 * entry and writes it to Realm in the background, and launchEncounter activates an encounter and
 * starts downloading its folders. The organization ULN used for activation comes from the current
 * web session if set, otherwise from the encounter itself. Both entry points are static.
 */
package com.bradero.connext.worklist;

import com.bradero.connext.app.model.PatientWorklistEntry;
import com.bradero.connext.app.model.realm.EncounterRealm;
import com.bradero.connext.app.model.realm.SessionRealm;
import com.bradero.connext.web.WebSessionManager;

import app.auth.EmptyCheck;
import app.session.ApplicationStateManager;
import app.util.RealmUtils;

import io.realm.Realm;

import app.db.RealmAsyncOperation;

import logging.Logger;

abstract class EncounterLauncher {
    static EncounterRealm saveActiveEncounter(final PatientWorklistEntry entry) {

        final EncounterRealm realmEncounter = new EncounterRealm(entry);
        // The write runs asynchronously, so the object is returned before it is known to be
        // stored; success or failure only reaches the log.
        RealmUtils.executeTransactionAsync(new RealmAsyncOperation() {
            @Override
            public void doOpWithRealm(Realm realm) {
                realm.copyToRealmOrUpdate(realmEncounter);
            }
            @Override
            public void onSuccess() {Logger.info("wrote active encounter");}
            @Override
            public void onError() {Logger.info("Failed to write active encounter");}
        });
        return  realmEncounter;
    }

    private static String resolveOrgUln(EncounterRealm encounter) {
        SessionRealm session = WebSessionManager.getInstance().getSession();

        // Try to set from the session first
        if ((session != null) && EmptyCheck.isNotEmptyString(session.realmGet$orgUln())) {
            // A non-empty session orgUln takes precedence over the encounter's own value; null
            // means neither has one.
            return session.realmGet$orgUln();
        }

        // or try the encounter for the orgUln
        if (EmptyCheck.isNotEmptyString(encounter.realmGet$orgUln())) {
            return encounter.realmGet$orgUln();
        }

        return null;
    }

    static void launchEncounter(String encounterUuid, EncounterRealm encounter) {
        // Both a null encounter and an empty UUID stop the launch before any state changes.
        if ((encounter == null) || EmptyCheck.isEmptyString(encounterUuid)) {
            Logger.error("Unable to launch for invalid encounter");
            return;
        }

        String orgUln = resolveOrgUln(encounter);

        // Set the last active encounter with the orgUln
        if (EmptyCheck.isNotEmptyString(orgUln)) {
            // Without an orgUln the encounter is not activated, but the folder download below
            // still starts.
            ApplicationStateManager.getInstance().activateEncounter(encounterUuid, orgUln);
        }

        // Start the WebSessionManager for the encounter
        WebSessionManager.getInstance().downloadEncounterFolders(encounter);
    }
}
