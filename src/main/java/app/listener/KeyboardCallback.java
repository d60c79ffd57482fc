package app.listener;

/**
 * Told by UiUtils.addKeyboardVisibilityListener when the soft keyboard is shown or hidden.
 */
public interface KeyboardCallback {

    void onKeyboardVisibilityChanged(boolean visible);
}
