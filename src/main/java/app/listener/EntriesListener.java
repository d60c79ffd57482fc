package app.listener;

import java.util.List;

/**
 * Receives the worklist entries to show whenever WorklistDataManager's data changes.
 */
public interface EntriesListener {

    void onEntriesUpdated(List entries);
}
