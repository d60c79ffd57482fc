/*
 * Decides, each time app states are processed, whether to resume an upload, upload a pending
 * encounter, delete completed ones or reopen an encounter, and reacts to the events that report
 * the outcome. processAppStates walks those choices in a fixed order and returns as soon as it
 * starts asynchronous work. The upload and cleanup handlers count down the work being waited on
 * and then call processAppStates again, repeating until a pass starts no more work. The encounter
 * to open and the last reported worklist entry are kept in fields between calls. Launching goes
 * through launchEncounterActivity, which marks the held state active and starts EncounterActivity.
 */
package app.session;

import android.content.Intent;
import android.text.TextUtils;

import com.bradero.connext.app.MainActivity;
import app.auth.AppUtils;
import app.auth.DialogFactory;
import app.config.AppConstants;
import com.bradero.connext.app.model.event.FFTMCleanupCompleteEvent;
import com.bradero.connext.app.model.event.FFTMEncounterActionEvent;
import com.bradero.connext.app.model.event.FFTMProcessingCompleteEvent;
import com.bradero.connext.app.model.event.FFTMUploadCompleteEvent;
import com.bradero.connext.app.model.event.FFTMUploadFailedEvent;
import com.bradero.connext.app.model.realm.ApplicationStateRealm;
import com.bradero.connext.app.model.realm.EncounterRealm;
import com.bradero.connext.app.model.realm.SessionRealm;
import app.util.RealmUtils;
import com.bradero.connext.encounter.EncounterActivity;
import com.bradero.connext.web.EncounterUploadManager;
import com.bradero.connext.web.WebSessionManager;
import com.fujifilmusa.medical.connext.R;

import app.ui.BaseActivity;

import biometric.BiometricCallback;

