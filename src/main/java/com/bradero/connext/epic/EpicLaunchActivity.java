/*
 * Takes a launch from an incoming intent to a running EncounterActivity, or returns to the router
 * when it cannot. onCreate and onNewIntent store the launch parameters, and each onResume checks
 * the server setup and calls checkLaunchState, which runs processWorkflow. That step first uploads
 * or deletes an earlier encounter. A not-started app state then sets off a chain of event
 * handlers: ping, server info, organization info, attribute image downloads with a timeout, and
 * organization choice. The handlers and the workflow share launchInfo, encounterUuid and the
 * download counters.
 */
package com.bradero.connext.epic;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.auth.SecureStorage;
import app.auth.AppUtils;
import app.auth.DialogFactory;
import app.auth.EmptyCheck;
import app.config.AppConstants;
import app.epic.session.EpicLaunchParams;
import com.bradero.connext.app.model.Patient;
import com.bradero.connext.app.model.event.FFTMCleanupCompleteEvent;
import com.bradero.connext.app.model.event.FFTMServerImageDownloadEvent;
import com.bradero.connext.app.model.event.FFTMUploadCompleteEvent;
import com.bradero.connext.app.model.event.FFTMUploadFailedEvent;
import com.bradero.connext.app.model.realm.ApplicationStateRealm;
import com.bradero.connext.app.model.realm.EncounterRealm;
import com.bradero.connext.app.model.realm.OrganizationRealm;
import com.bradero.connext.app.model.realm.SessionRealm;
import com.bradero.connext.app.model.web.OrgInfoResponse;
import com.bradero.connext.app.model.web.PatientSearchResponse;
import com.bradero.connext.app.model.web.PingResponse;
import com.bradero.connext.app.model.web.ServerInfoResponse;
import app.session.ApplicationStateManager;
import app.ui.binding.EpicLaunchActivityBinding;
import app.util.RealmUtils;
import app.util.StringUtils;
import app.util.UiUtils;
import com.bradero.connext.encounter.EncounterActivity;
import com.bradero.connext.web.WebSessionManager;
import com.fujifilmusa.medical.connext.R;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.Builder;
import com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback;
import com.afollestad.materialdialogs.DialogAction;

import io.realm.Realm;

import java.util.List;

import app.ui.BaseActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import biometric.BiometricCallback;
import app.db.RealmOperation;
import biometric.BiometricDialogs;

import logging.Logger;

public class EpicLaunchActivity extends BaseActivity {

    private EpicLaunchActivityBinding binding;

    /**
     * Set once the searched patient is missing; from then on processWorkflow only shows that error
     * again. Nothing in this class sets it back to false.
     */
    private boolean patientMissing = false;

    /**
     * Launch parameters from the latest intent; null makes continueLaunch fall back to stored app
     * states.
     */
    private EpicLaunchParams launchInfo = null;
    /**
     * Return URL kept from incomplete launch parameters, so the error dialog can still open it
     * after launchInfo is dropped.
     */
    private String pendingReturnUrl = null;
    /**
     * Encounter started by launchEncounter. processWorkflow finds the app state through it, and
     * continueLaunch treats a non-empty value as already launched.
     */
    private String encounterUuid = null;
    /**
     * Set in onResume when downloads were already pending; each organization response sets it back
     * to false.
     */
    private boolean hadPendingDownloads = false;
    /**
     * Handle of the posted download timeout, kept so that a newer response, the last download or
     * onDestroy can cancel it.
     */
    private Handler downloadTimeoutHandler = null;
    /**
     * Downloads still expected. updateAttributes sets it, and each download event lowers it by
     * one.
     */
    private int pendingDownloads = 0;
    private int failedDownloads = 0;

