/*
 * Acts as the recycler adapter for a screen with two named sections, patient search results under
 * "patient_section" and worklist encounters under "encounter_section". Both are built with
 * presenters that share the view's progress state. Sections go through the inner registry, which
 * records whether each one is visible and adds or removes it from the adapter. Each update feeds
 * new data into its section and then calls notifyDataSetChanged. A null search response hides the
 * patient section, and the next non-null one shows it again. The controller also remembers the
 * uuid of the selected entry when it starts that entry's encounter.
 */
package com.bradero.connext.worklist;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import app.search.AdapterListenerHolder;
import app.search.ResultListCallback;
import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import com.bradero.connext.app.model.PatientWorklistEntry;
import com.bradero.connext.app.model.web.PatientSearchResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ui.BaseActivity;

import app.callback.ProgressView;

import logging.Logger;

class WorklistSectionController extends SectionedRecyclerViewAdapter {

    private WorklistDataSource encounterPresenter;
    private AdapterListenerHolder patientPresenter;

    private SectionRegistry sections = new SectionRegistry();

    /**
     * Stays null until an entry is selected or the uuid is set directly.
     */
    private String selectedEntryUuid = null;

    WorklistSectionController(ProgressView viewState) {
        super();
        this.encounterPresenter = new WorklistDataSource(this, viewState);
        this.patientPresenter = new AdapterListenerHolder(this, viewState);
    }

    /**
     * Registering shows the section at once, so with a null response the patient section appears
     * empty until a response arrives.
     */
    private void addPatientSection(BaseActivity activity, PatientSearchResponse patientSearchResponse) {
        PatientSearchAdapter adapter = new PatientSearchAdapter(activity, this, patientPresenter);
        sections.registerSection("patient_section", adapter);
        if (patientSearchResponse != null) {
            updatePatientSection(patientSearchResponse);
        }
    }

    void addEncounterSection(BaseActivity activity) {
        WorklistEncounterSection adapter = new WorklistEncounterSection(activity, this, this.encounterPresenter);
        sections.registerSection("encounter_section", adapter);
    }

    void addEmptyPatientSection(BaseActivity activity) {
        addPatientSection(activity, null);
    }

    String getSelectedEntryUuid() {
        return selectedEntryUuid;
    }

    void selectEntry(PatientWorklistEntry selectedEntry) {
        setSelectedEntryUuid(selectedEntry.worklistEntryUuid);
        // Java evaluates arguments first, so the active encounter is saved before launchEncounter
        // runs.
        EncounterLauncher.launchEncounter(selectedEntry.worklistEntryUuid, EncounterLauncher.saveActiveEncounter(selectedEntry));
    }

    void setSelectedEntryUuid(String entryUuid) {
        this.selectedEntryUuid = entryUuid;
    }

    void updateEncounters(List<PatientWorklistEntry> entries) {
        // Expects addEncounterSection to have run, so that the key holds a WorklistEncounterSection.
        WorklistEncounterSection adapter = (WorklistEncounterSection) getSection("encounter_section");
        adapter.accept(entries);
        notifyDataSetChanged();
    }

    void updatePatientSection(PatientSearchResponse patientSearchResponse) {
        // Reads the registry's map directly and expects addPatientSection to have run first, so
        // that the key holds a PatientSearchAdapter.
        ResultListCallback adapter = (PatientSearchAdapter) sections.sectionViews.get("patient_section");
        if (patientSearchResponse == null) {
            Logger.info("Invalid Patient search response, attempting to remove patient section");
            // The view is refreshed only when the section was actually visible, so repeated null
            // responses cause no redraws.
            if (sections.isSectionVisible("patient_section")) {
                sections.hideSection("patient_section");
                notifyDataSetChanged();
            }
            return;
        }

        if (!sections.isSectionVisible("patient_section")) {
            sections.showSection("patient_section");
        }

        // Each new patient list is handed to the section before the whole view is refreshed.
        adapter.accept(patientSearchResponse.patients);
        notifyDataSetChanged();
    }

    // Keeps the registered sections and whether each one is currently shown in the view.
    class SectionRegistry {
        /**
         * Maps each section key to a Boolean; a key with no entry counts as hidden.
         */
        private Map visibleSections = new HashMap();
        private Map sectionViews = new HashMap();

        /**
         * Registration always marks the section visible and adds it to the adapter unless it is
         * already shown.
         */
        void registerSection(String sectionKey, Section view) {
            sectionViews.put(sectionKey, view);
            showSection(sectionKey);
        }

        boolean containsSection(String sectionKey) {
            return sectionViews.containsKey(sectionKey);
        }

        boolean isSectionVisible(String section) {
            if (visibleSections.containsKey(section)) {
                return (Boolean)visibleSections.get(section);
            }
            return false;
        }

        /**
         * removeSection and addSection belong to the enclosing adapter. These methods change only
         * the section list and leave the view refresh to the caller.
         */
        void hideSection(String sectionKey) {
            if (containsSection(sectionKey) && isSectionVisible(sectionKey)) {
                Logger.info("Removing section %s from the view", sectionKey);
                removeSection(sectionKey);
                visibleSections.put(sectionKey, false);
            }
        }

        void showSection(String sectionKey) {
            Section view = (Section) sectionViews.get(sectionKey);
            if (view != null && !isSectionVisible(sectionKey)) {
                Logger.info("Adding section %s to the view", sectionKey);
                addSection(sectionKey, view);
            }
            // The key is marked visible even when no section is registered for it.
            visibleSections.put(sectionKey, true);
        }
    }
}