import logging.Logger;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class EncounterLauncher {
    /**
     * Set by resumeState; cleared by launchEncounterActivity once its status has been marked
     * active.
     */
    private ApplicationStateRealm currentState;
    /**
     * Encounter handed to EncounterActivity; cleared after each launch.
     */
    private String encounterUuid;
    /**
     * Worklist entry of the last upload that reported completion or failure; processAppStates
     * prompts before uploading a state whose activeEncounter equals it.
     */
    private String uploadingWorklistUuid;
    /**
     * Uploads started and not yet reported complete; onUploadComplete reprocesses once it falls to
     * zero or below.
     */
    private int pendingUploadCount;
    /**
     * Deletions started by processAppStates; onCleanupComplete reprocesses once it falls to zero
     * or below.
     */
    private int pendingCleanupCount;

    public EncounterLauncher() {
        this.currentState = null;
        this.encounterUuid = null;
        this.uploadingWorklistUuid = null;
        this.pendingUploadCount = 0;
        this.pendingCleanupCount = 0;
    }

    /**
     * Marks the held state STATUS_ACTIVE by instanceUuid, then opens EncounterActivity with the
     * encounter UUID. It clears both fields afterwards so a later launch cannot reuse them. With
     * no held state, as from launchEncounter, no status changes.
     */
    private void launchEncounterActivity(final BaseActivity baseActivity) {
        if (this.currentState != null) {
            ApplicationStateManager.getInstance().setStatusByInstance(this.currentState.realmGet$instanceUuid(), AppConstants.WorkflowStatus.STATUS_ACTIVE);
        }
        final Intent intent = new Intent(baseActivity, EncounterActivity.class);
        intent.putExtra("fftm_intent_extra_encounter_uuid", this.encounterUuid);
        baseActivity.startActivity(intent);
        this.currentState = null;
        this.encounterUuid = null;
    }

    /**
     * A null state still launches, with a null encounter extra.
     */
    private void resumeState(final BaseActivity baseActivity, final ApplicationStateRealm applicationStateRealm) {
        this.currentState = applicationStateRealm;
        String activeEncounter;
        if (applicationStateRealm == null) {
            activeEncounter = null;
        }
        else {
            activeEncounter = applicationStateRealm.realmGet$activeEncounter();
        }
        this.encounterUuid = activeEncounter;
        this.launchEncounterActivity(baseActivity);
    }

    /**
     * Queues the state for upload. It clears uploadingWorklistUuid when that names the same entry,
     * so processAppStates uploads it without the retry prompt.
     */
    private void handleUploadAction(final BaseActivity baseActivity, final String worklistEntryUuid, final String instanceUuid) {
        ApplicationStateManager.getInstance().setStatusByInstance(instanceUuid, AppConstants.WorkflowStatus.STATUS_NEEDS_UPLOAD);
        if (this.uploadingWorklistUuid != null && this.uploadingWorklistUuid.equals(worklistEntryUuid)) {
            this.uploadingWorklistUuid = null;
        }
        this.processAppStates(baseActivity);
    }

    public void processAppStates(final BaseActivity baseActivity) {
        boolean shouldResume = false;
        Logger.debug("Processing handling of app states");
        // An upload already in progress takes priority over everything else.
        if (EncounterUploadManager.getInstance().resumeUpload(baseActivity)) {
            Logger.debug("Resumed upload for in progress upload");
            return;
        }
        final SessionRealm session = WebSessionManager.getInstance().getSession();
        if (session == null) {
            Logger.warn("Invalid user session");
            return;
        }
        // Stale states are pruned before any state is chosen.
        ApplicationStateManager.getInstance().cleanupStates(session.realmGet$orgUln());
        final ApplicationStateRealm stateForSession = ApplicationStateManager.getInstance().getStateForSession(session);
        // A state that reports isEpicEncounter ends processing here, and it is reopened only when
        // it has an encounter.
        if (stateForSession != null && stateForSession.isEpicEncounter()) {
            Logger.info("Epic encounter, launching it");
            if (!TextUtils.isEmpty(stateForSession.realmGet$activeEncounter())) {
                this.resumeState(baseActivity, stateForSession);
            }
            return;
        }
        AppUtils.logApplicationStates();
        final List<ApplicationStateRealm> needsUploadStates = ApplicationStateManager.getInstance().getNeedsUploadStates();
        final List<ApplicationStateRealm> completedStates = ApplicationStateManager.getInstance().getCompletedStates();
        ApplicationStateRealm stateToResume = null;
        // Uploads go one at a time: the first state not matching uploadingWorklistUuid is sent and
        // the loop stops, while a matching state gets a retry prompt and the loop moves on. For
        // example, pending E1 and E2 with E1 just reported gives a prompt for E1 and an upload of
        // E2. If every pending state matches, only prompts appear, the count stays zero and
        // processing continues below.
        if (needsUploadStates != null && !needsUploadStates.isEmpty()) {
            this.pendingUploadCount = 0;
            for (final ApplicationStateRealm uploadState : needsUploadStates) {
                if (!uploadState.realmGet$activeEncounter().equals(this.uploadingWorklistUuid)) {
                    this.uploadingWorklistUuid = null;
                    WebSessionManager.getInstance().uploadEncounter(baseActivity, uploadState.realmGet$activeEncounter());
                    ++this.pendingUploadCount;
                    break;
                }
                // The last upload of this encounter just ended; ask before retrying it
                baseActivity.showDialog(DialogFactory.createConfirmDialog(baseActivity, R.string.upload_did_not_complete, R.string.check_your_connection, R.string.retry_upload, new BiometricCallback() {
                    @Override
                    public void onPositive() {
                        EncounterLauncher.this.uploadingWorklistUuid = null;
                        WebSessionManager.getInstance().uploadEncounter(baseActivity, uploadState.realmGet$activeEncounter());
                        ++EncounterLauncher.this.pendingUploadCount;
                    }

                    @Override
                    public void onNegative() {
                        // Declining marks the state STATUS_UPLOAD_FAILED, which takes it out of
                        // the needs-upload query.
                        ApplicationStateManager.getInstance().setStatusByInstance(uploadState.realmGet$instanceUuid(), AppConstants.WorkflowStatus.STATUS_UPLOAD_FAILED);
                    }
                }), true);
            }
            if (this.pendingUploadCount > 0) {
                return;
            }
        }
        this.uploadingWorklistUuid = null;
        // Every completed encounter is deleted at once, and the count lets onCleanupComplete wait
        // for all of them; three completed states set it to 3.
        if (completedStates != null && !completedStates.isEmpty()) {
            this.pendingCleanupCount = 0;
            for (final ApplicationStateRealm applicationStateRealm : completedStates) {
                WebSessionManager.getInstance().deleteEncounter(applicationStateRealm.realmGet$activeEncounter());
                ++this.pendingCleanupCount;
            }
            return;
        }
        final List<ApplicationStateRealm> statesForOrg = ApplicationStateManager.getInstance().getStatesForOrg(session.realmGet$orgUln());
        // The session's own state is resumed whatever its status or encounter.
        if (stateForSession != null) {
            this.resumeState(baseActivity, stateForSession);
            return;
        }
        // Only the first state with an encounter is considered
        for (final ApplicationStateRealm state : statesForOrg) {
            if (state == null || TextUtils.isEmpty(state.realmGet$activeEncounter())) {
                continue;
            }
            final boolean encounterExists = RealmUtils.findByPrimaryKeyInNewRealm(EncounterRealm.class, state.realmGet$activeEncounter()) != null;
            final boolean isActive = state.getEncounterStatus() == AppConstants.WorkflowStatus.STATUS_ACTIVE;
            final boolean isOnHold = state.getEncounterStatus() == AppConstants.WorkflowStatus.STATUS_ON_HOLD;
            if (encounterExists && (isActive || isOnHold)) {
                shouldResume = true;
            }
            stateToResume = state;
            break;
        }
        // With nothing to resume, a MainActivity is flagged as resumed and
        // FFTMProcessingCompleteEvent is posted; other activities get neither.
        if (shouldResume) {
            this.resumeState(baseActivity, stateToResume);
        }
        else if (baseActivity instanceof MainActivity) {
            ((MainActivity)baseActivity).setResumed(true);
            EventBus.getDefault().post(new FFTMProcessingCompleteEvent(baseActivity));
        }
    }

    /**
     * Opens an encounter directly, with no held state, so no status is changed.
     */
    public void launchEncounter(final BaseActivity baseActivity, final String encounterUuid) {
        this.encounterUuid = encounterUuid;
        this.currentState = null;
        this.launchEncounterActivity(baseActivity);
    }

    /**
     * Counts down one cleanup for each event that has a worklist entry; at zero or below it
     * returns to MainActivity and reprocesses.
     */
    public void onCleanupComplete(final BaseActivity baseActivity, final FFTMCleanupCompleteEvent fftmCleanupCompleteEvent) {
        if (!TextUtils.isEmpty(fftmCleanupCompleteEvent.worklistEntryUuid) && --this.pendingCleanupCount <= 0) {
            baseActivity.returnToActivity(MainActivity.class);
            this.processAppStates(baseActivity);
        }
    }

    /**
     * Ignores events without an encounter UUID. ACTION_UPLOAD queues an upload, ACTION_DELETE
     * reprocesses, and ACTION_LAUNCH reopens the encounter's state when one is found.
     */
    public void onEncounterAction(final BaseActivity baseActivity, final FFTMEncounterActionEvent fftmEncounterActionEvent) {
        if (!TextUtils.isEmpty(fftmEncounterActionEvent.encounterUuid)) {
            final FFTMEncounterActionEvent.EncounterActionType actionType = fftmEncounterActionEvent.actionType;
            if (actionType == FFTMEncounterActionEvent.EncounterActionType.ACTION_UPLOAD) {
                this.handleUploadAction(baseActivity, fftmEncounterActionEvent.encounterUuid, fftmEncounterActionEvent.appStateInstanceUuid);
            }
            else if (actionType == FFTMEncounterActionEvent.EncounterActionType.ACTION_DELETE) {
                this.processAppStates(baseActivity);
            }
            else if (actionType == FFTMEncounterActionEvent.EncounterActionType.ACTION_LAUNCH) {
                final ApplicationStateRealm applicationStateForEncounter = ApplicationStateRealm.getApplicationStateForEncounter(fftmEncounterActionEvent.encounterUuid);
                if (applicationStateForEncounter != null) {
                    this.resumeState(baseActivity, applicationStateForEncounter);
                }
            }
        }
    }

    /**
     * Records the entry so a repeat upload of it is prompted. It counts down only events started
     * from this activity, then returns to MainActivity and reprocesses.
     */
    public void onUploadComplete(final BaseActivity baseActivity, final FFTMUploadCompleteEvent fftmUploadCompleteEvent) {
        if (!TextUtils.isEmpty(fftmUploadCompleteEvent.worklistEntryUuid)) {
            this.uploadingWorklistUuid = fftmUploadCompleteEvent.worklistEntryUuid;
            if (fftmUploadCompleteEvent.originatedFrom == baseActivity && --this.pendingUploadCount <= 0) {
                baseActivity.returnToActivity(MainActivity.class);
                this.processAppStates(baseActivity);
            }
        }
    }

    /**
     * Records the failed entry so processAppStates prompts for a retry, and reprocesses at once
     * when the upload came from this activity, leaving pendingUploadCount unchanged.
     */
    public void onUploadFailed(final BaseActivity baseActivity, final FFTMUploadFailedEvent fftmUploadFailedEvent) {
        if (!TextUtils.isEmpty(fftmUploadFailedEvent.worklistEntryUuid)) {
            this.uploadingWorklistUuid = fftmUploadFailedEvent.worklistEntryUuid;
            if (fftmUploadFailedEvent.originatedFrom == baseActivity) {
                baseActivity.returnToActivity(MainActivity.class);
                this.processAppStates(baseActivity);
            }
        }
    }
}
