/*
 * Backs the worklist section by placing locally saved encounters and server worklist entries in
 * one position space, binding rows for both and deciding what a row tap does. Positions below the
 * number of saved encounters map to savedEncounters, and later positions map to worklistEntries.
 * Each of those entries may be paired with a stored encounter in realmEncounters by worklist entry
 * uuid. updateEntries refreshes these lists from WorklistCache, drops entries already present as
 * saved encounters and tells the adapter to redraw. handleEncounterClick either posts an encounter
 * action event on the EventBus or marks the row selected and launches the encounter, returning the
 * uuid it acted on.
 */
package com.bradero.connext.worklist;
import org.greenrobot.eventbus.EventBus;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bradero.connext.app.model.PatientWorklistEntry;
import com.bradero.connext.app.model.event.FFTMEncounterActionEvent;
import com.bradero.connext.app.model.realm.ApplicationStateRealm;
import com.bradero.connext.app.model.realm.EncounterRealm;
import com.fujifilmusa.medical.connext.R;

import app.session.ApplicationStateManager;

import app.config.AppConstants;

import app.util.DateUtils;
import app.util.RealmUtils;
import app.util.StringUtils;

import app.auth.AppUtils;
import app.auth.EmptyCheck;

import io.realm.Realm;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.callback.ProgressView;
import app.db.RealmOperation;

import timber.log.Timber;

public class WorklistDataSource {

    /**
     * Adapter notified after list changes and after a click changes the selected row.
     */
    private RecyclerView.Adapter adapter;
    /**
     * Progress view held weakly so a closed screen is not kept alive; it may read as null.
     */
    private WeakReference<ProgressView> listenerRef;
    /**
     * Server worklist entries not already present as saved encounters; they follow the saved
     * encounters in row order.
     */
    private List<PatientWorklistEntry> worklistEntries = new ArrayList<>();
    /**
     * Encounters from WorklistCache.getFilteredEncounters, shown first; replaced only by a
     * user-initiated update.
     */
    private List<EncounterRealm> savedEncounters = new ArrayList<>();
    /**
     * Stored encounters returned by WorklistCache.refreshEncounters, searched by
     * findRealmEncounter to pair an entry with its encounter.
     */
    private List<EncounterRealm> realmEncounters = new ArrayList<>();
    /**
     * Uuid of the last row that went through the launch path of handleEncounterClick; null until
     * then.
     */
    private String selectedEntryUuid = null;


