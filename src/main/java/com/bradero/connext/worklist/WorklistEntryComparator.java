/*
 * Orders worklist entries so that entries not yet completed come first, then by the user's primary
 * sort key, then by the secondary key. The two keys are read from the current user's settings when
 * the comparator is built. If there are no settings, the keys fall back to patient name, then
 * scheduled time. Text fields are compared with a locale-aware Collator, with missing values
 * first. compare only builds a Guava ComparisonChain, so the caller must call result() on it to
 * get the int.
 */
package com.bradero.connext.worklist;

import com.bradero.connext.app.model.PatientWorklistEntry;
import com.bradero.connext.app.model.realm.UserSettingsRealm;

import java.text.Collator;
import java.util.Arrays;

import app.auth.AppUtils;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;

import logging.Logger;

class WorklistEntryComparator {
    private String primarySortKey;
    private String secondarySortKey;

    /**
     * Settings are read once here, so a comparator built earlier does not see later changes to the
     * user's sort choices.
     */
    WorklistEntryComparator() {
        UserSettingsRealm settings = AppUtils.getCurrentUserSettings();
        if (settings == null) {
            Logger.warn("No user settings, applying defaults");
            primarySortKey = "worklist_sort_option_patient_name";
            secondarySortKey = "worklist_sort_option_scheduled_time";
            return;
        }

        this.primarySortKey = settings.realmGet$worklistSortByPrimary();
        this.secondarySortKey = settings.realmGet$worklistSortBySecondary();
    }

    private ComparisonChain compareBySortOption(ComparisonChain cmp, String key, PatientWorklistEntry lhs, PatientWorklistEntry rhs) {
        // A key that is not among the app's known sort keys leaves the chain untouched, so that
        // sort level has no effect on the order instead of causing an error.
        if (Arrays.stream(AppUtils.getWorklistSortKeys()).noneMatch(s -> matchesSortKey(key, s))) {
            Logger.warn("No matches for sort option key, software update needed");
            return cmp;
        }

        if ("worklist_sort_option_patient_name".equalsIgnoreCase(key)) {
            // Collator.getInstance uses the default locale, so names are ordered by that
            // language's rules rather than by raw char codes, and a null name sorts before any
            // name.
            return cmp.compare(lhs.getPatientName(), rhs.getPatientName(), Ordering.from(Collator.getInstance()).nullsFirst());
        }

        if ("worklist_sort_option_attending_physician".equalsIgnoreCase(key)) {
            return cmp.compare(lhs.attendingPhysician, rhs.attendingPhysician, Ordering.from(Collator.getInstance()).nullsFirst());
        }

        if ("worklist_sort_option_mrn".equalsIgnoreCase(key)) {
            return cmp.compare(lhs.patient.mrn, rhs.patient.mrn, Ordering.from(Collator.getInstance()).nullsFirst());
        }

        if ("worklist_sort_option_visit_id".equalsIgnoreCase(key)) {
            return cmp.compare(lhs.encounterNumber, rhs.encounterNumber, Ordering.from(Collator.getInstance()).nullsFirst());
        }

        if ("worklist_sort_option_scheduled_time".equalsIgnoreCase(key)) {
            // Scheduled times compare as times: earlier first, a missing time first.
            return cmp.compare(lhs.workDateTime, rhs.workDateTime, Ordering.natural().nullsFirst());
        }

        // A key that is known to the app but has no branch above also leaves the order unchanged.
        Logger.warn("No matches for sort option key, software update needed");
        return cmp;
    }

    /**
     * The configured key is compared against each candidate from the known-key list, ignoring
     * case.
     */
    private static boolean matchesSortKey(String sortKey, String key) {
        return key.equalsIgnoreCase(sortKey);
    }

    ComparisonChain compare(PatientWorklistEntry patientWorklistEntry, PatientWorklistEntry patientWorklistEntry1) {
        ComparisonChain cmp = ComparisonChain.start();
        // If either entry is null, the chain is returned unstarted, so result() gives 0 and the
        // pair counts as equal.
        if (patientWorklistEntry == null || patientWorklistEntry1 == null)
            return cmp;
        // false sorts before true: an incomplete entry precedes a completed one whatever the sort
        // keys say, and the key levels only break ties.
        cmp = cmp.compareFalseFirst(patientWorklistEntry.isCompleted(), patientWorklistEntry1.isCompleted());
        cmp = compareBySortOption(cmp, primarySortKey, patientWorklistEntry, patientWorklistEntry1);
        // Running the same key twice would add nothing, so the second level is used only when it
        // differs from the first.
        if (!primarySortKey.equalsIgnoreCase(secondarySortKey)) {
            cmp = compareBySortOption(cmp, secondarySortKey, patientWorklistEntry, patientWorklistEntry1);
        }
        return cmp;
    }
}
