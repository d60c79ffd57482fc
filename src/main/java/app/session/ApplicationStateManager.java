/*
 * Keeps the stored workflow state records (ApplicationStateRealm) in a Realm database in step with
 * the signed-in session and its encounters, through one lazily created shared instance. Each
 * method either opens the default Realm itself or works on a Realm the caller supplies. Changes
 * run inside transactions through RealmUtils. Results are either live objects bound to the
 * caller's Realm or detached copies made with copyFromRealm before the Realm is closed. Lookups by
 * session, org, encounter or instance feed the status setters, the cleanup and the reconciliation.
 * getUserSession is central: when the state chosen for the stored session reports isEpicEncounter,
 * it returns an in-memory session built from that state, and several other methods read it.
 */
package app.session;

import android.text.TextUtils;

import app.auth.AppUtils;
import app.auth.EmptyCheck;
import app.auth.TimeCodeGenerator;
import app.config.AppConstants;
import com.bradero.connext.app.model.realm.ApplicationStateRealm;
import com.bradero.connext.app.model.realm.EncounterRealm;
import com.bradero.connext.app.model.realm.OrganizationRealm;
import com.bradero.connext.app.model.realm.SessionRealm;
import app.util.DateUtils;
import app.util.RealmUtils;
import com.bradero.connext.epic.EpicLauncher;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import app.db.RealmOperation;

import logging.Logger;

public class ApplicationStateManager {
    /**
     * Set by getInstance on its first call and returned by every later call.
     */
    private static ApplicationStateManager instance;
    /**
     * In-memory session that getUserSession creates once and refreshes whenever the session's
     * state reports isEpicEncounter; this class does not write it to Realm, and isSessionOrg reads
     * it.
     */
    private SessionRealm cachedSession;
    /**
     * Created along with the manager and reachable through the static getEpicHelper.
     */
    private EpicLauncher epicHelper;

    private ApplicationStateManager() {
        this.epicHelper = new EpicLauncher();
        this.cachedSession = null;
    }

    public static ApplicationStateManager getInstance() {
        if (ApplicationStateManager.instance == null) {
            ApplicationStateManager.instance = new ApplicationStateManager();
        }
        return ApplicationStateManager.instance;
    }

