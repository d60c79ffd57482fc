/*
 * A lazily created, process-wide singleton holding the last search's worklist entries, the patient
 * params of the query, a filter text and a flag for whether date or visit criteria were used.
 * PatientSearchFragment resets it before each search and fills it when results arrive.
 */
package app.search;

import com.bradero.connext.app.model.SearchPatientParams;

import java.util.ArrayList;

import app.auth.EmptyCheck;

public class SearchState {


    private static SearchState instance;
    private ArrayList worklistEntries;
    private SearchPatientParams searchParams;
    private String filterText;
    private boolean searchRequested;


    private SearchState() {

        worklistEntries = null;
        searchParams = null;
        filterText = null;
        searchRequested = false;
    }

    private void clearWorklistEntries() {

        worklistEntries = null;
    }

    public static SearchState getInstance() {

        if (instance == null) {
            instance = new SearchState();
        }

        return instance;
    }

    /**
     * Clears entries, filter text and the flag but keeps searchParams, which launchResults
     * overwrites on the next successful search.
     */
    public void reset() {

        clearWorklistEntries();
        filterText = null;
        searchRequested = false;
    }

    public ArrayList getWorklistEntries() {

        return worklistEntries;
    }

    public SearchPatientParams getSearchParams() {

        return searchParams;
    }

    public String getFilterText() {

        return filterText;
    }

    /**
     * True for any non-null list, including an empty one.
     */
    public boolean hasWorklistEntries() {

        return (worklistEntries != null);
    }

    public boolean isSearchRequested(){
        return searchRequested;
    }

    public void setSearchRequested(boolean searchRequested){
        this.searchRequested = searchRequested;
    }

    public void setSearchParams(SearchPatientParams searchParams) {

        this.searchParams = searchParams;
    }

    public void setFilterText(String filterText) {

        this.filterText = filterText;
    }

    /**
     * Uses EmptyCheck, so a non-null but empty filter counts as no filter.
     */
    public boolean hasFilterText() {

        return EmptyCheck.isNotEmptyString(filterText);
    }

    public void setWorklistEntries(ArrayList entryList) {

        this.worklistEntries = entryList;
    }
}// end of SearchState
