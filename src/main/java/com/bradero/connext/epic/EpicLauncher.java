/*
 * Coordinates a launch from Epic, from the incoming launch parameters through organization choice
 * and encounter creation to the return to Epic, and records each step in Realm application-state
 * rows. startEpicLaunch stores the parameters in the instance fields, puts any active state on
 * hold and creates a new NOT_STARTED state. launchWithOrg then marks that state ACTIVE and starts
 * the patient search, and createEncounter writes the encounter and patient rows. The fields
 * launchInfo, appStateUuid, orgName, epicUserId and epicReturnUrl carry this progress between
 * calls, so the methods depend on being called in that order. Most queries return detached copies
 * of rows, and each write looks up the managed row again by its key.
 */
package com.bradero.connext.epic;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bradero.connext.app.model.event.FFTMEpicLaunchEvent;
import com.bradero.connext.app.model.realm.ApplicationStateRealm;
import com.bradero.connext.app.model.realm.EncounterRealm;
import com.bradero.connext.app.model.realm.OrganizationRealm;
import com.bradero.connext.app.model.realm.PatientRealm;
import com.bradero.connext.app.model.realm.SessionRealm;
import com.bradero.connext.web.WebSessionManager;

import app.session.ApplicationStateManager;

import app.auth.AppUtils;
import app.auth.EmptyCheck;

import app.config.AppConstants;

import app.util.DateUtils;
import app.util.RealmUtils;
import app.util.StringUtils;

import app.epic.session.EpicLaunchParams;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import app.db.RealmOperation;

import logging.Logger;

import org.greenrobot.eventbus.EventBus;

/**
 * This class is responsible for handling the Epic launch flow, including the relevant app state
 */
public class EpicLauncher {

    /**
     * Parameters of the launch in progress. Set only by startEpicLaunch and cleared by
     * clearLaunchInfo, reset and restoreFromAppState, so a non-null value means a launch has
     * started and its encounter is not yet created.
     */
    private EpicLaunchParams launchInfo = null;
    /**
     * instanceUuid of the application-state row for the current launch. Every lookup and write
     * that acts on "the current state" goes through this key.
     */
    private String appStateUuid = null;
    private String orgName = null;
    private String epicUserId = null;
    /**
     * Unlike the other fields, reset never clears this one, so launchEpic can still read the URL
     * after deleteAppState has reset the launcher.
     */
    private String epicReturnUrl = null;

    /**
     * Does nothing without a current state key. Otherwise it moves the state to ACTIVE and stores
     * the chosen organization in both the selected-org and encounter-org fields, so later queries
     * that filter on epicSelectedOrg can find the row.
     */
    private void saveSelectedOrg(final String org) {
        if (TextUtils.isEmpty(appStateUuid)) {
            Logger.w("No record of epic app state");
            return;
        }
        try(Realm realm = Realm.getDefaultInstance()) {
            // The row is read from the same Realm that runs the transaction, so the managed object
            // can be changed inside it.
            final ApplicationStateRealm appState = ApplicationStateManager.getInstance().findStateByInstance(realm, appStateUuid);
            if (appState != null) {
                RealmUtils.executeTransactionWithRealm(realm, new RealmOperation() {
                    @Override
                    public void doOpWithRealm(Realm transRealm) {
                        appState.setEncounterStatus(AppConstants.WorkflowStatus.STATUS_ACTIVE);
                        appState.realmSet$epicSelectedOrg(org);
                        appState.realmSet$encounterOrgUln(org);
                    }
                });
            }
        }
    }

    /**
     * Copies the organization into the stored user session. The in-memory session only supplies
     * the userId, and the write goes to the managed row found by that primary key.
     */
    private void saveSessionOrg(String org) {
        SessionRealm session = ApplicationStateManager.getInstance().getUserSession();
        if (session == null) {
            Logger.w("No session for epic launch");
            return;
        }
        try(Realm realm = Realm.getDefaultInstance()) {
            final SessionRealm sessionRealm = RealmUtils.findByPrimaryKey(realm, SessionRealm.class, session.realmGet$userId());
            if (sessionRealm != null) {
                RealmUtils.executeTransactionWithRealm(realm, new RealmOperation() {
                    @Override
                    public void doOpWithRealm(Realm transRealm) {
                        sessionRealm.realmSet$orgUln(org);
                    }
                });
            }
        }
    }

