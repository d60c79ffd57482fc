/*
 * Keeps one day's worklist entries for a listener and derives two views of them: the entries left
 * after the saved filter settings are applied, and the results of a text search over those. New
 * entries arrive through setEntries, which copies them, rebuilds the search index, filters, and
 * then pushes the filtered list, sorted in place, to the listener. Filter and sort requests re-run
 * those steps on the stored entries without new data. The listener is held weakly, and getView
 * returns null once it has been collected.
 */
package com.bradero.connext.worklist;

import app.auth.AppUtils;
import app.auth.EmptyCheck;
import app.auth.PatientSearch;
import app.listener.EntriesListener;
import app.search.WorklistFilterCache;

import com.bradero.connext.app.model.PatientWorklistEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import timber.log.Timber;

public class WorklistDataManager {

    /**
     * Raw WeakReference to the EntriesListener; getView casts its referent back.
     */
    private WeakReference viewRef;

    /**
     * Private copy of the last list passed to setEntriesAndNotify; null until then, which makes
     * applyFilter return false without filtering.
     */
    private List worklistEntries;
    /**
     * Output of the filter; getEntries(true) sorts this list in place, so its order changes on
     * every sorted read.
     */
    private List filteredEntries;
    /**
     * Last smart-search output, which is sent to the listener unsorted.
     */
    private List searchResults;
    private WorklistFilter entryFilter;
    /**
     * Rebuilt from each new entry list and handed to the filter dialog through getSearchIndex.
     */
    private WorklistFilterCache searchIndex = new WorklistFilterCache();

    //------------------------------------------------------------------------------
    //  Private Methods
    //------------------------------------------------------------------------------

    private static void logDebug(String fmt, Object... args) {
        String s = "";

        s += fmt;

        // With no arguments the text is logged without format args, so a lone string goes to
        // Timber as it is.
        if (args.length == 0) {
            Timber.d(s);
        }
        else  {
            Timber.d(s, args);
        }
    }

    /**
     * Replaces filteredEntries with the filter's output; when no entries were ever set it leaves
     * filteredEntries as it was.
     */
    private boolean applyFilter() {
        if (worklistEntries == null) {
            return false;
        }

        logDebug("Filtering worklist entries started: %s", System.currentTimeMillis());
        List<PatientWorklistEntry> filteredList = entryFilter.filter(worklistEntries);
        setFilteredEntries(filteredList);
        logDebug("Filtering worklist entries completed: %s", System.currentTimeMillis());

        // True only when the filter removed something: 10 entries with 7 kept gives true, 10 kept
        // gives false.
        return this.worklistEntries.size() == this.filteredEntries.size() ? false : true;
    }

    private void clearEntries() {
        if (this.worklistEntries != null) {
            this.worklistEntries.clear();
        }
    }

    /**
     * Null when no listener was given or it has been garbage-collected.
     */
    private EntriesListener getView() {
        if (viewRef != null && viewRef.get() != null) {
            return (EntriesListener) viewRef.get();
        }

        return null;
    }

    //------------------------------------------------------------------------------
    //  Notification Methods
    //------------------------------------------------------------------------------

    private void notifySearchResults(EntriesListener listener) {
        listener.onEntriesUpdated(this.searchResults);
    }

    private void notifyFilteredEntries(EntriesListener listener) {
        // Filter, sort and change notifications all send the same thing: the filtered entries,
        // sorted in place.
        listener.onEntriesUpdated(getEntries(true));
    }

    private void notifySortedEntries(EntriesListener listener) {
        listener.onEntriesUpdated(getEntries(true));
    }

    private void notifyEntriesChanged(EntriesListener listener) {
        listener.onEntriesUpdated(getEntries(true));
    }

    //------------------------------------------------------------------------------
    //  Public Methods
    //------------------------------------------------------------------------------

    WorklistDataManager(EntriesListener listener) {
        this.viewRef = new WeakReference(listener);
        this.entryFilter = new WorklistFilter();
    }

    /**
     * Returns null or empty input unchanged; otherwise sorts the given list itself, not a copy,
     * using the order reported by WorklistEntryComparator's result().
     */
    private List sortEntries(List entries) {
        if (entries == null || entries.size() == 0) {
            logDebug("No worklist entries available to sort");
            return entries;
        }

        logDebug("Sorting worklist entries started: %s", System.currentTimeMillis());
        WorklistEntryComparator comparator = new WorklistEntryComparator();

        Collections.sort(entries, new Comparator() {
            @Override
            public int compare(Object o, Object o1) {
                return compareEntries((PatientWorklistEntry)o, (PatientWorklistEntry)o1);
            }

            public int compareEntries(PatientWorklistEntry lhs, PatientWorklistEntry rhs) {
                return comparator.compare(lhs, rhs).result();
            }
        });

        logDebug("Sorting worklist entries completed: %s", System.currentTimeMillis());

        return entries;
    }