    /**
     * Deletes the stored records behind the given states when they are no longer useful. A state
     * is deleted when its activeEncounter can no longer be found by primary key, or when it has no
     * encounter and any status other than STATUS_NOT_STARTED. A state whose encounter still
     * exists, or a STATUS_NOT_STARTED state with no encounter, is kept. Null or empty input does
     * nothing, and null entries are skipped.
     */
    private void removeStaleStates(final List<ApplicationStateRealm> list) {
        if (list != null && !list.isEmpty()) {
            for (final ApplicationStateRealm applicationStateRealm : list) {
                if (applicationStateRealm == null) {
                    continue;
                }
                final String activeEncounter = applicationStateRealm.realmGet$activeEncounter();
                if (EmptyCheck.isNotEmptyString(applicationStateRealm.realmGet$activeEncounter())) {
                    // Keep states whose encounter still exists
                    if (RealmUtils.findByPrimaryKeyInNewRealm(EncounterRealm.class, applicationStateRealm.realmGet$activeEncounter()) != null) {
                        continue;
                    }
                } else {
                    // With no encounter, only a state that has not started survives; for example,
                    // a STATUS_ON_HOLD state with an empty activeEncounter falls through to
                    // deletion.
                    final AppConstants.WorkflowStatus encounterStatus = applicationStateRealm.getEncounterStatus();
                    switch (encounterStatus) {
                        case STATUS_NOT_STARTED:
                            continue;
                        default:
                            break;
                    }
                }
                Logger.warn("Attempting to remove application state for encounter with UUID: %s", activeEncounter);
                // The listed states are detached copies from getStatesForOrg or getEpicStates. The
                // live record is therefore looked up again by instanceUuid in a freshly opened
                // Realm, because deleteFromRealm works only on a managed object.
                try (final Realm instance = Realm.getDefaultInstance()) {
                    final ApplicationStateRealm stateByInstance = ApplicationStateManager.getInstance().findStateByInstance(instance, applicationStateRealm.realmGet$instanceUuid());
                    if (stateByInstance != null) {
                        RealmUtils.executeTransactionWithRealm(instance, new RealmOperation() {
                            @Override
                            public void doOpWithRealm(final Realm realm) {
                                stateByInstance.deleteFromRealm();
                                Logger.debug("Done deleting realm object for app state with encounter: %s", activeEncounter);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Static shortcut through getInstance, so it also creates the manager when none exists yet.
     */
    public static EpicLauncher getEpicHelper() {
        return getInstance().epicHelper;
    }

    /**
     * Detached copy of the state findActiveStateForOrg picks for the org, so it stays readable
     * after the Realm closes; null when nothing matches.
     */
    private ApplicationStateRealm getStateForOrg(final String orgUln) {
        ApplicationStateRealm applicationStateRealm = null;
        try (final Realm instance = Realm.getDefaultInstance()) {
            final ApplicationStateRealm activeStateForOrg = this.findActiveStateForOrg(instance, orgUln);
            if (activeStateForOrg != null) {
                applicationStateRealm = instance.copyFromRealm(activeStateForOrg);
            }
        }
        return applicationStateRealm;
    }

    /**
     * A null or empty org gives an empty list without a query; otherwise the live results hold
     * every state whose encounterOrgUln equals orgUln, whatever its status.
     */
    private List<ApplicationStateRealm> queryStatesForOrg(final Realm realm, final String orgUln) {
        List<ApplicationStateRealm> states;
        if (TextUtils.isEmpty(orgUln)) {
            states = new ArrayList<ApplicationStateRealm>();
        }
        else {
            states = realm.where(ApplicationStateRealm.class).equalTo("encounterOrgUln", orgUln).findAll();
        }
        return states;
    }

    /**
     * Copies every state with both epicUserId and epicReturnUrl set out of a short-lived Realm, so
     * the list stays usable after close.
     */
    private List<ApplicationStateRealm> getEpicStates() {
        final ArrayList<ApplicationStateRealm> list = new ArrayList<ApplicationStateRealm>();
        try (final Realm instance = Realm.getDefaultInstance()) {
            final List<ApplicationStateRealm> epicStates = this.queryEpicStates(instance);
            if (epicStates != null) {
                final Iterator<ApplicationStateRealm> iterator = epicStates.iterator();
                while (iterator.hasNext()) {
                    list.add(instance.copyFromRealm(iterator.next()));
                }
            }
        }
        return list;
    }

    private List<ApplicationStateRealm> queryEpicStates(final Realm realm) {
        return realm.where(ApplicationStateRealm.class).isNotNull("epicUserId").isNotNull("epicReturnUrl").findAll();
    }

    /**
     * encounterStatus is matched against the enum name, as in every status query in this class.
     */
    private RealmResults<ApplicationStateRealm> queryOnHoldStates(final Realm realm) {
        return realm.where(ApplicationStateRealm.class).equalTo("encounterStatus", AppConstants.WorkflowStatus.STATUS_ON_HOLD.name()).findAll();
    }

    /**
     * Only called from getUserSession, after cachedSession is set and its org has been checked as
     * non-empty.
     */
    private boolean isSessionOrg(final OrganizationRealm organizationRealm) {
        // Case-insensitive comparison of the session's orgUln with the organization's orgName; for
        // example, "NORTH" matches "north".
        return this.cachedSession.realmGet$orgUln().equalsIgnoreCase(organizationRealm.realmGet$orgName());
    }

    /**
     * Points the current session's state at encounterUuid and marks it STATUS_ACTIVE. When
     * findActiveState finds no state, it first creates a STATUS_NOT_STARTED one for orgUln. The
     * change applies only when the state's encounterOrgUln equals orgUln; otherwise it is logged
     * and the state stays as it was. An empty org returns before any Realm is opened.
     */
    public void activateEncounter(final String encounterUuid, final String orgUln) {
        if (TextUtils.isEmpty(orgUln)) {
            Logger.error("No organization provided for application state");
            return;
        }
        AppUtils.logApplicationStates();
        // Closed in finally only after the transaction, because the state used below is a live
        // object bound to this Realm.
        final Realm instance = Realm.getDefaultInstance();
        try {
            ApplicationStateRealm stateForSession;
            if ((stateForSession = this.findActiveState(instance)) == null) {
                Logger.debug(">>>> Created new application state, did not have active app state");
                stateForSession = this.createAppState(instance, orgUln);
            }
            else {
                Logger.debug(">>>> Has active application state, repurposing");
            }
            // Final copy so the anonymous transaction can capture it.
            final ApplicationStateRealm state = stateForSession;
            RealmUtils.executeTransactionWithRealm(instance, new RealmOperation() {
                @Override
                public void doOpWithRealm(final Realm realm) {
                    if (orgUln.equals(state.realmGet$encounterOrgUln())) {
                        if (TextUtils.isEmpty(state.realmGet$encounterOrgUln())) {
                            state.realmSet$encounterOrgUln(orgUln);
                        }
                        state.realmSet$activeEncounter(encounterUuid);
                        state.setEncounterStatus(AppConstants.WorkflowStatus.STATUS_ACTIVE);
                    }
                    else {
                        Logger.error("Org does not match for app state");
                    }
                }
            });
        }
        finally {
            if (instance != null) {
                instance.close();
            }
        }
    }

    /**
     * Sets the status of the live state whose activeEncounter equals encounterUuid in one
     * transaction; an unknown encounter changes nothing.
     */
    public void setStatusByEncounter(final String encounterUuid, final AppConstants.WorkflowStatus workflowStatus) {
        try (final Realm instance = Realm.getDefaultInstance()) {
            final ApplicationStateRealm stateByEncounter = this.findStateByEncounter(instance, encounterUuid);
            if (stateByEncounter != null) {
                RealmUtils.executeTransactionWithRealm(instance, new RealmOperation() {
                    @Override
                    public void doOpWithRealm(final Realm realm) {
                        stateByEncounter.setEncounterStatus(workflowStatus);
                    }
                });
            }
        }
    }

    /**
     * Same as setStatusByEncounter but keyed on the state's instanceUuid instead of its encounter.
     */
    public void setStatusByInstance(final String instanceUuid, final AppConstants.WorkflowStatus workflowStatus) {
        try (final Realm instance = Realm.getDefaultInstance()) {
            final ApplicationStateRealm stateByInstance = this.findStateByInstance(instance, instanceUuid);
            if (stateByInstance != null) {
                RealmUtils.executeTransactionWithRealm(instance, new RealmOperation() {
                    @Override
                    public void doOpWithRealm(final Realm realm) {
                        stateByInstance.setEncounterStatus(workflowStatus);
                    }
                });
            }
        }
    }

    /**
     * Deletes every stored session in one transaction. With no sessions, no transaction starts,
     * and a false result from deleteAllFromRealm is only logged.
     */
    public void clearSessions() {
        try (final Realm instance = Realm.getDefaultInstance()) {
            final RealmResults<SessionRealm> sessions = instance.where(SessionRealm.class).findAll();
            // load() blocks until the results are loaded, so size() below reflects the stored
            // sessions.
            sessions.load();
            if (sessions.size() > 0) {
                instance.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(final Realm realm) {
                        if (!sessions.deleteAllFromRealm()) {
                            Logger.error("Unable to delete sessions");
                        }
                    }
                });
            }
        }
    }

    /**
     * Prunes the org's states first, then every state carrying epicUserId and epicReturnUrl. A
     * state in both lists is checked twice; when the first pass deleted it, the second finds no
     * record by instanceUuid and deletes nothing.
     */
    void cleanupStates(final String orgUln) {
        this.removeStaleStates(this.getStatesForOrg(orgUln));
        this.removeStaleStates(this.getEpicStates());
    }

    /**
     * Writes a new state for encounterOrgUln with no encounter and STATUS_NOT_STARTED, copying
     * serverProtocolVersion from getUserSession when a session exists. It returns the managed
     * object from copyToRealmOrUpdate, which is bound to the caller's realm and usable only while
     * that Realm stays open.
     */
    public ApplicationStateRealm createAppState(final Realm realm, final String encounterOrgUln) {
        Logger.info("Creating NEW application state!");
        // A one-element array lets the anonymous transaction hand back its result, since a
        // captured local must be effectively final.
        final ApplicationStateRealm[] state = { null };
        final ApplicationStateRealm workflowState = new ApplicationStateRealm();
        workflowState.realmSet$activeEncounter(null);
        workflowState.setEncounterStatus(AppConstants.WorkflowStatus.STATUS_NOT_STARTED);
        workflowState.realmSet$encounterOrgUln(encounterOrgUln);
        final SessionRealm userSession = this.getUserSession();
        if (userSession != null) {
            workflowState.realmSet$serverProtocolVersion(userSession.realmGet$serverProtocolVersion());
        }
        RealmUtils.executeTransactionWithRealm(realm, new RealmOperation() {
            @Override
            public void doOpWithRealm(final Realm transactionRealm) {
                state[0] = transactionRealm.copyToRealmOrUpdate(workflowState);
            }
        });
        return state[0];
    }

    /**
     * Detached copy of the state findStateForSession picks, read from its own short-lived Realm; a
     * null session is allowed and selects the fallback described there.
     */
    ApplicationStateRealm getStateForSession(final SessionRealm sessionRealm) {
        ApplicationStateRealm applicationStateRealm = null;
        try (final Realm instance = Realm.getDefaultInstance()) {
            final ApplicationStateRealm stateForSession = this.findStateForSession(instance, sessionRealm);
            if (stateForSession != null) {
                applicationStateRealm = instance.copyFromRealm(stateForSession);
            }
        }
        return applicationStateRealm;
    }

    /**
     * Calls getUserSession, which itself looks up the state for the session. One call to this
     * method therefore reads the sessions and states twice.
     */
    public ApplicationStateRealm findActiveState(final Realm realm) {
        return this.findStateForSession(realm, this.getUserSession());
    }

    /**
     * With no session, falls back to the first state that has epicUserId and epicReturnUrl and is
     * not STATUS_COMPLETED. With a session, defers to findActiveStateForOrg for the session's
     * orgUln. Returns a live object bound to realm, or null.
     */
    public ApplicationStateRealm findStateForSession(final Realm realm, final SessionRealm sessionRealm) {
        ApplicationStateRealm applicationStateRealm = null;
        if (sessionRealm == null) {
            final ApplicationStateRealm epicState = realm.where(ApplicationStateRealm.class).isNotNull("epicUserId").isNotNull("epicReturnUrl").notEqualTo("encounterStatus", AppConstants.WorkflowStatus.STATUS_COMPLETED.name()).findFirst();
            if (epicState != null) {
                Logger.debug("No session, but we have active epic app state");
                applicationStateRealm = epicState;
            }
        }
        else {
            applicationStateRealm = this.findActiveStateForOrg(realm, sessionRealm.realmGet$orgUln());
        }
        return applicationStateRealm;
    }

    /**
     * Picks, in order: the first not-completed state with epicUserId, epicReturnUrl and
     * epicSelectedOrg all set, whatever its org; otherwise, for a non-empty orgUln, the first
     * STATUS_ACTIVE state whose encounterOrgUln equals it; otherwise null. For example, with no
     * state carrying all three fields, org "A", and states (A, ACTIVE) and (A, ON_HOLD), the
     * ACTIVE one is returned.
     */
    public ApplicationStateRealm findActiveStateForOrg(final Realm realm, final String orgUln) {
        final ApplicationStateRealm applicationStateRealm = realm.where(ApplicationStateRealm.class).isNotNull("epicUserId").isNotNull("epicReturnUrl").isNotNull("epicSelectedOrg").notEqualTo("encounterStatus", AppConstants.WorkflowStatus.STATUS_COMPLETED.name()).findFirst();
        if (applicationStateRealm != null) {
            Logger.debug(">>>> We have active epic app state");
            return applicationStateRealm;
        }
        // Checked only after the first query, so an empty org still returns a state that has all
        // three of those fields set.
        if (TextUtils.isEmpty(orgUln)) {
            Logger.debug("Empty org ULN, returning");
            return null;
        }
        // Filters ACTIVE states first, then narrows the results to the org; an empty match yields
        // null.
        final RealmQuery<ApplicationStateRealm> query = realm.where(ApplicationStateRealm.class).equalTo("encounterStatus", AppConstants.WorkflowStatus.STATUS_ACTIVE.name()).findAll().where().equalTo("encounterOrgUln", orgUln);
        return query.count() != 0L ? query.findFirst() : null;
    }

    /**
     * Detached copies of every state for the org, whatever its status; empty for an empty org.
     */
    List<ApplicationStateRealm> getStatesForOrg(final String orgUln) {
        final ArrayList<ApplicationStateRealm> list = new ArrayList<ApplicationStateRealm>();
        try (final Realm instance = Realm.getDefaultInstance()) {
            final List<ApplicationStateRealm> orgStates = this.queryStatesForOrg(instance, orgUln);
            if (orgStates != null) {
                final Iterator<ApplicationStateRealm> iterator = orgStates.iterator();
                while (iterator.hasNext()) {
                    list.add(instance.copyFromRealm(iterator.next()));
                }
            }
        }
        return list;
    }

    /**
     * Detached copies of every encounter whose orgUln equals orgUln, read from a Realm that
     * finally closes.
     */
    public List<EncounterRealm> getEncountersForOrg(final String orgUln) {
        final ArrayList<EncounterRealm> list = new ArrayList<EncounterRealm>();
        final Realm instance = Realm.getDefaultInstance();
        try {
            final Iterator<EncounterRealm> iterator = instance.where(EncounterRealm.class).equalTo("orgUln", orgUln).findAll().iterator();
            while (iterator.hasNext()) {
                list.add(instance.copyFromRealm(iterator.next()));
            }
        }
        finally {
            if (instance != null) {
                instance.close();
            }
        }
        return list;
    }

    /**
     * Protocol version stored on the active state for the current session's org, or 1 when there
     * is no session or no such state. It goes through getUserSession, so for an isEpicEncounter
     * state the org is that state's epicSelectedOrg.
     */
    public int getProtocolVersionForOrg() {
        int serverProtocolVersion = 1;
        final SessionRealm userSession = this.getUserSession();
        if (userSession != null) {
            final ApplicationStateRealm stateForOrg = this.getStateForOrg(userSession.realmGet$orgUln());
            if (stateForOrg != null) {
                serverProtocolVersion = stateForOrg.realmGet$serverProtocolVersion();
            }
        }
        return serverProtocolVersion;
    }

    List<ApplicationStateRealm> getCompletedStates() {
        final Realm instance = Realm.getDefaultInstance();
        try {
            // The copy is made inside try, so the list is fully detached before finally closes the
            // Realm.
            return instance.copyFromRealm(instance.where(ApplicationStateRealm.class).equalTo("encounterStatus", AppConstants.WorkflowStatus.STATUS_COMPLETED.name()).findAll());
        }
        finally {
            if (instance != null) {
                instance.close();
            }
        }
    }

    List<ApplicationStateRealm> getNeedsUploadStates() {
        final Realm instance = Realm.getDefaultInstance();
        try {
            // Detached copies of every STATUS_NEEDS_UPLOAD state, made before the Realm closes.
            return instance.copyFromRealm(instance.where(ApplicationStateRealm.class).equalTo("encounterStatus", AppConstants.WorkflowStatus.STATUS_NEEDS_UPLOAD.name()).findAll());
        }
        finally {
            if (instance != null) {
                instance.close();
            }
        }
    }

    /**
     * Live state whose activeEncounter equals encounterUuid; the first match wins when several
     * share it, and null when none does.
     */
    public ApplicationStateRealm findStateByEncounter(final Realm realm, final String encounterUuid) {
        final RealmQuery<ApplicationStateRealm> query = realm.where(ApplicationStateRealm.class).equalTo("activeEncounter", encounterUuid);
        if (query.count() == 0L) {
            return null;
        }
        return query.findFirst();
    }

    /**
     * Live state whose instanceUuid matches, or null when there is none.
     */
    public ApplicationStateRealm findStateByInstance(final Realm realm, final String instanceUuid) {
        final RealmQuery<ApplicationStateRealm> query = realm.where(ApplicationStateRealm.class).equalTo("instanceUuid", instanceUuid);
        if (query.count() == 0L) {
            return null;
        }
        return query.findFirst();
    }

    /**
     * Returns the first stored session, unless the state chosen for it reports isEpicEncounter;
     * then it returns the in-memory cachedSession refreshed from that state. Each refresh sets
     * expiry to five minutes from now and copies epicSelectedOrg and epicUserId, with null
     * becoming an empty string. It takes the restricted and sensitive flags from the first
     * organization isSessionOrg matches, and sets a fresh token from TimeCodeGenerator. A null
     * stored session can still yield cachedSession through the fallback in findStateForSession.
     */
    public SessionRealm getUserSession() {
        final SessionRealm sessionRealm = RealmUtils.queryFirst(SessionRealm.class);
        final ApplicationStateRealm stateForSession = this.getStateForSession(sessionRealm);
        SessionRealm session = sessionRealm;
        if (stateForSession != null && stateForSession.isEpicEncounter()) {
            Logger.info("Updating and returning EPIC session for getUserSession()");
            // Created once and reused, so isEpicSession stays true, and the org flags keep their
            // earlier values when no organization matches below.
            if (this.cachedSession == null) {
                this.cachedSession = new SessionRealm();
                this.cachedSession.isEpicSession = true;
            }
            this.cachedSession.realmSet$expires(DateUtils.addMinutes(5, new Date()));
            this.cachedSession.realmSet$orgUln((stateForSession.realmGet$epicSelectedOrg() != null) ? stateForSession.realmGet$epicSelectedOrg() : "");
            this.cachedSession.realmSet$userId((stateForSession.realmGet$epicUserId() != null) ? stateForSession.realmGet$epicUserId() : "");
            final List<OrganizationRealm> organizations = RealmUtils.queryAll(OrganizationRealm.class);
            // The org flags are refreshed only when organizations exist and the org is non-empty,
            // which isSessionOrg relies on.
            if (organizations != null && organizations.size() > 0 && EmptyCheck.isNotEmptyString(this.cachedSession.realmGet$orgUln())) {
                final Optional<OrganizationRealm> sessionOrg = organizations.stream().filter(organization -> this.isSessionOrg(organization)).findFirst();
                if (sessionOrg.isPresent()) {
                    final OrganizationRealm organizationRealm = sessionOrg.get();
                    this.cachedSession.realmSet$orgRestricted(organizationRealm.realmGet$restricted());
                    this.cachedSession.realmSet$orgSensitive(organizationRealm.realmGet$sensitive());
                }
            }
            this.cachedSession.realmSet$accessToken(TimeCodeGenerator.currentTimeCode());
            session = this.cachedSession;
        }
        return session;
    }

    /**
     * Protocol version of the session from getUserSession, or 1 when there is none.
     */
    public int getProtocolVersion() {
        final SessionRealm userSession = this.getUserSession();
        int serverProtocolVersion;
        if (userSession != null) {
            serverProtocolVersion = userSession.realmGet$serverProtocolVersion();
        }
        else {
            serverProtocolVersion = 1;
        }
        return serverProtocolVersion;
    }

    /**
     * Brings state statuses in line with the org of sessionRealm. If no state is active, or the
     * active one has no encounter, the first STATUS_ON_HOLD state with an encounter in the
     * session's org becomes STATUS_ACTIVE. If the active state belongs to a different non-empty
     * org, it is put STATUS_ON_HOLD; for example, session org A and an active state for org B puts
     * the B state on hold. A null session or empty org is only logged.
     */
    public void reconcileSession(final Realm realm, final SessionRealm sessionRealm) {
        if (sessionRealm != null && !TextUtils.isEmpty(sessionRealm.realmGet$orgUln())) {
            // findActiveState reads the session through getUserSession, not from sessionRealm.
            final ApplicationStateRealm activeState = this.findActiveState(realm);
            if (activeState == null || TextUtils.isEmpty(activeState.realmGet$activeEncounter())) {
                // Reactivate the first on-hold state that belongs to the session's org
                final Iterator<ApplicationStateRealm> iterator = this.queryOnHoldStates(realm).iterator();
                while (iterator.hasNext()) {
                    final ApplicationStateRealm applicationState = iterator.next();
                    if (!TextUtils.isEmpty(applicationState.realmGet$activeEncounter()) && !TextUtils.isEmpty(applicationState.realmGet$encounterOrgUln()) && sessionRealm.realmGet$orgUln().equals(applicationState.realmGet$encounterOrgUln())) {
                        RealmUtils.executeTransactionWithRealm(realm, new RealmOperation() {
                            @Override
                            public void doOpWithRealm(final Realm transactionRealm) {
                                applicationState.setEncounterStatus(AppConstants.WorkflowStatus.STATUS_ACTIVE);
                            }
                        });
                        // Stops at the first match, so at most one state is reactivated per call.
                        return;
                    }
                }
            }
            else if (!TextUtils.isEmpty(activeState.realmGet$encounterOrgUln()) && !sessionRealm.realmGet$orgUln().equals(activeState.realmGet$encounterOrgUln())) {
                RealmUtils.executeTransactionWithRealm(realm, new RealmOperation() {
                    @Override
                    public void doOpWithRealm(final Realm transactionRealm) {
                        activeState.setEncounterStatus(AppConstants.WorkflowStatus.STATUS_ON_HOLD);
                    }
                });
            }
        }
        else {
            Logger.error("No session or org for session during reconciliation");
        }
    }
}