    /**
     * Runs on the posting thread. Exactly one non-null patient creates an encounter and launches
     * with the current app state. No patients, several patients, a null entry or a failed search
     * all show the missing-patient error.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(PatientSearchResponse event) {
        if (event.isSuccessful && event.patients != null && event.patients.size() == 1) {
            Patient patient = event.patients.get(0);
            if (patient != null) {
                ApplicationStateRealm appState = ApplicationStateManager.getEpicHelper().getAppStateByUuid();
                ApplicationStateManager.getEpicHelper().createEncounter(patient.patientUuid, patient.sensitive, patient.gender);
                launchEncounter(appState);
                return;
            }
        }

        // Something is not quite right
        showPatientNotFound();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMCleanupCompleteEvent event) {
        processWorkflow();
    }

    /**
     * The loading dialog is hidden first. An empty worklist entry means there is no encounter to
     * remove, so the workflow runs again at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMUploadCompleteEvent event) {
        hideLoading(EpicLaunchActivity.class);
        if (TextUtils.isEmpty(event.worklistEntryUuid)) {
            processWorkflow();
            return;
        }

        Logger.info("Epic launch activity ... Completed upload, removing encounter");

        // Only the activity that originated this message deletes the encounter
        if (event.originatedFrom == this) {
            // Delete this encounter now that we successfully uploaded it
            WebSessionManager.getInstance()
                .deleteEncounter(event.worklistEntryUuid);
        } else {
            processWorkflow();
        }
    }

    /**
     * Only uploads started by this activity get the retry dialog, and other failures just hide the
     * loading dialog. Retry calls uploadEncounter again, and declining only logs, so the workflow
     * is not resumed from here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMUploadFailedEvent event) {
        // No error, but we do need to let the user know
        hideLoading(EpicLaunchActivity.class);
        if (!TextUtils.isEmpty(event.worklistEntryUuid)) {
            if (event.originatedFrom == this) {
                dialogManager
                .showDialog(DialogFactory.createDialogOptionalCancel(this,
                                R.string.upload_did_not_complete,
                                R.string.check_your_connection,
                                R.string.retry_upload, false, new BiometricCallback() {
                            @Override
                            public void onPositive() {
                                WebSessionManager.getInstance()
                                        .uploadEncounter(EpicLaunchActivity.this, event.worklistEntryUuid);
                            }

                            @Override
                            public void onNegative() {
                                Logger.warn("Failed to upload, user chose not to try again at this time");
                            }
                        })
                    .cancelable(false));
            }
        }
    }

    /**
     * Ignored while inactive. A reachable server shows the loading dialog and requests server
     * info. An unreachable one shows a non-cancelable error whose OK ends the launch through
     * failLaunch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PingResponse event) {
        if (!isActive()) {
            return;
        }
        if (event.isSuccessful) {
            // Display the loading bar
            showLoading(EpicLaunchActivity.class, R.string.msg_loading);

            WebSessionManager.getInstance().requestServerInfo(WebSessionManager.getInstance().getSession(), true);
        } else {
            // Alert the user to the problem
            MaterialDialog.Builder dialog
                    = DialogFactory.createOkDialog(this, R.string.error, R.string.error_msg_vna_connect);
            dialog.cancelable(false);
            dialog.onPositive(new SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog which, DialogAction result) {
                    failLaunch();
                }
            });
            dialogManager.showDialog(dialog);
        }
    }

    /**
     * Records the server protocol level on the app state and saves it. Level 3 or higher requests
     * organization info with the session access token and the app state's user ID. Lower levels
     * skip that request and choose an organization directly when launch info exists. With no app
     * state nothing further happens here, and the loading dialog stays up.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ServerInfoResponse event) {
        if (!isActive()) {
            return;
        }
        // There may not be an app state, so it is checked before use
        if (event.isSuccessful) {
            ApplicationStateRealm appState = ApplicationStateManager.getEpicHelper().getAppStateByUuid();
            if (appState != null) {
                appState.realmSet$serverProtocolVersion(event.serverProtocolLevel);
                // A default Realm instance is held open for the transaction and closed when the
                // block ends.
                try (Realm realm = Realm.getDefaultInstance()) {
                    RealmUtils.executeTransaction(new RealmOperation() {
                        @Override
                        public void doOpWithRealm(Realm realm) {
                            realm.copyToRealmOrUpdate(appState);
                        }
                    });
                }
                // Conditional on the version of the server
                if (event.serverProtocolLevel >= 3) {
                    SessionRealm sessionRealm = ApplicationStateManager.getInstance().getUserSession();
                    WebSessionManager.getInstance()
                        .requestOrganizationInfo(sessionRealm.realmGet$accessToken(), appState.realmGet$epicUserId());
                } else {
                    if (ApplicationStateManager.getEpicHelper().hasLaunchInfo()) {
                        // Prompt user for organization selection
                        chooseOrganization();
                    }
                }
            }
        } else {
            showTimeSyncError();
        }
    }

    /**
     * A missing or failed response is reported before the isActive check, so that error can appear
     * even while the activity is inactive. An empty organization list ends the launch; otherwise
     * the list is stored for later selection.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OrgInfoResponse event) {
        if (event == null || !event.isSuccessful) {
            showTimeSyncError();
            return;
        }

        if (!isActive()) {
            return;
        }

        // Expect at least one organization
        if (event.getOrgs().size() == 0) {
            Logger.warn("No organizations, expected at least one org");
            failLaunch();
            return;
        }

        // Apply organizations to prepare for future organization selection
        WebSessionManager.getInstance().updateOrganizations(event.getOrgs());

        if (ApplicationStateManager.getEpicHelper().hasLaunchInfo()) {
            ApplicationStateRealm appState = ApplicationStateManager.getEpicHelper().getAppStateByUuid();
            if (appState != null) {
                Logger.debug("Checking if download of server content is necessary");
                if (downloadTimeoutHandler != null) {
                    Logger.debug("Epic launch activity ... Cancelling previous download timeout handler");
                    AppUtils.cancelCallbacks(downloadTimeoutHandler);
                }
                // The returned count is the number of download events the handler below waits for.
                pendingDownloads = WebSessionManager.getInstance()
                    .updateAttributes(event.getAttributeImages(), appState.realmGet$epicUserId());
                // Counters restart for each response. With hadPendingDownloads false, the
                // completion handler continues the launch even if downloads in this round fail,
                // unless onResume sets it true first.
                failedDownloads = 0;

                hadPendingDownloads = false;

                // E.g. a count of 0 goes straight to organization choice. A count of 2 retitles
                // the loading dialog and waits for two download events or the timeout, whichever
                // ends first.
                if (pendingDownloads == 0) {
                    // Proceed with launch
                    hideLoading(EpicLaunchActivity.class);
                    chooseOrganization();
                } else {
                    dialogManager.getCurrentDialog().setTitle(R.string.downloading_server_content);
                    // When the timeout fires, organization choice goes ahead even if downloads are
                    // still outstanding. The UI work is posted through runOnMain so it runs on the
                    // main thread.
                    downloadTimeoutHandler = AppUtils.postDelayed(120000, new AppUtils.TimerCallback() {
                        @Override
                        public void call() {
                            AppUtils.runOnMain(new AppUtils.UiTask() {
                                @Override
                                public void run() {
                                    hideLoading(EpicLaunchActivity.class);
                                    chooseOrganization();
                                }
                            });

                        }
                    });
                }
            }
        }
    }

    /**
     * Events that arrive while the activity is inactive are dropped without lowering the count, so
     * the wait can then end only through the timeout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMServerImageDownloadEvent event) {
        if (event == null || !isActive()) {
            return;
        }

        pendingDownloads -= 1;

        if (!event.isSuccessful) {
            failedDownloads += 1;
            Logger.error("Epic launch activity ... Failed to download server content");
        }

        // The check is <= 0, so events beyond the counted number also land here. E.g. 3 pending
        // with results ok, failed, ok ends at 0 pending and 1 failure. With hadPendingDownloads
        // false the launch continues, and with it true the activity waits.
        if (pendingDownloads <= 0) {
            if (downloadTimeoutHandler != null) {
                Logger.debug("Epic launch activity ... Cancelling timeout handler on completed downloads");
                AppUtils.cancelCallbacks(downloadTimeoutHandler);
            }

            // No more pending downloads, we can resume the launch process
            hideLoading(EpicLaunchActivity.class);
            // Continues only if nothing failed or no downloads were pending at resume. Otherwise
            // loading is hidden and the activity stays put.
            if (failedDownloads == 0 || !hadPendingDownloads) {
                chooseOrganization();
            }
        }
    }

    /**
     * Returns true when it has begun a cleanup or navigation, so the caller must not launch this
     * state. A missing encounter record deletes the app state found for that encounter, resets the
     * helper and shows the router. An encounter without original content is deleted. An intact
     * encounter returns false, and so does a null state.
     */
    private boolean cleanupStaleState(ApplicationStateRealm appState) {
        if (appState == null) {
            return false;
        }

        EncounterRealm encounter = RealmUtils
            .findByPrimaryKeyInNewRealm(EncounterRealm.class, appState.realmGet$activeEncounter());

        if (encounter == null) {
            Logger.error("Deleting the app state for expected encounter: %s", appState.realmGet$activeEncounter());
            // delete the app state, and restart app
            try (Realm realm = Realm.getDefaultInstance()){
                ApplicationStateRealm localAppState
                        = ApplicationStateManager.getInstance().findStateByEncounter(realm, appState.realmGet$activeEncounter());
                RealmUtils.executeTransaction(new RealmOperation() {

                            @Override
                            public void doOpWithRealm(Realm realm) {
                                localAppState.deleteFromRealm();
                            }
                });
            }
            ApplicationStateManager.getEpicHelper().reset();
            // Show router activity
            AppUtils.navigateToRouter(this);
            return true;
        } else if (!encounter.hasOriginalContent()) {
            Logger.error("Deleting empty encounter and app state for: %s", appState.realmGet$activeEncounter());
            // Encounter should be deleted
            WebSessionManager.getInstance().deleteEncounter(appState.realmGet$activeEncounter());
            return true;
        }
        return false;
    }