    public int applySmartSearch(String searchTerm) {
        // Searches the filtered entries, or all entries when nothing is filtered
        if (EmptyCheck.isEmptyString(searchTerm)) {
            // -1 marks an empty search term, kept apart from 0, which means there was nothing to
            // search.
            return -1;
        }

        logDebug("Applying smart search filter started: %s", System.currentTimeMillis());

        List filterResults;

        // An empty filtered list, including one the filter emptied completely, falls back to
        // searching every entry.
        if (this.filteredEntries == null || this.filteredEntries.size() <= 0) {
            if (this.worklistEntries != null && this.worklistEntries.size() > 0) {
                filterResults = this.worklistEntries;
            }
            else {
                logDebug("Skipping filter, no worklist entries found to apply against");
                return 0;
            }
        }
        else {
            filterResults = this.filteredEntries;
        }

        this.searchResults = PatientSearch.filterWorklist(filterResults, searchTerm);

        logDebug("Applying smart search filter completed: %s", System.currentTimeMillis());

        // The listener receives the results before this method returns the count.
        AppUtils.ifNotNull(getView(), view -> notifySearchResults(view));
        return this.searchResults.size();
    }

    /**
     * Lists are emptied in place rather than dropped, so later reads see empty lists instead of
     * the previous day's data.
     */
    public void reset() {
        if (this.searchIndex != null) {
            this.searchIndex.clear();
        }

        this.clearEntries();
        this.clearResults();
    }

    public void clearResults() {
        this.clearFiltered();
        this.clearSearchResults();
    }

    public void clearFiltered() {
        if (this.filteredEntries != null) {
            this.filteredEntries.clear();
        }
    }

    public void clearSearchResults() {
        if (this.searchResults != null) {
            this.searchResults.clear();
        }
    }

    public List getSortedEntries() {
        return this.getEntries(true);
    }

    /**
     * With sorted true the returned list is filteredEntries itself after sorting; either way the
     * caller gets the stored list, not a copy.
     */
    public List getEntries(boolean sorted) {
        if (sorted) {
            return this.sortEntries(this.filteredEntries);
        }

        return this.filteredEntries;
    }

    public WorklistFilterCache getSearchIndex() {
        return this.searchIndex;
    }

    public void setFilteredEntries(List entries) {
        this.filteredEntries = entries;
    }

    public void setEntries(List entries) {
        this.setEntriesAndNotify(entries, false);
    }

    /**
     * skipNotify suppresses the listener callback; setEntries always passes false.
     */
    public void setEntriesAndNotify(List entries, boolean skipNotify) {
        // Work on a copy of the passed in entries
        List<PatientWorklistEntry> updatedEntries = new ArrayList<>(entries);

        Timber.v("Received new worklist entry list, filtering and sorting");

        // Settings are reloaded so applyFilter uses the latest saved values, and old search
        // results are dropped because they came from the previous list.
        entryFilter.loadSettings();
        clearSearchResults();

        // The index is rebuilt from the same copy that is stored, so index and stored entries
        // describe the same list.
        worklistEntries = updatedEntries;
        searchIndex.rebuild(updatedEntries);

        boolean filtered = applyFilter();
        if (!filtered) {
            logDebug("Nothing was filtered from entry list");
        }

        if (skipNotify == false) {
            AppUtils.ifNotNull(getView(), view -> notifyFilteredEntries(view));
        }
    }

    /**
     * Sorting happens inside the notification, since getEntries(true) sorts filteredEntries before
     * handing it over.
     */
    public void onSortRequested() {
        AppUtils.ifNotNull(getView(), view -> notifySortedEntries(view));
    }

    /**
     * Re-filters the stored entries with freshly loaded settings and notifies, without needing new
     * data.
     */
    public void onFilterRequested() {
        entryFilter.loadSettings();

        boolean filtered = applyFilter();
        if (!filtered) {
            logDebug("Nothing was filtered from entry list");
        }

        AppUtils.ifNotNull(getView(), view -> notifyEntriesChanged(view));
    }
}
