package fragments;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments.
 */
public abstract class BaseFragment extends Fragment {

    public BaseFragment() {
        super();
    }

    /**
     * A fragment is ready when it is attached, has its view and is the page shown to the user;
     * of the pages a pager keeps alive, only the current one is ready.
     */
    public boolean isReady() {
        return isAdded() && getView() != null && getUserVisibleHint();
    }

    /**
     * Whether the attribute adapters fill an attribute the folder has no value for with the
     * attribute's default value.
     */
    public boolean shouldApplyDefaults() {
        return true;
    }

    public boolean shouldApplyDefault() {
        return shouldApplyDefaults();
    }
}