    /**
     * Deletes the current state row, if there is one, and then always resets the launcher fields,
     * whether or not a row was found.
     */
    private void deleteAppState() {
        try(Realm realm = Realm.getDefaultInstance()) {
            final ApplicationStateRealm appState = ApplicationStateManager.getInstance().findStateByInstance(realm, appStateUuid);
            if (appState != null) {
                RealmUtils.executeTransactionWithRealm(realm, new RealmOperation() {
                    @Override
                    public void doOpWithRealm(Realm transRealm) {
                        appState.deleteFromRealm();
                        Logger.d("Done deleting realm object for app state");
                    }
                });
            }
        }
        // Runs after the Realm is closed. Because reset leaves epicReturnUrl alone, launchEpic can
        // still use it afterwards.
        reset();
    }

    /**
     * Creates a state through the manager and reads its key. It then reloads the row by primary
     * key inside a transaction to give it a fresh encounter UUID, the Epic return URL and user ID,
     * and NOT_STARTED status. Returns the key, which callers store in appStateUuid.
     */
    private String createAppState(final EpicLaunchParams launchParams) {
        String appStateUuid = null;
        try(Realm realm = Realm.getDefaultInstance()) {
            ApplicationStateRealm appState = ApplicationStateManager.getInstance().createAppState(realm, null);
            appStateUuid = appState.realmGet$instanceUuid();
            // The anonymous transaction class needs a final copy of the key.
            final String uuid = appStateUuid;
            RealmUtils.executeTransactionWithRealm(realm, new RealmOperation() {
                @Override
                public void doOpWithRealm(Realm transRealm) {
                    ApplicationStateRealm appState = RealmUtils.findByPrimaryKey(transRealm, ApplicationStateRealm.class, uuid);
                    // Assign a new encounter id and the Epic launch fields
                    if (appState != null) {
                        appState.realmSet$activeEncounter(StringUtils.generateUuid());
                        appState.realmSet$epicReturnUrl(launchParams.epicReturnUrl);
                        appState.realmSet$epicUserId(launchParams.epicUserId);
                        appState.setEncounterStatus(AppConstants.WorkflowStatus.STATUS_NOT_STARTED);
                    }
                }
            });
        }
        return appStateUuid;
    }

    /**
     * If no return URL was supplied, the default is written into the field, so later calls return
     * that same default.
     */
    private String getReturnUrl() {
        if (TextUtils.isEmpty(epicReturnUrl)) {
            // Fall back to a default home page
            epicReturnUrl = "http://www.vendor-home.example";
        }
        return epicReturnUrl;
    }

    /**
     * Collects every ON_HOLD state that has all four Epic fields set. Each row is copied with
     * copyFromRealm so the list stays readable after the Realm closes, but changes to the copies
     * are not saved.
     */
    private List<ApplicationStateRealm> getOnHoldStates() {
        List<ApplicationStateRealm> retval = new ArrayList<>();
        try(Realm realm = Realm.getDefaultInstance()) {
            RealmResults<ApplicationStateRealm> stateRealms = realm
                    .where(ApplicationStateRealm.class)
                    .equalTo("encounterStatus", AppConstants.WorkflowStatus.STATUS_ON_HOLD.name())
                    .isNotNull("epicUserId")
                    .isNotNull("epicReturnUrl")
                    .isNotNull("epicSelectedOrg")
                    .isNotNull("activeEncounter")
                    .findAll();
            for (ApplicationStateRealm stateRealm : stateRealms) {
                if (stateRealm != null) {
                    retval.add(realm.copyFromRealm(stateRealm));
                }
            }
        }
        return retval;
    }

