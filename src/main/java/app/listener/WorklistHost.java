package app.listener;

import android.app.Activity;

/**
 * The worklist screen as seen by its list adapter: the hosting activity, the search box's
 * actions (filter, search, refresh) and the loading state.
 */
public interface WorklistHost {

    Activity getHostActivity();

    void observeLayout();

    void setLoadingState(boolean isLoading);

    /**
     * Filters the shown entries by the text; returns the number of matches.
     */
    int filterEntries(String searchText);

    void refreshEntries();

    void performSearch(String searchTerm);
}
