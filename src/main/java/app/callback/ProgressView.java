package app.callback;

/**
 * Screen that shows a progress message while list data loads, e.g. while a selected patient is
 * being loaded.
 */
public interface ProgressView {

    void showProgress(int messageResId);
}