    /**
     * Opens the given URL in the default web browser.
     * @param activity Android activity used to start the browser
     * @param url URL to open
     */
    private void openUrl(Activity activity, String url) {
        // Open the URL externally
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the browser start as its own task, separate from the calling activity's
        // stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        try {
            // If no installed app can handle the URL, the error is logged and the call returns
            // without signalling the failure to the caller.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e("Could not launch URL on this device");
        }
    }

    private void clearLaunchInfo() {
        launchInfo = null;
    }

    /**
     * Rebuilds the launcher fields from a stored Epic state and does nothing for non-Epic states.
     * It clears launchInfo, so hasLaunchInfo stays false after a restore even though appStateUuid
     * is now set.
     */
    void restoreFromAppState(ApplicationStateRealm appState) {
        if (appState.isEpicEncounter()) {
            launchInfo = null;
            epicUserId = appState.realmGet$epicUserId();
            epicReturnUrl = appState.realmGet$epicReturnUrl();
            orgName = appState.realmGet$epicSelectedOrg();
            appStateUuid = appState.realmGet$instanceUuid();
        }
    }

    /**
     * Removes the current app state and opens the Epic return URL
     * @param activity Activity from which the call is being made
     */
    void launchEpic(Activity activity) {
        // Remove the current app state from the DB
        deleteAppState();
        // Launch Epic
        openUrlDelayed(activity, getReturnUrl());
    }

    /**
     * Create an encounter from our launch info state for the given patient
     * @param patientUuid UUID for new patient
     */
    boolean createEncounter(String patientUuid, boolean sensitive, String gender) {
        // Both a pending launch and a patient UUID are needed. If either is missing, the else
        // branch logs and the method returns false without writing anything.
        if (launchInfo != null && !TextUtils.isEmpty(patientUuid)) {
            // Needs the current state row with a non-empty activeEncounter. That value becomes the
            // encounter's worklistEntryUuid, which ties the encounter back to the state.
            final ApplicationStateRealm appState = getAppStateByUuid();
            if (appState == null) {
                Logger.e("Can't create encounter we have an invalid app state");
                return false;
            }
            // Create encounter object in Realm
            final EncounterRealm encounter = new EncounterRealm();
            encounter.realmSet$orgUln(orgName);
            encounter.realmSet$dirty(false);
            // The CSN and the patient's MRN set here are the two values that findMatchingAppState
            // and matchesCurrentEncounter compare against later launch parameters.
            encounter.realmSet$csn(launchInfo.epicCsn);
            encounter.realmSet$userId(getEpicUserId());
            encounter.realmSet$worklistEntryUuid(appState.realmGet$activeEncounter());
            encounter.realmSet$workDate(DateUtils.now());
            encounter.realmSet$workDescription("");
            encounter.realmSet$attendingPhysician("");
            // Create a patient object
            PatientRealm patient = new PatientRealm();
            patient.realmSet$birthDate(DateUtils.parseEpicDate(launchInfo.dob));
            patient.realmSet$firstName(launchInfo.firstName);
            patient.realmSet$lastName(launchInfo.lastName);
            patient.realmSet$middleName("");
            patient.realmSet$mrn(launchInfo.patientId);
            patient.realmSet$patientUuid(patientUuid);
            patient.realmSet$sensitive(sensitive);
            patient.realmSet$gender(gender);
            // Link the patient into the encounter
            encounter.realmSet$patient(patient);

            // Insert the encounter info into the local database
            RealmUtils.executeTransaction(new RealmOperation() {
                @Override
                public void doOpWithRealm(Realm realm) {
                    // copyToRealmOrUpdate means a second call with the same primary key overwrites
                    // the stored encounter instead of failing.
                    realm.copyToRealmOrUpdate(encounter);
                }
            });
            // Reset the launcher
            ApplicationStateManager.getEpicHelper().clearLaunchInfo();
            return true;
        } else {
            Logger.e("Can't create encounter for epic launch info, Patient UUID doesn't exist");
        }
        return false;
    }

    /**
     * Opens the URL 250 ms later on the main thread. launchEpic uses this to return to Epic after
     * the state row has been deleted.
     */
    void openUrlDelayed(final Activity activity, final String url) {
        // Open the URL after a short delay
        AppUtils.runOnMainDelayed(250, new AppUtils.UiTask() {
            @Override
            public void run() {
                openUrl(activity, url);
            }
        });
    }


    // -------------------------------------------------------------------------
    // Public methods
    // -------------------------------------------------------------------------

    public boolean launchWithOrg(OrganizationRealm org) {
        // With no pending launch the call returns false without checking org, so nothing is saved.
        if (launchInfo == null) {
            return false;
        }
        if (org == null || TextUtils.isEmpty(org.realmGet$orgName())) {
            Logger.e("Invalid organization selected, unable to proceed with epic launch");
            return false;
        }
        orgName = org.realmGet$orgName();
        // The organization is saved to the state row, which also makes the state ACTIVE, and to
        // the session before the event is posted and the patient search starts. Any code reacting
        // to either can then read the stored org.
        saveSelectedOrg(orgName);
        // Store the org ID into our session
        saveSessionOrg(orgName);
        EventBus.getDefault().post(new FFTMEpicLaunchEvent(this, appStateUuid));
        WebSessionManager.getInstance().searchPatientForEpicLaunch(launchInfo, orgName, appStateUuid);
        return true;
    }

    /**
     * Returns a detached copy of the first ACTIVE state with the Epic user ID, return URL and
     * encounter set, or null if there is none. With several matches, the first returned by the
     * query wins.
     */
    ApplicationStateRealm getActiveAppState() {
        ApplicationStateRealm appState = null;
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmQuery<ApplicationStateRealm> query = realm
                    .where(ApplicationStateRealm.class)
                    .equalTo("encounterStatus", AppConstants.WorkflowStatus.STATUS_ACTIVE.name())
                    .isNotNull("epicUserId")
                    .isNotNull("epicReturnUrl")
                    .isNotNull("activeEncounter");
            // count() is checked before findFirst, so an empty result simply leaves appState null.
            if (query.count() != 0) {
                ApplicationStateRealm stateRealm = query.findFirst();
                if (stateRealm != null) {
                    appState = realm.copyFromRealm(stateRealm);
                }
            }
        }
        return appState;
    }

    /**
     * Package-level accessor. The result is null whenever no launch is pending.
     */
    EpicLaunchParams getLaunchInfo() {
        return launchInfo;
    }

    public String getEpicUserId() {
        return epicUserId;
    }

    /**
     * Gets an application state that needs upload or is completed
     * @return application state, or null if none exists
     */
    ApplicationStateRealm getPendingUploadState() {
        ApplicationStateRealm appState = null;
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmQuery<ApplicationStateRealm> query = realm.where(ApplicationStateRealm.class)
                    .equalTo("encounterStatus", AppConstants.WorkflowStatus.STATUS_NEEDS_UPLOAD.name())
                    .or()
                    .equalTo("encounterStatus", AppConstants.WorkflowStatus.STATUS_COMPLETED.name())
                    .isNotNull("epicUserId")
                    .isNotNull("epicReturnUrl")
                    .isNotNull("epicSelectedOrg")
                    .isNotNull("activeEncounter");
            ApplicationStateRealm stateRealm = query.count() == 0 ? null : query.findFirst();
            if (stateRealm != null) {
                appState = realm.copyFromRealm(stateRealm);
            }
        }
        return appState;
    }

    /**
     * Unlike the status queries, this one requires activeEncounter to be non-empty, not just
     * non-null. A row holding an empty string is therefore treated as missing.
     */
    ApplicationStateRealm getAppStateByUuid() {
        if (TextUtils.isEmpty(appStateUuid)) {
            Logger.w("No record of app state");
            return null;
        }
        ApplicationStateRealm appState = null;
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmQuery<ApplicationStateRealm> query = realm
                    .where(ApplicationStateRealm.class)
                    .equalTo("instanceUuid", appStateUuid)
                    .isNotNull("epicUserId")
                    .isNotNull("epicReturnUrl")
                    .isNotEmpty("activeEncounter");
            ApplicationStateRealm stateRealm = query.count() == 0 ? null : query.findFirst();
            if (stateRealm != null) {
                appState = realm.copyFromRealm(stateRealm);
            }
        }
        return appState;
    }

    /**
     * An empty encounter UUID falls back to the active state. Otherwise the first state with that
     * encounter is returned only when its status is ACTIVE or NOT_STARTED. For example, an ON_HOLD
     * row with a matching encounter gives null.
     */
    ApplicationStateRealm getAppStateByEncounter(String encounterUuid) {
        if (EmptyCheck.isEmptyString(encounterUuid)) {
            return getActiveAppState();
        }
        ApplicationStateRealm appState = null;
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmQuery<ApplicationStateRealm> query = realm
                    .where(ApplicationStateRealm.class)
                    .equalTo("activeEncounter", encounterUuid)
                    .isNotNull("epicUserId")
                    .isNotNull("epicReturnUrl")
                    .isNotNull("activeEncounter");
            if (query.count() != 0) {
                ApplicationStateRealm stateRealm = query.findFirst();
                if (stateRealm != null) {
                    boolean isNotStarted = AppConstants.WorkflowStatus.STATUS_NOT_STARTED.toString().equals(
                            stateRealm.realmGet$encounterStatus()
                    );
                    if (AppConstants.WorkflowStatus.STATUS_ACTIVE.toString().equals(
                            stateRealm.realmGet$encounterStatus())
                            || isNotStarted) {
                        appState = realm.copyFromRealm(stateRealm);
                    }
                }
            }
        }
        return appState;
    }

    /**
     * Looks for an on-hold launch to resume. Each on-hold state's encounter is loaded by its
     * activeEncounter value, and the first whose CSN and patient MRN both equal the incoming
     * parameters is returned. A null parameter set, or one missing CSN or patient ID, gives null
     * straight away.
     */
    ApplicationStateRealm findMatchingAppState(EpicLaunchParams launchInfo) {
        if (launchInfo == null
                || TextUtils.isEmpty(launchInfo.epicCsn)
                || TextUtils.isEmpty(launchInfo.patientId)) {
            // No match
            return null;
        }
        List<ApplicationStateRealm> onHoldStates = ApplicationStateManager.getEpicHelper().getOnHoldStates();
        if (onHoldStates != null && !onHoldStates.isEmpty()) {
            for (ApplicationStateRealm onHoldState: onHoldStates) {
                EncounterRealm encounter = RealmUtils.findByPrimaryKeyInNewRealm(EncounterRealm.class, onHoldState.realmGet$activeEncounter());
                if (encounter != null) {
                    PatientRealm patient = encounter.realmGet$patient();
                    // The patient null check comes before the MRN comparison, so an encounter with
                    // no linked patient is skipped instead of throwing.
                    if (launchInfo.epicCsn.equals(encounter.realmGet$csn()) && patient != null && launchInfo.patientId.equals(encounter.realmGet$patient().realmGet$mrn())) {
                        return onHoldState;
                    }
                }
            }
        }
        return null;
    }

    ApplicationStateRealm getOnHoldAppState() {
        ApplicationStateRealm appState = null;
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmQuery<ApplicationStateRealm> query = realm
                    .where(ApplicationStateRealm.class)
                    .equalTo("encounterStatus", AppConstants.WorkflowStatus.STATUS_ON_HOLD.name())
                    .isNotNull("epicUserId")
                    .isNotNull("epicReturnUrl")
                    .isNotNull("activeEncounter");
            ApplicationStateRealm stateRealm = query.count() == 0 ? null : query.findFirst();
            if (stateRealm != null) {
                appState = realm.copyFromRealm(stateRealm);
            }
        }
        return appState;
    }

    /**
     * Null parameters count as a match, because there is nothing to compare. Parameters missing
     * CSN or patient ID never match. Otherwise the active state's encounter must have the same CSN
     * and patient MRN.
     */
    boolean matchesCurrentEncounter(EpicLaunchParams launchInfo) {
        if (launchInfo == null) {
            return true;
        }
        if (TextUtils.isEmpty(launchInfo.epicCsn) || TextUtils.isEmpty(launchInfo.patientId)) {
            // Can't possibly match
            return false;
        }
        ApplicationStateRealm currentState = ApplicationStateManager.getEpicHelper().getActiveAppState();
        if (currentState != null && !TextUtils.isEmpty(currentState.realmGet$activeEncounter())) {
            EncounterRealm encounter = RealmUtils.findByPrimaryKeyInNewRealm(EncounterRealm.class, currentState.realmGet$activeEncounter());
            if (encounter != null) {
                PatientRealm patient = encounter.realmGet$patient();
                if (launchInfo.epicCsn.equals(encounter.realmGet$csn()) && patient != null && launchInfo.patientId.equals(encounter.realmGet$patient().realmGet$mrn())) {
                    return true;
                }
            }
        }
        return false;
    }

    boolean hasLaunchInfo() {
        // Both a pending launch and a state key must be present. After restoreFromAppState only
        // the key is set, so this returns false.
        return launchInfo != null && !TextUtils.isEmpty(appStateUuid);
    }

    /**
     * The argument may be a detached copy, so the managed row is found again by instanceUuid and
     * the status is changed on that row. Setting the status on the copy would not be saved.
     */
    void markNeedsUpload(ApplicationStateRealm appState) {
        if (appState == null || TextUtils.isEmpty(appState.realmGet$instanceUuid())) {
            Logger.w("Invalid application state, unable to mark for upload");
            return;
        }
        try(Realm realm = Realm.getDefaultInstance()) {
            final ApplicationStateRealm theState = ApplicationStateManager.getInstance().findStateByInstance(realm, appState.realmGet$instanceUuid());
            if (theState != null) {
                RealmUtils.executeTransactionWithRealm(realm, new RealmOperation() {
                    @Override
                    public void doOpWithRealm(Realm transRealm) {
                        theState.setEncounterStatus(AppConstants.WorkflowStatus.STATUS_NEEDS_UPLOAD);
                    }
                });
            }
        }
    }

    /**
     * Same lookup as markNeedsUpload, but sets ON_HOLD. startEpicLaunch calls it with
     * getActiveAppState's result, which may be null. The null check turns that case into a logged
     * no-op.
     */
    void markOnHold(ApplicationStateRealm appState) {
        if (appState == null || TextUtils.isEmpty(appState.realmGet$instanceUuid())) {
            Logger.i("Invalid application state, unable to put on hold");
            return;
        }
        try(Realm realm = Realm.getDefaultInstance()) {
            final ApplicationStateRealm theState = ApplicationStateManager.getInstance().findStateByInstance(realm, appState.realmGet$instanceUuid());
            if (theState != null) {
                RealmUtils.executeTransactionWithRealm(realm, new RealmOperation() {
                    @Override
                    public void doOpWithRealm(Realm transRealm) {
                        theState.setEncounterStatus(AppConstants.WorkflowStatus.STATUS_ON_HOLD);
                    }
                });
            }
        }
    }

    /**
     * Deletes every NOT_STARTED Epic state in one transaction. Rows of any other status are kept,
     * so held or active work is not affected.
     */
    public void deleteNotStartedSessions() {
        try(Realm realm = Realm.getDefaultInstance()) {
            final RealmResults<ApplicationStateRealm> results = realm
                    .where(ApplicationStateRealm.class)
                    .equalTo("encounterStatus", AppConstants.WorkflowStatus.STATUS_NOT_STARTED.name())
                    .isNotNull("epicUserId")
                    .isNotNull("epicReturnUrl")
                    .isNotNull("activeEncounter")
                    .findAll();
            // load() runs the query at once, so size() below reflects the real result before
            // deciding whether a transaction is needed.
            results.load();
            if (results.size() > 0) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm transRealm) {
                        if (!results.deleteAllFromRealm()) {
                            Logger.e("Unable to delete sessions");
                        }
                    }
                });
            }
        }
    }

    /**
     * The Epic launcher holds state that should be reset to restore to a blank state.
     * This is a clean method to make that happen.
     */
    void reset() {
        // epicReturnUrl is left out here, which is what lets launchEpic still read it after
        // deleteAppState.
        clearLaunchInfo();
        appStateUuid = null;
        orgName = null;
        epicUserId = null;
    }

    /**
     * Stores the given launch info, puts any active encounter on hold and creates
     * a new app state for the launch.
     * @param launchParams Launch information on which to initiate Epic processing
     */
    public void startEpicLaunch(EpicLaunchParams launchParams) {
        // A null argument is rejected. A second launch with different parameters is ignored while
        // one is pending. An equal launch proceeds and creates another state row.
        if (launchParams == null) {
            Logger.w("Invalid launch info, skipping Epic launch");
            return;
        }
        if (launchInfo != null) {
            if (!launchInfo.equals(launchParams)) {
                Logger.w("We received another URL launch with epic launch parameters already set!");
                return;
            } else {
                Logger.w("Epic launch info already exists that matches launch");
            }
        }
        launchInfo = launchParams;
        epicUserId = launchParams.epicUserId;
        epicReturnUrl = launchParams.epicReturnUrl;
        // Put any active encounter on hold
        markOnHold(getActiveAppState());
        // Create Realm object to store the launch info
        appStateUuid = createAppState(launchParams);
        // The server is pinged only when a state row was created and its key stored.
        if (appStateUuid != null) {
            WebSessionManager.getInstance().pingServer();
        }
    }

}