    WorklistDataSource(RecyclerView.Adapter adapter, ProgressView listener) {
        this.adapter = adapter;
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * Linear search by worklist entry uuid; returns the first match, or null for an empty uuid or
     * when nothing matches.
     */
    private EncounterRealm findRealmEncounter(String workListUuid) {
        if(realmEncounters != null && !TextUtils.isEmpty(workListUuid)) {
            for(EncounterRealm encounter : realmEncounters) {
                if(EmptyCheck.isNotEmptyString(encounter.realmGet$worklistEntryUuid()) && encounter.realmGet$worklistEntryUuid().equals(workListUuid))
                    return encounter;
            }
        }

        return null;
    }

    public void clearEntries() {
        worklistEntries.clear();
    }

    /**
     * With 2 saved encounters and 3 entries, position 1 returns savedEncounters[1], and position 3
     * maps to entry 1 and returns the stored encounter with that entry's uuid, or null if there is
     * none.
     */
    EncounterRealm getEncounterAt(int position) {
        int numberSaved = savedEncounters != null ? savedEncounters.size() : 0;
        if(numberSaved > 0 && position < numberSaved)
            return savedEncounters.get(position);

        int realmPosition = position - numberSaved;
        if(realmPosition < 0 || realmPosition >= worklistEntries.size())
            return null;

        PatientWorklistEntry worklistEntry = worklistEntries.get(realmPosition);
        if(worklistEntry != null) {
            return findRealmEncounter(worklistEntry.worklistEntryUuid);
        }

        return null;
    }

    /**
     * Total rows is saved encounters plus remaining worklist entries, e.g. 2 + 3 = 5;
     * getEncounterAt and getEntryAt use this same position range.
     */
    public int getItemCount() {
        int savedEntriesSize = this.savedEncounters != null ? this.savedEncounters.size() : 0;
        return savedEntriesSize + this.worklistEntries.size();
    }

    String getSelectedEntryUuid() {
        return this.selectedEntryUuid;
    }

    /**
     * Saved-encounter rows have no worklist entry, so positions in that range return null; with 2
     * saved encounters and 3 entries, position 4 returns worklistEntries[2] and position 5 is out
     * of range.
     */
    PatientWorklistEntry getEntryAt(int position) {
        if(position < this.savedEncounters.size())
            return null;

        int listPosition = position - this.savedEncounters.size();
        if(listPosition < 0 || listPosition >= this.worklistEntries.size())
            return null;

        return this.worklistEntries.get(listPosition);
    }

    /**
     * The order of checks decides the action: an upload retry or a delete event for an encounter
     * whose state calls for it, then a launch event for any other existing state, and only when
     * there is no state the local select-and-launch path.
     */
    String handleEncounterClick(EncounterRealm encounter, PatientWorklistEntry worklistEntry, int old_pos, int selected_pos) {
        // Determine state of the encounter
        ApplicationStateRealm appState = null;
        if(encounter != null)
            appState = ApplicationStateRealm.getApplicationStateForEncounter(encounter.realmGet$worklistEntryUuid());
        else if(worklistEntry != null)
            appState = ApplicationStateRealm.getApplicationStateForEncounter(worklistEntry.worklistEntryUuid);

        // Make sure we have an appstate if we have an encounter
        if(appState == null && encounter != null) {
            // A one-element array lets the anonymous transaction callback hand its result back,
            // since captured locals must be effectively final.
            final ApplicationStateRealm[] retState = new ApplicationStateRealm[1];
            retState[0] = null;
            String encounterUuid = encounter.realmGet$worklistEntryUuid();
            if(EmptyCheck.isNotEmptyString(encounterUuid)) {
                try (Realm realm = Realm.getDefaultInstance()) {
                    // Create application state if needed
                    final ApplicationStateRealm newAppState = ApplicationStateManager.getInstance().createAppState(realm, null);

                    // Save app state
                    RealmUtils.executeTransactionWithRealm(realm, new RealmOperation() {
                        @Override
                        public void doOpWithRealm(Realm r) {
                            if (newAppState != null) {
                                newAppState.realmSet$activeEncounter(encounterUuid);
                                newAppState.setEncounterStatus(AppConstants.WorkflowStatus.STATUS_ACTIVE);
                                // copyFromRealm gives an unmanaged copy, so the state stays usable
                                // after the try-with-resources block closes the Realm.
                                retState[0] = r.copyFromRealm(newAppState);
                            }
                        }
                    });
                }
                // Stays null when createAppState returned null, which sends the click down the
                // select-and-launch path below.
                appState = retState[0];
            }
        }

        if(appState != null && encounter != null) {
            // Finished encounter handling?
            AppConstants.WorkflowStatus encounterStatus = appState.getEncounterStatus();

            // Both upload-pending states lead to the same retry event.
            if(encounterStatus == AppConstants.WorkflowStatus.STATUS_NEEDS_UPLOAD || encounterStatus == AppConstants.WorkflowStatus.STATUS_UPLOAD_FAILED) {
                Timber.e("Retrying upload for encounter");
                // Retry uploading
                FFTMEncounterActionEvent actionEvent =
                        new FFTMEncounterActionEvent(this, encounter.realmGet$worklistEntryUuid(), appState.realmGet$instanceUuid(),
                                FFTMEncounterActionEvent.EncounterActionType.ACTION_UPLOAD);
                EventBus.getDefault().post(actionEvent);
                return encounter.realmGet$worklistEntryUuid();
            } else if(encounterStatus == AppConstants.WorkflowStatus.STATUS_COMPLETED) {
                Timber.e("Status is completed for app state: returning");
                FFTMEncounterActionEvent actionEvent =
                        new FFTMEncounterActionEvent(this, encounter.realmGet$worklistEntryUuid(), appState.realmGet$instanceUuid(),
                                FFTMEncounterActionEvent.EncounterActionType.ACTION_DELETE);
                EventBus.getDefault().post(actionEvent);
                return encounter.realmGet$worklistEntryUuid();
            }
        }

        // At this point appState came from one of the lookups above, so when encounter is null the
        // worklist entry produced it and supplies the uuid.
        if(appState != null) {
            // If we have an app state, let's report it to the listener
            String appUuid = encounter == null ? worklistEntry.worklistEntryUuid : encounter.realmGet$worklistEntryUuid();
            FFTMEncounterActionEvent actionEvent =
                    new FFTMEncounterActionEvent(this, appUuid, appState.realmGet$instanceUuid(),
                            FFTMEncounterActionEvent.EncounterActionType.ACTION_LAUNCH);
            EventBus.getDefault().post(actionEvent);
            return appUuid;
        }

        // Both the previous and the newly clicked rows are rebound so their selected state and
        // background are redrawn.
        adapter.notifyItemChanged(old_pos);
        adapter.notifyItemChanged(selected_pos);
        Timber.e("Clicked on the item: %d", selected_pos);

        if(listenerRef != null && listenerRef.get() != null)
            listenerRef.get().showProgress(R.string.loading_selected_patient);

        // The clicked row's uuid becomes the stored selection, and that value is what gets
        // launched and returned below.
        if(worklistEntry != null)
            selectedEntryUuid = worklistEntry.worklistEntryUuid;
        else if(encounter != null)
            selectedEntryUuid = encounter.realmGet$worklistEntryUuid();

        // A worklist entry with no stored encounter gets one saved before launch, so
        // launchEncounter receives an encounter built from this row.
        if(encounter == null) {
            Timber.v("Encounter is missing for worklist item, creating one now");
            encounter = EncounterLauncher.saveActiveEncounter(worklistEntry);
        }

        EncounterLauncher.launchEncounter(selectedEntryUuid, encounter);
        return selectedEntryUuid;
    }

    /**
     * Needed because holders are recycled; without it a row with no patient would keep the
     * previous row's text and icons.
     */
    private static void clearPatientViews(WorklistItemViewHolder h) {
        h.patientName.setText("");
        h.dob.setText("");
        h.mrn.setText("");
        h.csn.setText("");
        h.visitReason.setText("");
        h.attendingPhysician.setText("");
        h.accessSpace.setVisibility(View.GONE);
        h.restrictedIcon.setVisibility(View.GONE);
        h.sensitiveIcon.setVisibility(View.GONE);
    }

    void bindEncounterRow(WorklistItemViewHolder h, EncounterRealm encounter, PatientWorklistEntry worklistEntry, int position, int selected_pos) {
        // Fill in the view data
        h.icon.setVisibility(View.VISIBLE);
        if (encounter != null) {

            // The icon is first made visible because a recycled holder may have hidden it. For an
            // encounter, pending content shows the warning icon, otherwise completion shows the
            // checkmark, otherwise the icon is hidden but keeps its space (INVISIBLE, not GONE).
            if(encounter.hasContent())
                h.icon.setImageResource(R.drawable.ic_warning_black);
            else if(encounter.realmGet$isCompleted())
                h.icon.setImageResource(R.drawable.ic_checkmark);
            else
                h.icon.setVisibility(View.INVISIBLE);

            // Without a patient the text views are cleared.
            if (encounter.realmGet$patient() != null) {
                h.patientName.setText(encounter.getPatientName());
                h.dob.setText(DateUtils.formatNumericDate(encounter.realmGet$patient().realmGet$birthDate()));
                h.mrn.setText(encounter.realmGet$patient().realmGet$mrn());
                // The visit line is the localized prefix followed by the encounter's csn.
                String csn = StringUtils.getString(R.string.visit_prefix_space);
                String uuid = encounter.realmGet$csn();
                csn += uuid;
                h.csn.setText(csn);
                h.visitReason.setText(encounter.realmGet$workDescription());
                h.attendingPhysician.setText(encounter.realmGet$attendingPhysician());

                h.accessSpace.setVisibility((encounter.realmGet$patient().realmGet$restricted() || encounter.realmGet$patient().realmGet$sensitive()) ? View.VISIBLE : View.GONE);
                h.restrictedIcon.setVisibility(encounter.realmGet$patient().realmGet$restricted() ? View.VISIBLE : View.GONE);
                h.sensitiveIcon.setVisibility(encounter.realmGet$patient().realmGet$sensitive() ? View.VISIBLE : View.GONE);
            } else {
                clearPatientViews(h);
            }
        } else if(worklistEntry != null) {
            if(worklistEntry.isCompleted())
                h.icon.setImageResource(R.drawable.ic_checkmark);
            else
                h.icon.setVisibility(View.INVISIBLE);

            if (worklistEntry.patient != null) {
                h.patientName.setText(worklistEntry.getPatientName());
                h.dob.setText(DateUtils.formatNumericDate(worklistEntry.patient.birthDate));
                h.mrn.setText(worklistEntry.patient.mrn);

                String csnText = null;
                // A completed entry shows the encounter number with its completion date in
                // parentheses, e.g. number 1234 gives "1234 (date)"; otherwise the visit prefix
                // comes before the number.
                if(worklistEntry.encounterCompletedDateTime != null) {
                    CharSequence encounterDate = DateUtils.formatNumericDate(worklistEntry.encounterCompletedDateTime);
                    csnText = worklistEntry.encounterNumber + " (" + encounterDate + ")";
                } else {
                    csnText = StringUtils.getString(R.string.visit_prefix_space) + worklistEntry.encounterNumber;
                }
                h.csn.setText(csnText);
                h.visitReason.setText(worklistEntry.workDescription);
                h.attendingPhysician.setText(worklistEntry.attendingPhysician);

                h.accessSpace.setVisibility((worklistEntry.patient.restricted || worklistEntry.patient.sensitive) ? View.VISIBLE : View.GONE);
                h.restrictedIcon.setVisibility(worklistEntry.patient.restricted ? View.VISIBLE : View.GONE);
                h.sensitiveIcon.setVisibility(worklistEntry.patient.sensitive ? View.VISIBLE : View.GONE);
            } else {
                clearPatientViews(h);
            }
        }

        // The row is selected only when its position equals the selection passed in by the
        // section.
        h.itemView.setSelected(selected_pos == position);
        int resourceId = position % 2 == 0 ? R.drawable.selector_row : R.drawable.selector_row_alt;
        h.itemView.setBackground(AppUtils.getResources().getDrawable(resourceId, null));
    }

    void updateEntries(List<PatientWorklistEntry> entries, boolean user_initiated) {
        // Stored encounters are refreshed on every call, including a null list, before any early
        // return.
        this.realmEncounters = WorklistCache.getInstance().refreshEncounters(entries);

        // Saved encounters are reloaded only for user-initiated updates;
        // WorklistEncounterSection.accept passes false, so that path keeps the current saved list.
        if(user_initiated)
            this.savedEncounters = WorklistCache.getInstance().getFilteredEncounters();

        // Create a set of unsaved entries
        if(entries == null) {
            // A null list keeps the current worklist entries and only redraws.
            adapter.notifyDataSetChanged();
            return;
        }

        // Copy over the entries
        this.worklistEntries = new ArrayList<>();
        // Entries go into a fresh list, so removing duplicates below does not modify the caller's
        // list.
        this.worklistEntries.addAll(entries);

        if(entries.size() == 0) {
            Timber.e("No encounters, empty list");
        } else {
            // Run through each of the entries and make sure we don't have it in saved list

            // Iterate through the list
            Iterator<PatientWorklistEntry> iter = worklistEntries.iterator();
            while (iter.hasNext()) {
                PatientWorklistEntry entry = iter.next();
                // Entries with no uuid cannot match a saved encounter and always stay.
                if(entry == null || !EmptyCheck.isNotEmptyString(entry.worklistEntryUuid))
                    continue;

                // Remove this entry if we already have a saved encounter
                boolean removeEntry = false;
                // Saved encounters with uuids A and C and entries A and B leave only B, so A
                // appears once, as a saved row.
                for(EncounterRealm encounter : savedEncounters) {
                    if(encounter == null || !EmptyCheck.isNotEmptyString(encounter.realmGet$worklistEntryUuid()))
                        continue;

                    if(entry.worklistEntryUuid.equals(encounter.realmGet$worklistEntryUuid())) {
                        removeEntry = true;
                        break;
                    }
                }

                // Removal goes through the iterator, which does not break the ongoing iteration.
                if(removeEntry)
                    iter.remove();
            }
        }

        adapter.notifyDataSetChanged();
    }
}
