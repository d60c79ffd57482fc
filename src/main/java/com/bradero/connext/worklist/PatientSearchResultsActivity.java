/*
 * Shows patient search results as a list with a worklist-encounter section and a patient section,
 * driven by the shared SearchState and SessionHolder singletons. handleNewIntent copies worklist
 * entries out of SearchState, and onStart builds a new adapter, fills the encounter section and
 * then either starts a server patient search or leaves the patient section empty. Results and
 * follow-ups arrive as EventBus events on the main thread. A search response fills the patient
 * section. A created worklist entry becomes the selection, and a matching download-complete event
 * opens EncounterActivity and closes this screen.
 */
package com.bradero.connext.worklist;

import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.ui.BaseActivity;
import app.ui.binding.PatientSearchResultsBinding;
import com.bradero.connext.app.MainActivity;
import com.bradero.connext.app.model.PatientWorklistEntry;
import com.bradero.connext.app.model.SearchPatientParams;
import com.bradero.connext.app.model.event.FFTMEncounterActionEvent;
import com.bradero.connext.app.model.event.FFTMEncounterDownloadCompleteEvent;
import com.bradero.connext.app.model.event.FFTMPatientSearchEvent;
import com.bradero.connext.app.model.event.FFTMWorklistEntryAddedEvent;
import com.bradero.connext.app.model.web.PatientSearchResponse;
import com.bradero.connext.encounter.EncounterActivity;
import com.bradero.connext.web.WebSessionManager;
import com.fujifilmusa.medical.connext.R;
import app.config.AppConstants;
import app.session.EncounterLauncher;
import logging.Logger;
import app.overlay.BarcodeScanButtonView;
import app.overlay.NotificationOverlayView;
import app.search.SearchState;
import app.search.SessionHolder;
import app.listener.BarcodeScanListener;
import app.callback.ProgressView;
import app.auth.AppUtils;
import app.auth.EmptyCheck;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PatientSearchResultsActivity extends BaseActivity implements ProgressView, BarcodeScanListener {
    private PatientSearchResultsBinding binding;
    /**
     * Raw list holding PatientWorklistEntry items copied from SearchState; updateWorklistResults
     * sorts it in place.
     */
    private List worklistEntries = new ArrayList();
    /**
     * Null until onStart runs; of the event handlers, only the download-complete one checks for
     * null before using it.
     */
    WorklistSectionController searchAdapter = null;
    EncounterLauncher encounterLauncher = new EncounterLauncher();

    public PatientSearchResultsActivity() {
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onMessageEvent(FFTMEncounterDownloadCompleteEvent event) {
        // Only a download whose worklistEntryUuid equals the adapter's selected entry uuid
        // launches an encounter; any other download is logged and ignored.
        if (this.searchAdapter != null) {
            String selectedUuid = this.searchAdapter.getSelectedEntryUuid();
            if (EmptyCheck.isNotEmptyString(selectedUuid) && selectedUuid.equals(event.worklistEntryUuid)) {
                this.launchEncounter(selectedUuid);
            } else {
                Logger.warn("Unexpected encounter was loaded");
            }
        }

    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onMessageEvent(FFTMEncounterActionEvent event) {
        // Events without an encounter uuid, or received while the activity is not active, are
        // dropped; upload and delete both close this screen, while launch hands off to
        // EncounterLauncher.
        if (this.isActive() && !TextUtils.isEmpty(event.encounterUuid)) {
            if (event.actionType == FFTMEncounterActionEvent.EncounterActionType.ACTION_UPLOAD) {
                this.finish();
            } else if (event.actionType == FFTMEncounterActionEvent.EncounterActionType.ACTION_DELETE) {
                this.finish();
            } else if (event.actionType == FFTMEncounterActionEvent.EncounterActionType.ACTION_LAUNCH) {
                this.encounterLauncher.launchEncounter(this, event.encounterUuid);
            }
        }

    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onMessageEvent(PatientSearchResponse searchResponse) {
        // A null or failed response still updates the section, using a newly built empty response,
        // so failures follow the same path as an empty result.
        if (searchResponse != null && searchResponse.isSuccessful) {
            Logger.info("Received patient search response, updating search results");
            this.searchAdapter.updatePatientSection(searchResponse);
        } else {
            PatientSearchResponse emptyResponse = new PatientSearchResponse();
            this.searchAdapter.updatePatientSection(emptyResponse);
        }

    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onMessageEvent(FFTMWorklistEntryAddedEvent event) {
        if (event != null && this.isActive()) {
            // Progress is dismissed before the outcome is checked, so the overlay is removed on
            // success and failure alike.
            this.dismissProgress(PatientSearchResultsActivity.class);
            if (event.isSuccessful) {
                Logger.info("Created worklist entry successfully");
                if (event.getEntry() == null) {
                    Logger.error("Invalid worklist entry returned from create worklist call");
                    final PatientSearchResultsActivity activity = this;
                    // Success without an entry is treated as a failure, but its message is shown
                    // 500 ms later through AppUtils.postDelayed instead of immediately.
                    AppUtils.postDelayed(500, () -> {
                        activity.showCreateEntryError();
                    });
                    return;
                }

                // The selected entry's uuid is what the download-complete handler later compares
                // against before launching the encounter.
                this.searchAdapter.selectEntry(event.getEntry());
                this.showProgress(R.string.loading_selected_patient);
            } else {
                Logger.error("Worklist entry creation failed, response was not successful");
                this.showMessage(this.getResources().getString(R.string.worklist_entry_creation_failed));
            }
        }

    }

    private void showCreateEntryError() {
        this.showMessage(this.getResources().getString(R.string.worklist_entry_creation_failed));
    }

    /**
     * Unwraps the object returned by WorklistEntryComparator.compare into the int that List.sort
     * expects.
     */
    private static int compareWorklistEntries(WorklistEntryComparator comparator, PatientWorklistEntry lhs, PatientWorklistEntry rhs) {
        return comparator.compare(lhs, rhs).result();
    }

    private void launchEncounter(String encounterUuid) {
        Logger.debug("Launching encounter from patient search");
        // The completion event is posted before EncounterActivity starts; the uuid travels under
        // the "fftm_intent_extra_encounter_uuid" extra, and finish() keeps this screen out of the
        // back stack.
        EventBus.getDefault().post(new FFTMPatientSearchEvent(this, FFTMPatientSearchEvent.PatientSearchEventType.PATIENT_SEARCH_COMPLETED));
        Intent encounterIntent = new Intent(this, EncounterActivity.class);
        encounterIntent.putExtra("fftm_intent_extra_encounter_uuid", encounterUuid);
        this.startActivity(encounterIntent);
        this.finish();
    }

    private void updateWorklistResults() {
        Logger.info("UPDATE WORKLIST for results");
        // A null or empty list clears the encounter section by passing null; otherwise the entries
        // are sorted in place before the adapter receives them.
        if (this.worklistEntries != null && this.worklistEntries.size() != 0) {
            WorklistEntryComparator worklistEntryComparator = new WorklistEntryComparator();
            this.worklistEntries.sort((Comparator<PatientWorklistEntry>) (e1, e2) -> {
                return compareWorklistEntries(worklistEntryComparator, e1, e2);
            });
            Logger.info("Updating encounters for patient search ...");
            this.searchAdapter.updateEncounters(this.worklistEntries);
            this.binding.searchRecyclerView.invalidate();
        } else {
            Logger.info("No worklist entries");
            this.searchAdapter.updateEncounters((List) null);
        }
    }

    @Override
    protected void handleNewIntent(Intent intent) {
        // The list is cleared only when SearchState holds a non-null result list, so a missing
        // result list leaves the earlier entries untouched.
        SearchState state = SearchState.getInstance();
        if (state.hasWorklistEntries()) {
            ArrayList results = state.getWorklistEntries();
            if (results != null) {
                this.worklistEntries.clear();
                for (Parcelable p : (ArrayList<Parcelable>) results) {
                    // Assumes every Parcelable in the state is a PatientWorklistEntry; any other
                    // type would throw ClassCastException.
                    PatientWorklistEntry entry = (PatientWorklistEntry) p;
                    this.worklistEntries.add(entry);
                }
            }
        }

    }

    @Override
    public void showProgress(int progressMessageResourceId) {
        // Progress is keyed to this class, matching the
        // dismissProgress(PatientSearchResultsActivity.class) call in the entry-added handler.
        boolean result = this.showProgressFor(PatientSearchResultsActivity.class, progressMessageResourceId);
        if (!result) {
            Logger.error("Progress message was not successfully displayed");
        }

    }

    @Override
    protected void onDataReady() {
    }

    @Override
    protected void setupLayout() {
        this.binding = PatientSearchResultsBinding.inflate(this.getLayoutInflater());
        View view = this.binding.getRoot();
        this.setContentView(view);
        this.setupToolbar();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        this.binding.searchRecyclerView.setLayoutManager(layoutManager);
        // The divider takes the layout manager's orientation, which is vertical for the default
        // LinearLayoutManager built above.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this.binding.searchRecyclerView.getContext(), layoutManager.getOrientation());
        this.binding.searchRecyclerView.addItemDecoration(dividerItemDecoration);
    }

    @Override
    public void handleAction(AppConstants.EncounterAction action) {
        // Only the barcode-scan action is handled: MainActivity is opened with the scanner-launch
        // flag, RESULT_OK (-1) is set on the parent if there is one or on this activity otherwise,
        // and this screen finishes.
        if (action == AppConstants.EncounterAction.ACTION_LAUNCH_BARCODE_SCAN) {
            Intent encounterIntent = new Intent(this, MainActivity.class);
            encounterIntent.putExtra("fftm_intent_barcode_scanner_should_launch", true);
            this.startActivity(encounterIntent);
            if (this.getParent() == null) {
                this.setResult(-1);
            } else {
                this.getParent().setResult(-1);
            }

            this.finish();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as back; true is returned for every item, so all selections
        // count as handled.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter is rebuilt and SessionHolder cleared on every start; the encounter section
        // must exist before updateWorklistResults fills it, and the empty patient section is added
        // afterward.
        this.searchAdapter = new WorklistSectionController(this);
        this.searchAdapter.addEncounterSection(this);
        this.binding.searchRecyclerView.setAdapter(this.searchAdapter);
        SessionHolder.getInstance().clear();
        this.updateWorklistResults();
        this.searchAdapter.addEmptyPatientSection(this);
        boolean foundEntries = this.worklistEntries != null && this.worklistEntries.size() > 0;
        boolean requested = SearchState.getInstance().isSearchRequested();
        // A search runs only on a new server version where patient search is allowed, and is
        // skipped when a search was requested and worklist entries were found; every skipped case
        // sets the patient section from a null response.
        if (AppUtils.isNewServerVersion() && SessionHolder.getInstance().isPatientSearchAllowed(false)) {
            if (foundEntries && requested) {
                Logger.info("Skipping patient search, we had visit info and found worklist entries");
                this.searchAdapter.updatePatientSection((PatientSearchResponse) null);
            } else {
                String organizationName = SessionHolder.getInstance().getOrgName();
                if (SearchState.getInstance().hasFilterText()) {
                    // With filter text, a smart search is sent with "100" and "0" as string
                    // arguments; otherwise a field search uses MRN, names and birth date, and its
                    // reply comes back as a PatientSearchResponse event.
                    WebSessionManager.getInstance().patientSmartSearch(organizationName, "100", "0", SearchState.getInstance().getFilterText());
                } else {
                    SearchPatientParams searchParams = SearchState.getInstance().getSearchParams();
                    WebSessionManager.getInstance().searchPatients(searchParams.mrn, searchParams.lastName, searchParams.firstName, searchParams.birthDate, (String) null, organizationName);
                }
            }
        } else {
            this.searchAdapter.updatePatientSection((PatientSearchResponse) null);
        }

    }

    public void setupToolbar() {
        this.binding.toolbar.setTitleTextColor(AppUtils.getColor(R.color.fftmWhite));
        this.setSupportActionBar(this.binding.toolbar);
        ActionBar actionbar = this.getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setDisplayShowCustomEnabled(true);
            actionbar.setDisplayShowTitleEnabled(false);
            String toolbarTitle = this.getResources().getString(R.string.search_results);
            String filterText = SearchState.getInstance().getFilterText();
            if (EmptyCheck.isNotEmptyString(filterText)) {
                // For example, filter text smith turns the title into "<search_results string> for
                // 'smith'".
                toolbarTitle = toolbarTitle + " for '" + filterText + "'";
            }

            // Because the built-in title is disabled, this custom view carries the title; this
            // activity is its BarcodeScanListener, so scan taps reach handleAction.
            BarcodeScanButtonView customView = new BarcodeScanButtonView(this, toolbarTitle, this);
            if (AppUtils.isNewServerVersion()) {
                customView.showScanButton();
            }

            actionbar.setCustomView(customView);
        }

    }

    public void showMessage(String errorMessage) {
        NotificationOverlayView.showMessage(this, errorMessage);
    }
}
