package app.listener;

/**
 * Called once something shown to the user (an overlay, a status message) has been dismissed.
 */
public interface DismissListener {

    void onDismiss();
}
