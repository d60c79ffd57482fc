package base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import org.greenrobot.eventbus.EventBus;

import app.ui.BaseActivity;
import fragments.BaseFragment;

/**
 * Base of the content, review, worklist and search pages. onCreateView builds the page through
 * onCreateContentView (by default createContentView, then createView) and passes the view to
 * setupViews. The page receives events between onStart and onStop. A page is active while it is
 * resumed and shown to the user.
 */
public abstract class ReviewBaseFragment extends BaseFragment {

    /**
     * Resumed and shown to the user.
     */
    protected boolean active = false;
    /**
     * The last user-visible hint; a fragment outside a pager is always visible.
     */
    protected boolean userVisible = true;
    protected boolean visibleToUser = true;
    /**
     * Set when the page is hidden, cleared when it is shown again while resumed.
     */
    protected boolean wasHidden = false;
    /**
     * Set by showProgress, cleared by hideProgress.
     */
    protected boolean progressShowing = false;

    /**
     * Runs the progress requests on the main thread; each is posted with its class as token.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, container, savedInstanceState);
    }

    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * Called with the page's view right after it is created.
     */
    protected void setupViews(View root) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = onCreateContentView(inflater, container, savedInstanceState);
        if (view != null) {
            setupViews(view);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        active = userVisible;
    }

    @Override
    public void onPause() {
        active = false;
        super.onPause();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        visibleToUser = isVisibleToUser;
        active = isVisibleToUser && isResumed();
        if (!isVisibleToUser) {
            wasHidden = true;
        } else if (isResumed()) {
            wasHidden = false;
        }
    }

    /**
     * Shows the host screen's progress dialog for cls.
     */
    protected void showProgress(final Class<?> cls, final int messageResId) {
        progressShowing = true;
        uiHandler.postAtTime(() -> {
            BaseActivity activity = getBaseActivity();
            if (activity != null) {
                activity.showProgress(cls, messageResId);
            }
        }, cls, SystemClock.uptimeMillis());
    }

    /**
     * Drops a progress request for cls not yet shown and stops the host screen's progress.
     */
    protected void hideProgress(Class<?> cls) {
        uiHandler.removeCallbacksAndMessages(cls);
        progressShowing = false;
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.hideProgress(cls);
        }
    }

    protected void startProgress(Class<?> cls, int messageResId) {
        showProgress(cls, messageResId);
    }

    protected void stopProgress(Class<?> cls) {
        hideProgress(cls);
    }

    /**
     * Drops the requests for cls that have not run yet.
     */
    protected void removeCallbacks(Class<?> cls) {
        uiHandler.removeCallbacksAndMessages(cls);
    }

    private BaseActivity getBaseActivity() {
        FragmentActivity activity = getActivity();
        return activity instanceof BaseActivity ? (BaseActivity) activity : null;
    }
}
