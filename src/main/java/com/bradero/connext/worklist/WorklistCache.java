package com.bradero.connext.worklist;

import com.bradero.connext.app.model.realm.EncounterRealm;
import com.bradero.connext.app.model.realm.SessionRealm;
import com.bradero.connext.app.model.web.WorklistResponse;
import com.bradero.connext.web.WebSessionManager;

import app.auth.EmptyCheck;
import app.session.ApplicationStateManager;
import app.util.DateUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import logging.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// ------------------------------------------------------------------------------
// Worklist Cache system for storing per screen update times and worklist items
// ------------------------------------------------------------------------------

public class WorklistCache {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static WorklistCache mInstance;
    private boolean isLoggingEnabled = false;

    private CacheStore store = new CacheStore();
    private List mEncounters = new ArrayList<>();
    private List mFilteredEncounters = new ArrayList<>();
    private Date encounterUpdateTime = null;

    private WorklistCache() {
        // Registering here means the single instance receives every WorklistResponse posted on the
        // default bus.
        EventBus.getDefault().register(this);
    }

    // --------------------- Private -----------------------

    /**
     * Remove the cache entry for the filter if it has expired
     * @return true if no entry exists or the expired entry was removed
     */
    private synchronized boolean canUpdateFilter(int dateFilter) {
        // True when there is no entry or an expired one was just removed. False means an unexpired
        // entry exists and is left in place.
        if (store.removeExpired(dateFilter)) {
            return true;
        }

        if (isLoggingEnabled) {
            Logger.info("Cache: Skipping update for filter type: %d", dateFilter);
        }
        return false;
    }

    /**
     * Post the cached worklist response if it exists and register the Cache for subsequent updates
     */
    private synchronized void postCachedResponse(int dateFilter) {
        // -100000000 marks an unknown filter type
        if (dateFilter == -100000000) {
            if (isLoggingEnabled) {
                Logger.warn("Cache: skipping cache results return since we have unknown filter type");
            }
            return;
        }

        WorklistResponse r = store.getResponse(dateFilter);
        if (r != null) {
            if (isLoggingEnabled) {
                Logger.info("Cache: Sending cached worklist response: %d with items %d on thread: %d", dateFilter, (r.worklistEntries != null) ? r.worklistEntries.size() : 0, Thread.currentThread().getId());
            }
            // We unregister the Cache before posting the response so that
            // the Cache itself does not process it, then register again
            EventBus.getDefault().unregister(this);
            EventBus.getDefault().post(r);
            EventBus.getDefault().register(this);
        }
    }

    // ------------------- Public ---------------------

    /**
     * Reset the cached worklist data (without affecting the encounter data)
     * Note: This will make all the studies appear to need update...
     */
    public static synchronized void refresh() {
        Logger.info("Cache: Partial reset of the worklist cache");
        // Dropping the entries also drops their in-progress markers. Each filter is fetched again
        // on its next request, and a response still in flight finds no entry and is not stored.
        WorklistCache.getInstance().store.clearAll();
    }

    /**
     * Reset the cached worklist data (including the encounter data)
     * Note: This will reset the encounter studies to be refreshed as well
     */
    public static synchronized void resetCache() {
        Logger.info("Cache: Resetting the worklist cache");
        WorklistCache instance = WorklistCache.getInstance();

        // encounterUpdateTime is kept, so the encounter timer is not reset.
        instance.store.clearAll();
        instance.mEncounters.clear();
        instance.mFilteredEncounters.clear();
    }


    // ----------------------------------------------------------------

    /**
     * Public accessor for the Cache instance
     * @return The Cache singleton
     */
    static WorklistCache getInstance() {
        if (mInstance == null) {
            mInstance = new WorklistCache();
        }
        return mInstance;
    }

    // ------------- Manage the WorklistEntries Cache --------------------

    /**
     * Update the cache for the specified dateFilter using the WorklistResponse
     */
    private void updateCachedResponse(int dateFilter, WorklistResponse response) {
        // A response is stored only under the filter it was requested for.
        if (response == null || response.dateOffset != dateFilter) {
            Logger.error("Cache: INVALID DATE, UNEXPECTED RESPONSE!!!");
            return;
        }

        store.updateResponse(dateFilter, response);
    }

    /**
     * Get the encounter list that has been filtered using the designated filter
     * A subset of encounters
     */
    List getFilteredEncounters() {
        // Returns the live list that refreshEncounters clears and refills, not a copy.
        return mFilteredEncounters;
    }

    // ----------------------------------------------------

