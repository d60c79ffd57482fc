package app.listener;

/**
 * Asked to reload its list.
 */
public interface ListListener {

    void onRefreshRequested();
}
