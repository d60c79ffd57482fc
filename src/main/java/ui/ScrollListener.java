package ui;

/**
 * Told by ScrollStateListener when its list starts being dragged and when it comes to rest.
 */
public interface ScrollListener {

    void onIdle();

    void onDragging();
}