    /**
     * Removes the data URI from the current intent and then drops the intent, so the activity
     * holds no launch intent afterwards.
     */
    private void clearIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Clear launch data
            intent.setData(null);
            setIntent(null);
        }
    }

    /**
     * With launch info and no launched encounter, an on-hold app state that matches the parameters
     * is relaunched; otherwise startEpicLaunch begins a fresh launch. With an encounter already
     * launched, control goes back to the router. Without launch info, it tries the app state found
     * by UUID, then the active state, then the on-hold state, and takes the first one found. If
     * none exists, the launch fails.
     */
    private void continueLaunch() {
        if (launchInfo != null) {
            if (EmptyCheck.isEmptyString(encounterUuid)) {
                ApplicationStateRealm onHold = ApplicationStateManager.getEpicHelper().findMatchingAppState(launchInfo);
                if (onHold != null) {
                    Logger.debug("Epic launch activity ... relaunch on hold");
                    launchEncounter(onHold);
                    return;
                }
                Logger.debug("Epic launch activity ... launch from intent");
                ApplicationStateManager.getEpicHelper().startEpicLaunch(launchInfo);
                return;
            } // else already launched the encounter
            Logger.debug("Epic launch activity ... already launched");
            finishLaunch();
        } else {
            Logger.debug("Epic launch activity ... no launch info");
            // Try to restore prior state when launch intent is not passed
            ApplicationStateRealm lastActive = ApplicationStateManager.getEpicHelper().getAppStateByUuid();
            if (lastActive != null) {
                if (cleanupStaleState(lastActive)) {
                    Logger.debug("Epic launch activity ... needs cleanup");
                    finishLaunch();
                } else {
                    Logger.debug("Epic launch activity ... launching last known");
                    launchEncounter(lastActive);
                }
                return;
            }
            // Try to restore prior state that was last in use
            ApplicationStateRealm activeState = ApplicationStateManager.getEpicHelper().getActiveAppState();
            if (activeState != null) {
                if (cleanupStaleState(activeState)) {
                    Logger.debug("Epic launch activity ... active needs cleanup");
                    finishLaunch();
                } else {
                    Logger.debug("Epic launch activity ... launching last active");
                    launchEncounter(activeState);
                }
                return;
            }
            ApplicationStateRealm onHold = ApplicationStateManager.getEpicHelper().getOnHoldAppState();
            if (onHold != null) {
                if (cleanupStaleState(onHold)) {
                    Logger.debug("Epic launch activity ... on hold needs cleanup");
                    finishLaunch();
                } else {
                    // Destroy old state and load it
                    Logger.debug("Epic launch activity ... cleanup current, and load on hold");
                    clearIntentData();
                    encounterUuid = null;
                    ApplicationStateManager.getEpicHelper().launchEpic(this);
                    launchEncounter(onHold);
                }
                return;
            }

            // We are out of options
            failLaunch();
        }
    }

    /**
     * Clears all sessions and deletes sessions that never started, then ends the same way as a
     * normal finish.
     */
    private void failLaunch() {
        Logger.error("Failed to launch for one reason or another.");
        ApplicationStateManager.getInstance().clearSessions();
        ApplicationStateManager.getEpicHelper().deleteNotStartedSessions();

        finishLaunch();
    }

    /**
     * Case-insensitive match of the launch stmo against the organization name; launchInfo must be
     * non-null.
     */
    private boolean isConfiguredOrg(OrganizationRealm org) {
        return launchInfo.stmo.equalsIgnoreCase(org.realmGet$orgName());
    }

    /**
     * Restores the helper from the app state, marks its instance active and records encounterUuid,
     * then starts EncounterActivity. Later processWorkflow calls find the app state through that
     * UUID. A null state does nothing.
     */
    private void launchEncounter(ApplicationStateRealm appState) {
        if (appState == null) {
            return;
        }
        // Configure states for the encounter being launched
        ApplicationStateManager.getEpicHelper().restoreFromAppState(appState);
        ApplicationStateManager.getInstance().setStatusByInstance(appState.realmGet$instanceUuid(),
                AppConstants.WorkflowStatus.STATUS_ACTIVE);
        // keep the encounter uuid cached here
        encounterUuid = appState.realmGet$activeEncounter();

        // start encounter activity
        Intent encounterIntent = new Intent(EpicLaunchActivity.this, EncounterActivity.class);
        EpicLauncher epicHelper = ApplicationStateManager.getEpicHelper();
        // The user ID extra is added only when the helper has no launch info and knows a non-empty
        // user ID.
        if (epicHelper.getLaunchInfo() == null && !TextUtils.isEmpty(epicHelper.getEpicUserId())) {
            encounterIntent.putExtra("fftm_intent_extra_epic_user_id", epicHelper.getEpicUserId());
        }
        encounterIntent.putExtra("fftm_intent_extra_encounter_uuid", encounterUuid);
        // REORDER_TO_FRONT brings an EncounterActivity already in the task forward instead of
        // stacking another one.
        encounterIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(encounterIntent);
    }

    /**
     * A false result from launchWithOrg ends the launch.
     */
    private void selectOrganization(OrganizationRealm org) {
        Logger.debug("Selected organization: %s", org.realmGet$orgName());
        if (!ApplicationStateManager.getEpicHelper().launchWithOrg(org)) {
            failLaunch();
        }
    }

    private void showNoOrganizationsError() {
        // Alert the user to the problem
        MaterialDialog.Builder builder
                = DialogFactory.createOkDialog(this, R.string.error, R.string.no_organizations_configured);
        builder.cancelable(false);
        builder.onPositive(new SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog which, DialogAction result) {
                failLaunch();
            }
        });
        dialogManager.showDialog(builder);
    }

    /**
     * The error is shown only when the helper holds launch parameters. The message is filled with
     * patient ID, last name and first name, in that order. With no parameters, nothing is shown
     * and patientMissing stays unchanged.
     */
    private void showPatientNotFound() {
        EpicLaunchParams params = ApplicationStateManager.getEpicHelper().getLaunchInfo();
        if (params != null) {
            dialogManager.dismissAll();
            patientMissing = true;
            MaterialDialog.Builder builder = DialogFactory.createOkTextDialog(this, R.string.error,
                    String.format(StringUtils.getString(R.string.patient_does_not_exist_in_vna),
                        params.patientId, params.lastName, params.firstName));
            builder.cancelable(false);
            builder.onPositive(new SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog which, DialogAction result) {
                    // Hide dialog
                    dialogManager.dismissAll();

                    failLaunch();
                }
            });
            dialogManager.showDialog(builder);
        }
    }

    /**
     * Common end of a launch. Launch data and the cached encounter are cleared, so the next resume
     * runs the workflow with no launch info, and then the router is shown.
     */
    private void finishLaunch() {
        clearIntentData();
        ApplicationStateManager.getEpicHelper().launchEpic(this);

        encounterUuid = null;
        launchInfo = null;

        // Show router activity
        AppUtils.navigateToRouter(this);
    }

    /**
     * launchInfo must be non-null here, since its stmo is read directly. A non-empty stmo that
     * matches a stored organization selects it without asking. Otherwise a single stored
     * organization is taken, several are sorted and offered in a dialog, and none shows an error
     * that ends the launch.
     */
    private void chooseOrganization() {
        // Attempt to match existing organization!
        boolean safeStmo = EmptyCheck.isNotEmptyString(launchInfo.stmo);
        OrganizationRealm org = null;
        if (safeStmo) {
            List<OrganizationRealm> orgs = RealmUtils.queryAll(OrganizationRealm.class);
            // A null result leaves org null, so control falls through to the list branch below.
            if (orgs != null) {
                org = orgs.stream().filter(o -> this.isConfiguredOrg(o))
                            .findFirst().orElse(null);
            }
        }

        if (org != null) {
            // Select the matching organization
            selectOrganization(org);
        } else {
            Logger.debug("Epic launch activity ... Shall we see what you have for your selections!");
            List<OrganizationRealm> orgs = RealmUtils.queryAll(OrganizationRealm.class);

            if (orgs != null && orgs.size() != 0) {
                if (orgs.size() == 1) {
                    // Select first and only organization we find
                    selectOrganization(orgs.get(0));
                } else {
                    // prompt user for organization selection
                    AppUtils.sortOrganizationRealms(orgs);
                    MaterialDialog.Builder builder
                            = DialogFactory.createOrganizationRealmDialog(this, orgs, new BiometricDialogs() {
                                @Override
                                public void onOrganizationSelected(Object orgObj) {
                                    OrganizationRealm org = (OrganizationRealm) orgObj;
                                    selectOrganization(org);
                                    // Dialogs are dismissed on the main thread after
                                    // selectOrganization returns.
                                    AppUtils.runOnMain(new AppUtils.UiTask() {
                                        @Override
                                        public void run() {
                                            if (dialogManager != null) {
                                                dialogManager.dismissAll();
                                            }
                                        }
                                    });
                                }
                            });
                    dialogManager.showDialog(builder);
                }
            } else {
                showNoOrganizationsError();
            }
        }
    }

    /**
     * Handles the app state waiting for upload. NEEDS_UPLOAD starts an upload and COMPLETED
     * deletes the encounter; both return here and leave further progress to the upload and cleanup
     * event handlers. Any other status, or no such state, goes on to continueLaunch.
     */
    private void processAppStateStatus() {
        ApplicationStateRealm appState = ApplicationStateManager.getEpicHelper().getPendingUploadState();
        if (appState != null) {
            AppConstants.WorkflowStatus status = appState.getEncounterStatus();
            if (status == AppConstants.WorkflowStatus.STATUS_NEEDS_UPLOAD) {
                Logger.debug("Epic launch activity ... processing uploads");
                WebSessionManager.getInstance().uploadEncounter(this, appState.realmGet$activeEncounter());
                return;
            }

            if (status == AppConstants.WorkflowStatus.STATUS_COMPLETED) {
                Logger.debug("Epic launch activity ... processing cleanup");
                WebSessionManager.getInstance().deleteEncounter(appState.realmGet$activeEncounter());
                return;
            }

            // Should not be reached in a normal case
            Logger.debug("Epic launch activity ... continuing launch (erroneous app state?)");
            continueLaunch();
        } else {
            // We are free to continue normal business
            Logger.debug("Epic launch activity ... continuing launch (normal)");
            continueLaunch();
        }
    }

    /**
     * Entry point of the workflow, entered again from the cleanup and upload handlers. The app
     * state is found by encounterUuid. A not-started state pings the server, and one matching the
     * launch parameters is launched again. For a different launch, an encounter with content
     * prompts an upload choice, and one without content is deleted. With no such state, pending
     * uploads are handled first.
     */
    private void processWorkflow() {
        Logger.debug("Epic launch activity ... processing workflow logic");
        if (patientMissing) {
            showPatientNotFound();
            return;
        }

        ApplicationStateRealm appState = ApplicationStateManager.getEpicHelper().getAppStateByEncounter(encounterUuid);
        if (appState != null) {
            // The status is compared as text because the stored field holds the enum's string
            // form.
            if (AppConstants.WorkflowStatus.STATUS_NOT_STARTED.toString().equals(appState.realmGet$encounterStatus())) {
                WebSessionManager.getInstance().pingServer();
            } else {
                if(ApplicationStateManager.getEpicHelper().matchesCurrentEncounter(launchInfo)) {
                    // We can launch the current app state immediately as they match
                    launchEncounter(appState);
                } else {
                    // Check if the current encounter has content to process
                    String encounter = appState.realmGet$activeEncounter();
                    if (EmptyCheck.isNotEmptyString(encounter)) {
                        EncounterRealm encounterRealm = RealmUtils.findByPrimaryKeyInNewRealm(EncounterRealm.class, encounter);
                        if (encounterRealm != null && encounterRealm.hasContent()) {
                            // We have content ready to upload now
                            DialogFactory.createDialogWithExtra(this,
                                            R.string.complete_upload,
                                            R.string.upload_content_confirmation,
                                            R.string.upload, R.string.ignore, new BiometricCallback() {
                                        @Override
                                        public void onPositive() {
                                            ApplicationStateManager.getEpicHelper().markNeedsUpload(appState);
                                            encounterUuid = null;
                                            continueLaunch();
                                        }

                                        @Override
                                        public void onNegative() {
                                            ApplicationStateManager.getEpicHelper().markOnHold(appState);
                                            encounterUuid = null;
                                            processAppStateStatus();
                                        }
                                    })
                                    .cancelable(false)
                                    .show();

                            // Do not continue until the above dialog ends
                            return;
                        }
                    }
                    // encounterUuid is cleared before the delete, so when the workflow runs again
                    // it no longer finds this state.
                    encounterUuid = null;
                    WebSessionManager.getInstance().deleteEncounter(appState.realmGet$activeEncounter());
                }
            }
        } else {
            processAppStateStatus();
        }
    }

    private void showTimeSyncError() {
        // The loading dialog would hold this one back in the queue, so it goes first, as for a
        // missing patient.
        dialogManager.dismissAll();
        // Alert the user to the problem
        MaterialDialog.Builder builder = DialogFactory
            .createOkDialog(this, R.string.error, R.string.error_msg_vna_connect_time_sync);
        builder.cancelable(false);
        // OK is the only way out of this non-cancelable dialog, and it ends the launch through
        // failLaunch.
        builder.onPositive(new SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog which, DialogAction result) {
                failLaunch();
            }
        });
        dialogManager.showDialog(builder);
    }

    @Override
    protected boolean isLaunchActivity() {
        return true;
    }

    @Override
    protected void checkLaunchState() {
        // Null or complete params run the workflow. Incomplete params keep the return URL in
        // pendingReturnUrl, drop the launch info and show an error. On dismissal the URL is
        // reopened if present, the router is shown and the helper is reset.
        if (launchInfo == null || EpicLaunchParams.isComplete(launchInfo)) {
            // No launch info, or a complete launch info object
            processWorkflow();
        } else {
            // Store the url here, and clear the launch info
            pendingReturnUrl = launchInfo.epicReturnUrl;
            launchInfo = null;
            Logger.error(
                "Epic launch activity ... No app state, most likely due to an error");
            MaterialDialog.Builder errorBuilder = DialogFactory.createOkDialog(this,
                            R.string.configuration_error, R.string.missing_parameters_error);
            errorBuilder.cancelable(false);
            errorBuilder.onPositive(new SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog which, DialogAction result) {
                    EpicLauncher epicHelper = ApplicationStateManager.getEpicHelper();
                    if (!TextUtils.isEmpty(pendingReturnUrl)) {
                        epicHelper.openUrlDelayed(EpicLaunchActivity.this, pendingReturnUrl);
                    }
                    AppUtils.navigateToRouter(EpicLaunchActivity.this);
                    epicHelper.reset();
                }
            });

            // Present the dialog
            dialogManager.showDialog(errorBuilder);
        }
    }

    /**
     * requestWindowFeature must come before setContentView, so the no-title and fullscreen
     * settings are applied before the binding's root is set.
     */
    @Override
    protected void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        binding = EpicLaunchActivityBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);

        // The background is loaded at the real screen size and center-cropped, so it fills the
        // fullscreen window.
        Point size = UiUtils.getRealScreenSize(this);

        com.bumptech.glide.Glide
                .with(this)
                .asBitmap()
                .load(R.drawable.fftm_bg).apply(new RequestOptions().centerCrop())
                .into(new CustomTarget(size.x, size.y) {
            @Override
            public void onLoadCleared(Drawable errorDrawable) {

            }

            public void applyBackground(final Bitmap resource,
                                        Transition transition) {
                BitmapDrawable background = new BitmapDrawable(getResources(), resource);
                // Set actual background here
                if (getContentRoot() != null) {
                    getContentRoot().setBackground(background);
                }
            }

            @Override
            public void onResourceReady(Object resource, Transition transition) {
                applyBackground((Bitmap) resource, transition);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("Epic launch activity ... created");
        // Load the launch info from the intent
        launchInfo = EpicLaunchParams.fromIntent(getIntent());
        setIntent(null);
    }

    @Override
    protected void onDestroy() {
        Logger.debug("Epic launch activity ... destroyed");
        if (downloadTimeoutHandler != null) {
            AppUtils.cancelCallbacks(downloadTimeoutHandler);
            downloadTimeoutHandler = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.debug("Epic launch activity ... new intent");
        super.onNewIntent(intent);
        // Get launch info and defer it to the resume state
        launchInfo = EpicLaunchParams.fromIntent(intent);
    }

    @Override
    protected void onPause() {
        Logger.debug("Epic launch activity ... pausing");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Determine if this process has server content updates pending
        hadPendingDownloads = WebSessionManager.getInstance().getPendingCount() > 0;
        Logger.debug("Epic launch activity ... resuming");
        if (!SecureStorage.isServerConfigured(this)) {
            showServerConfiguration(false);
        } else {
            // Configured, we can proceed
            checkLaunchState();
        }
    }
}