    /**
     * Update the cache manually for the specified dateFilter by requesting a reload for this type
     */
    boolean requestEntries(int dateFilter, boolean forceRefresh) {
        // Returns true only when a request was sent. When an unexpired entry exists, the cached
        // response is posted instead. The in-progress check must run before canUpdateFilter: a new
        // entry's expiry is the epoch, so canUpdateFilter would remove an in-progress entry and a
        // second request would go out.
        if (isLoggingEnabled) {
            Logger.debug("Cache: Request for worklist entries initiated");
        }
        // -100000000 marks an unknown filter type
        if (dateFilter == -100000000) {
            if (isLoggingEnabled) {
                Logger.info("Cache: skipping cache request for unknown filter type");
            }
            return false;
        }

        // check if there already exists a request
        if (isRequestInProgress(dateFilter)) {
            // return immediately which skips the request since one is already in progress
           return false;
        }

        // remove this dateFilter from the cache since it has expired or was not requested earlier
        // and we want to update anyway
        if (canUpdateFilter(dateFilter) || forceRefresh) {
            if (isLoggingEnabled) {
                Logger.info("Cache: Requesting reload for screen: %d", dateFilter);
            }

            Logger.debug("****Cache: Overwriting at position: %d, Thread ID: %d", dateFilter, Thread.currentThread().getId());
            // When forceRefresh bypasses an unexpired entry, addEntry keeps that entry, and the
            // new response overwrites it on arrival.
            store.addEntry(dateFilter);

            WebSessionManager.getInstance().requestWorklistForDayOffset(dateFilter);
            return true;
        }

        // it's been cached before so there's no need to fetch it again
        postCachedResponse(dateFilter);
        return false;
    }

    // --------------------------------------------------------
    // THREAD AWARE AND RELOAD MECHANISM BASED ON USER ACTION
    // --------------------------------------------------------

    /**
     * Reload the encounter list for the session's org and collect the ones with content
     */
    List refreshEncounters(List currentList) {

        // Without a session, the previous list is returned and the filtered list is left as it
        // was.
        SessionRealm session = WebSessionManager.getInstance().getSession();
        if (session==null) {
            Logger.warn("Cache: Session not found, returning last known encounter list");
            return mEncounters;
        }
        // Both lists are rebuilt on every call. The 30-second timer below only gates the logging.
        mEncounters = ApplicationStateManager.getInstance().getEncountersForOrg(session.realmGet$orgUln());
        // Cleared in place so that references handed out by getFilteredEncounters see the new
        // content.
        mFilteredEncounters.clear();

        for (EncounterRealm encounter : (List<EncounterRealm>) mEncounters) {
            if (encounter.hasContent()) {
                mFilteredEncounters.add(encounter);
            }
        }

        if (!DateUtils.hasPassed(encounterUpdateTime)) {
            return mEncounters;
        }

        if (isLoggingEnabled) {
            Logger.info("Cache: Encounters need to be updated!");
        }

        encounterUpdateTime = DateUtils.addSeconds(30, DateUtils.now());

        if (isLoggingEnabled && null != mEncounters && null != currentList) {
            Logger.info("Cache: Updated encounters: %d vs: %d", mEncounters.size(), currentList.size());
        }
        return mEncounters;
    }

    /**
     * Check whether a worklist request already exists
     * @return True if a request is already in progress else false
     */
    public synchronized boolean isRequestInProgress(int dateFilter) {
        // No entry yields null, which is treated as not in progress.
        Boolean inProgress = store.isInProgress(dateFilter);
        if (inProgress != null && inProgress) {
            Logger.info("Worklist request already in progress for type: %d", dateFilter);
            return true;
        }
        return false;
    }

    // --------------------------------------------------------
    // THREAD AWARE NOTIFICATION MECHANISM AFTER RELOAD
    // --------------------------------------------------------

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(WorklistResponse response) {
        // skip as we only want to receive the event for all filter screens and not the search screen
        if (EmptyCheck.isNotEmptyString(response.searchTerm) || response.dateOffset == -100000000) {
            // Responses of unknown type are skipped as well, so neither they nor search results
            // are ever cached.
            Logger.info("Cache: Received event on posting thread for search, skipping processing");
            return;
        }

        if (isLoggingEnabled) {
            Logger.info("Cache: RECEIVED EVENT ON POSTING THREAD; TYPE: %d ENTRIES: %d SUCCESS: %s", response.dateOffset, (response.worklistEntries != null) ? response.worklistEntries.size() : 0, response.isSuccessful ? "yes" : "no");
        }

        final int dateFilter = response.dateOffset;

        // POSTING delivery runs this on the posting thread, and the store methods lock the store.
        // A failed response removes the cache entry if it has expired, so the filter can be requested again.
        if (response.isSuccessful) {
            if (isLoggingEnabled) {
                Logger.info("Cache: Update for current filter: %s", dateFilter);
            }
            updateCachedResponse(dateFilter, response);
        } else {
            if (isLoggingEnabled) {
                Logger.info("Cache: Failed to retrieve worklist entries");
            }
            store.removeExpired(dateFilter);
        }
    }
}
