package com.bradero.connext.worklist;

import com.bradero.connext.app.model.web.WorklistResponse;

import java.util.HashMap;
import java.util.Map;

import logging.Logger;

/**
 * Cache entries keyed by dateFilter. Every method locks the store, so a check and the change that
 * follows it cannot interleave with other callers.
 */
class CacheStore {
    private Map entries;

    CacheStore() {
        entries = new HashMap();
    }

    /**
     * Get the cached entry from the store
     *
     * @param dateFilter The date filter is used as the cache key
     */
    private synchronized CacheEntry getEntry(int dateFilter) {
        if (entries.containsKey(dateFilter)) {
            return (CacheEntry)entries.get(dateFilter);
        }
        return null;
    }

    /**
     * Add the cache entry to the store
     *
     * @param dateFilter The date filter is used as the cache key
     */
    synchronized void addEntry(int dateFilter) {
        // A new entry starts in progress. An existing key is left untouched, so its stored
        // response and expiry survive.
        if (!entries.containsKey(dateFilter)) {
            Logger.info("CACHE: added item to cache with offset: %d", dateFilter);
            CacheEntry cacheEntry = new CacheEntry();
            cacheEntry.markInProgress();
            entries.put(dateFilter, cacheEntry);
        } else {
            Logger.warn("CACHE: Key already exists at offset: %d", dateFilter);
        }
    }

    /**
     * Clear all the cache entries from the Store
     */
    synchronized void clearAll() {
        Logger.warn("CACHE: cleared all items from cache");
        entries.clear();
    }

    /**
     * Get the worklist response from the cache entry and return it or null if there isn't any
     *
     * @param dateFilter The date filter is used as the cache key
     */
    synchronized WorklistResponse getResponse(int dateFilter) {
        CacheEntry entry = getEntry(dateFilter);
        return (entry != null) ? entry.getResponse(): null;
    }

    /**
     * true if the cache entry for the corresponding dateFilter is InProgress
     *
     * @param dateFilter The date filter is used as the cache key
     */
    synchronized Boolean isInProgress(int dateFilter) {
        CacheEntry entry = getEntry(dateFilter);
        // Returns null, not false, when no entry exists.
        return (entry != null) ? entry.isInProgress(): null;
    }

    /**
     * Remove the cache entry from the Store if it is expired
     *
     * @return true if no entry exists or the cache entry was successfully removed
     */
    synchronized boolean removeExpired(int dateFilter) {
        // A missing key counts as removable and returns true, so the caller treats it as needing a
        // fetch. An unexpired entry returns false and stays.
        if (entries.containsKey(dateFilter)) {
            CacheEntry entry = (CacheEntry)entries.get(dateFilter);
            if (entry != null && entry.isExpired()) {
                Logger.info("CACHE: removed item from cache with offset: %d", dateFilter);
                entries.remove(dateFilter);
                return true;
            }
            return false;
        }
        Logger.warn("CACHE: No item found in cache to be removed at offset: %d", dateFilter);
        return true;
    }

    /**
     * Update the store with the new response
     *
     * @param dateFilter The date filter is used as the cache key
     */
    synchronized void updateResponse(int dateFilter, WorklistResponse response) {
        // A response for a key not in the store, for example after clearAll, is dropped.
        CacheEntry entry = getEntry(dateFilter);
        if (entry != null) {
            Logger.info("CACHE: update item at offset: %d", dateFilter);
            entry.setResponse(response);
        } else {
            Logger.info("CACHE: NO ITEM found for update item at offset: %d", dateFilter);
        }
    }


}
