package app.listener;

/**
 * Told by AttributeNodeAdapter when the list of selected attribute nodes has changed.
 */
public interface NodeListListener {

    void onNodeListChanged();
}
