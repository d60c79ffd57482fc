/*
 * Shows the patient worklist for one day, picked by dayOffset (0 is today), and moves between days
 * through buttons and horizontal flings. fetchWorklist asks WorklistCache for that day; a
 * successful WorklistResponse whose offset matches is handed to WorklistDataManager, which filters
 * and sorts it and calls back onEntriesUpdated to reset the adapter. Successful responses carrying
 * a search term open a separate search results activity instead. EventBus handlers, all on the
 * main thread, also react to downloads, progress, drawer, barcode and refresh events. The view
 * binding lives from onCreateContentView to onDestroyView, while the adapter and filter button
 * helper are rebuilt in each onStart, and most handlers assume both exist.
 */
package com.bradero.connext.worklist;
import com.afollestad.materialdialogs.MaterialDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.ui.BaseActivity;
import app.auth.AppUtils;
import app.auth.DialogFactory;
import app.auth.EmptyCheck;
import base.ReviewBaseFragment;
import biometric.BiometricCallback;
import app.listener.EntriesListener;
import app.listener.ListListener;
import app.callback.ProgressView;
import ui.ScrollListener;
import app.listener.WorklistHost;
import app.overlay.NotificationOverlayView;
import app.overlay.WorklistFilterView;
import app.search.SearchState;
import app.search.SessionHolder;
import app.session.ApplicationStateManager;
import app.ui.binding.WorklistMultiBinding;
import app.util.DateUtils;
import app.util.DialogStack;
import app.util.RealmUtils;
import app.util.ScrollStateListener;
import app.util.StringUtils;
import app.util.UiUtils;

import com.evernote.android.state.State;
import com.evernote.android.state.StateSaver;
import com.bradero.connext.app.MainActivity;
import com.bradero.connext.app.model.PatientWorklistEntry;
import com.bradero.connext.app.model.event.FFTMBarcodeDecodedEvent;
import com.bradero.connext.app.model.event.FFTMDrawerEvent;
import com.bradero.connext.app.model.event.FFTMEncounterDownloadCompleteEvent;
import com.bradero.connext.app.model.event.FFTMNetworkAvailabilityEvent;
import com.bradero.connext.app.model.event.FFTMProcessingCompleteEvent;
import com.bradero.connext.app.model.event.FFTMProgressStoppedEvent;
import com.bradero.connext.app.model.event.FFTMWorklistRefreshRequestEvent;
import com.bradero.connext.app.model.realm.UserOrgSettingsRealm;
import com.bradero.connext.app.model.web.PatientFoldersResponse;
import com.bradero.connext.app.model.web.WorklistResponse;
import com.bradero.connext.common.view.FFTMFragmentLayout;
import com.bradero.connext.web.WebSessionManager;
import com.fujifilmusa.medical.connext.R;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class WorklistMultiFragment extends ReviewBaseFragment implements WorklistHost,
        ProgressView, ScrollListener, ListListener, EntriesListener {

    /**
     * Created in each onStart around the current filter button; onDragging and onIdle check it for
     * null, while setLoadingState, onResume and the filter dialog expect it to be set.
     */
    private WorklistFilterButton toolbarState = null;
    /**
     * The activity's dialog stack, set in onStart only when the activity is a BaseActivity;
     * without it the filter dialog is built but never shown.
     */
    private DialogStack dialogHost;

    /**
     * Days from today, saved and restored across recreation by the StateSaver injector; it has no
     * bounds, so repeated swipes can move it any distance into past or future.
     */
    @State int dayOffset = 0;

    private WorklistMultiBinding binding;
    /**
     * Built with this fragment as its listener, so every filter, sort and search result comes back
     * through onEntriesUpdated.
     */
    private final WorklistDataManager entries = new WorklistDataManager(this);
    /**
     * Null until the first onStart, then replaced on every start.
     */
    private WorklistAdapter adapter = null;
    /**
     * True between onDragging and onIdle. While true, setLoadingState(false) does not
     * show the filter button.
     */
    private boolean isPaused = false;

    /**
     * Layout manager state read from the saved bundle in onViewStateRestored and applied to the
     * list in onResume.
     */
    private Parcelable listState;

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMNetworkAvailabilityEvent event) {
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WorklistResponse event) {
        // A response with a real date offset and no search term belongs to the day worklist,
        // anything else is handled as search results below
        if (event.dateOffset != -100000000 && !EmptyCheck.isNotEmptyString(event.searchTerm)) {
            // If we received a response with a date offset we weren't working on (changed), then we need to abort
            if (event.dateOffset != this.dayOffset) {
                // For example, moving from day 0 to day 1 while the day-0 request is in flight:
                // its response carries offset 0, fails this check and is dropped.
                Timber.e("Worklist: Date offset does not match, removing progress view");
                hideRefreshProgress();
                return;
            }

            if (event.isSuccessful) {
                // An empty day clears both the manager and the adapter, so the previous day's rows
                // are not left on screen.
                if (event.worklistEntries == null || event.worklistEntries.size() == 0) {
                    Timber.e("Worklist: No worklist entries at offset: %d", this.dayOffset);
                    hideRefreshProgress();

                    entries.reset();
                    resetAdapter(null);
                }
                else {
                    // This updates the worklist manager, which will call back here and update the adapter
                    Timber.e("Worklist: ****UPDATING**** for current day offset: %d with entries: %d",
                            this.dayOffset, event.worklistEntries.size());
                    // Progress is not hidden here; onEntriesUpdated does that before resetting the
                    // adapter.
                    entries.setEntries(event.worklistEntries);
                }
            }
            else {
                // The failure message is shown only while the fragment is visible; progress is
                // hidden either way.
                if (isVisible()) {
                    hideRefreshProgress();
                    NotificationOverlayView.showMessage((BaseActivity) getActivity(), StringUtils.getString(R.string.failed_to_retrieve_worklist));
                }
                else {
                    hideRefreshProgress();
                    Timber.w("Currently not visible, failed to update");
                }
            }

            return;
        }

        // Reached when the offset equals the marker value tested above or a search term is
        // present, that is, for smart search responses.
        hideRefreshProgress();

        if (event.isSuccessful) {
            // Results go to a separate activity; the day list in the adapter is left as it was.
            openSearchResults(event.searchTerm, event.worklistEntries);
        }
        else {
            NotificationOverlayView.showMessage((BaseActivity) getActivity(), StringUtils.getString(R.string.failed_to_retrieve_worklist));
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMWorklistRefreshRequestEvent event) {
        // Ignore if we get a null value
        if (event != null) {
            // Search state is cleared in both the manager and the adapter first, so the
            // notification that follows shows filtered entries rather than old hits.
            this.entries.clearSearchResults();
            this.adapter.clearFilter();

            // A sort request wins when both flags are set; the filter dialog posts this event
            // after saving changed settings.
            if (event.isSortRequested()) {
                this.entries.onSortRequested();
            }
            else if (event.isFilterRequested()) {
                this.entries.onFilterRequested();
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PatientFoldersResponse event) {
        // Null event or successful response, skip
        if (event == null || event.isSuccessful) {
            return;
        }

        // Are we being displayed?
        if (isVisible() == false) {
            return;
        }

        // Only a failed response reaching a visible fragment gets here; the adapter's selected
        // entry uuid is handed to the activity's showMessage, and an empty selection is only
        // logged.
        if (adapter != null) {
            String searchText = this.adapter.getSelectedEntryUuid();

            if (TextUtils.isEmpty(searchText) == false) {
                MainActivity mainActivity = (MainActivity)getActivity();

                if (mainActivity != null) {
                    mainActivity.showMessage(searchText);
                }
            }
            else {
                Timber.w("Unexpected encounter was loaded");
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMEncounterDownloadCompleteEvent event) {
        if (isVisible() == false) {
            return;
        }

        if (adapter != null) {
            String searchText = this.adapter.getSelectedEntryUuid();

            // Acts only when the finished download's uuid matches the entry selected in the
            // adapter; any other download is logged as unexpected.
            if (TextUtils.isEmpty(searchText) == false && searchText.equals(event.worklistEntryUuid)) {
                MainActivity mainActivity = (MainActivity)getActivity();

                if (mainActivity != null) {
                    mainActivity.showMessage(searchText);
                }
            }
            else {
                Timber.w("Unexpected encounter was loaded");
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMProgressStoppedEvent event) {
        if (isVisible() == false) {
            return;
        }

        // Progress started by this fragment is tagged with this class, so its own stops, and stops
        // with no class, do not trigger a refresh; any other class triggers a non-forced fetch.
        if (event.clazz != null && event.clazz != WorklistMultiFragment.class) {
            Timber.e("Worklist: Refreshing because progress stopped: %d", this.dayOffset);
            refreshWorklist();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMProcessingCompleteEvent event) {
        // Refresh the worklist if we are visible
        if (event != null) {
            // Visible: force a fresh fetch. Not visible: no request, just re-sort the manager's
            // filtered entries into the adapter.
            if (isVisible()) {
                Timber.e("Worklist: Refreshing because processing completed: %d", this.dayOffset);
                fetchWorklist(true);
            }
            else {
                // At least update the current list based on the worklist manager (sorting, filtering, etc.)
                Timber.e("Worklist: Not visible but updating the list from manager: %d", this.dayOffset);
                resetAdapter(this.entries.getEntries(true));
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMDrawerEvent event) {
        if (event == null) {
            return;
        }

        if (event.getEventType() == FFTMDrawerEvent.DrawerEventType.DRAWER_EVENT_OPEN) {
            // Opening the drawer only clears the adapter's filter; see cancelPendingRequests.
            cancelPendingRequests();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMBarcodeDecodedEvent event) {
        if (event != null && event.isSuccessful) {
            if (EmptyCheck.isNotEmptyString(event.getDecodedBarcode())) {
                // A scanned barcode becomes the adapter's search text.
                adapter.setSearchText(event.getDecodedBarcode(), true);
            }
        }
    }

    /**
     * Static, taking the activity as an argument; the activity must be a MainActivity for the cast
     * to succeed.
     */
    private static void setOrgTitle(FragmentActivity activity) {
        String name = ApplicationStateManager.getInstance().getUserSession().realmGet$orgDescription();

        ((MainActivity)activity).setActionBarTitle(name);
    }

    private void requestRefresh() {
        // Pull-to-refresh handler, which always forces a new request.
        fetchWorklist(true);
    }

    private void onPreviousDayClick(View v) {
        previousDay();
    }

    private void onNextDayClick(View v) {
        nextDay();
    }

    private void onTodayClick(View v) {
        goToToday();
    }

    private void onFilterClick(View v) {
        showFilterDialog();
    }

    private void reloadWorklist() {
        // Both stores are emptied before the fetch so the old day's entries are not shown under
        // the new date header while loading.
        AppUtils.ifNotNull(this.entries, entries -> entries.reset());
        AppUtils.ifNotNull(this.adapter, adapter -> adapter.reset());

        updateDateHeader();
        refreshWorklist();
    }

    //------------------------------------------------------------------------------
    //  Methods
    //------------------------------------------------------------------------------

    private void refreshWorklist() {
        fetchWorklist(false);
    }

    private void fetchWorklist(boolean force) {
        Timber.e("NOT cache: *****Requesting worklist again***** with thread ID: %d", Thread.currentThread().getId());

        // Nothing is requested while detached or while the host has not resumed; the cast assumes
        // the host is a MainActivity.
        Activity hostActivity = getActivity();

        if (hostActivity == null || ((MainActivity)hostActivity).hasResumed() == false) {
            return;
        }

        if (force == true) {
            // A forced fetch first clears the adapter's filter.
            cancelPendingRequests();
        }

        if (WorklistCache.getInstance().requestEntries(this.dayOffset, force)) {
            // The progress view is shown only when requestEntries returns true.
            showProgress();
        }
    }

    /**
     * Only clears the adapter's filter; it makes no network call and does not touch WorklistCache.
     */
    private void cancelPendingRequests() {
        if (adapter != null) {
            adapter.clearFilter();
        }
    }

    private void cancelAdapterWork() {
        // Deactivates the adapter's search view; called when the list starts dragging.
        if (adapter != null) {
            adapter.deactivateSearchView();
        }
    }

    //------------------------------------------------------------------------------
    //  Data Handlers
    //------------------------------------------------------------------------------

    private void openSearchResults(String term, List<PatientWorklistEntry> entries) {
        // The shared SearchState is reset before filling, so no entries or text from an earlier
        // search remain.
        SearchState.getInstance().reset();

        Intent i = new Intent(getActivity(), PatientSearchResultsActivity.class);
        ArrayList<PatientWorklistEntry> results = new ArrayList<>();

        // Entries are copied into a new ArrayList and stored only when there are some; an empty or
        // null result leaves the reset state in place.
        if (entries != null && entries.size() > 0) {
            for (PatientWorklistEntry entry : entries) {
                results.add(entry);
            }

            SearchState.getInstance().setWorklistEntries(results);
        }

        SearchState.getInstance().setFilterText(term);
        // The intent carries no extras; the term and results travel through the SearchState
        // singleton.
        startActivity(i);
    }

    //------------------------------------------------------------------------------
    //  UI Methods
    //------------------------------------------------------------------------------

    private void showProgress() {
        // Toggles the full progress view, which is separate from the swipe-refresh spinner.
        binding.progressView.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        binding.progressView.setVisibility(View.GONE);
    }

    private void updateDateHeader() {
        // Called on view creation and on every day change, so the header tracks dayOffset.
        String formattedDate = DateUtils.formatWeekdayDate(DateUtils.getDateOffsetFromToday(this.dayOffset));
        binding.dateLabel.setText(formattedDate);
    }

    //------------------------------------------------------------------------------
    //  Callback Listener Methods
    //------------------------------------------------------------------------------

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void onEntriesUpdated(List entries) {
        // This callback is received anytime our data from the data manager changes
        Timber.e("Worklist: Updating the ADAPTER based on calls from the ENTRY MANAGER");
        // Receives either the sorted filtered list or the unsorted search results, depending on
        // which manager call triggered it.
        hideRefreshProgress();
        resetAdapter(entries);
    }

    @Override
    public void showProgress(int resId) {
        // Tagging with this class lets onPause stop exactly this progress and lets the
        // progress-stopped handler ignore it.
        startProgress(WorklistMultiFragment.class, resId);
    }

    /**
     * Always a forced fetch, so the adapter filter is cleared first.
     */
    @Override
    public void onRefreshRequested() {
        Timber.e("REFRESHING for filter type: %d", dayOffset);
        Timber.e("Worklist: Refreshing because we were told to: %d", dayOffset);
        fetchWorklist(true);
    }

    @Override
    public void setLoadingState(boolean isLoading) {
        // Loading resets the filter button timer; when loading ends the timer restarts, but not
        // while the list is being dragged.
        if (isLoading) {
            toolbarState.resetTimer();
        }
        else if (!isPaused) {
            toolbarState.startTimer();
        }
    }

    /**
     * <p>Waits for the list container to be laid out, then passes its measured height on to the
     * adapter's footer.</p>
     */
    @Override
    public void observeLayout() {
        // Assumes the recycler view's grandparent is a FrameLayout; any other layout fails the
        // cast.
        FrameLayout listLayout = (FrameLayout) binding.worklistRecyclerView.getParent().getParent();
        listLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    private void updateFooterHeight(int height) {
                        adapter.updateFooter(height);
                    }

                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so the footer is sized from the first
                        // layout pass only.
                        listLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        final int h = listLayout.getMeasuredHeight();
                        // The height is captured before posting, so the later main-thread call
                        // uses the value measured here.
                        AppUtils.runOnMain(() -> updateFooterHeight(h));
                    }
                });
    }

    @Override
    public void performSearch(String searchTerm) {
        // Smart search runs only on servers that AppUtils reports as new; otherwise the call does
        // nothing.
        if (AppUtils.isNewServerVersion() == false) {
            return;
        }

        if (EmptyCheck.isEmptyString(searchTerm)) {
            Timber.e("Nothing to search for, skipping");
            return ;
        }

        showProgress(R.string.searching);

        WebSessionManager.getInstance().worklistSmartSearch(SessionHolder.getInstance().getOrgName(), "100", "0", searchTerm);
        cancelPendingRequests();
    }

    @Override
    public void onDragging() {
        // The pause flag is set before the timer reset, so the filter button is not shown again
        // while the list is scrolling.
        isPaused = true;

        if (toolbarState != null) {
            toolbarState.resetTimer();
        }

        cancelAdapterWork();
    }

    @Override
    public void refreshEntries() {
        // Drops any search results and reloads the adapter with the full sorted filtered list.
        entries.clearSearchResults();
        resetAdapter(entries.getSortedEntries());
    }

    @Override
    public int filterEntries(String searchText) {
        // Returns -1 for an empty term, 0 when there are no entries, else the hit count; the
        // adapter has already been reset with the hits by the time it returns.
        return this.entries.applySmartSearch(searchText);
    }

    @Override
    public void onIdle() {
        // Ends the pause set by onDragging and restarts the filter button timer.
        isPaused = false;

        if (toolbarState != null) {
            toolbarState.startTimer();
        }
    }

    void nextDay() {
        // The offset changes before reloading so the header and the fetch use the new day; for
        // example 0 becomes 1, and two previousDay calls from there give -1.
        dayOffset++;
        reloadWorklist();
        cancelPendingRequests();
    }

    void previousDay() {
        dayOffset--;
        reloadWorklist();
        cancelPendingRequests();
    }

    void goToToday() {
        dayOffset = 0;
        reloadWorklist();
        cancelPendingRequests();
    }

    void showFilterDialog() {
        // Settings for the current user's org supply the current filter values; the dialog view
        // also gets the manager's search index, built from the day's entries.
        UserOrgSettingsRealm settings = AppUtils.getCurrentUserOrgSettings();

        WorklistFilterView v = new WorklistFilterView(getContext(),
                settings.realmGet$filterByAttendingPhysician(),
                settings.realmGet$filterByVisitReason(),
                entries.getSearchIndex());

        MaterialDialog.Builder dialog = DialogFactory.createViewCancelDialog(getContext(), v,
                R.string.worklist_filter_options, R.string.save, new BiometricCallback() {
                    @Override
                    public void onPositive() {
                        UiUtils.hideKeyboard(getActivity());

                        String physician = v.getFilterForAttendingPhysician();
                        String visitType = v.getFilterForVisitReason();

                        // Nothing is saved or refreshed when the chosen values equal the stored
                        // ones.
                        boolean updated = settings.haveFilterOptionsChanged(physician, visitType);

                        if (updated) {
                            settings.realmSet$filterByAttendingPhysician(physician);
                            settings.realmSet$filterByVisitReason(visitType);

                            // The Realm instance is closed by try-with-resources once the
                            // transaction finishes.
                            try (Realm realm = Realm.getDefaultInstance()) {
                                RealmUtils.executeTransactionWithRealm(realm, r -> saveFilterSettings(settings, r));
                            }

                            // Handled by this fragment's refresh-request subscriber, which clears
                            // search results and asks the manager to sort or re-filter.
                            EventBus.getDefault().post(new FFTMWorklistRefreshRequestEvent(WorklistMultiFragment.this, false, true));
                        }

                        // The filter button theme is applied even when nothing changed, and
                        // reflects whether either filter value is non-empty.
                        toolbarState.applyTheme(EmptyCheck.isNotEmptyString(physician)
                                        || EmptyCheck.isNotEmptyString(visitType));
                    }

                    @Override
                    public void onNegative() {
                        Timber.v("Worklist option updates not applied, user may have canceled.");
                    }

                    private void saveFilterSettings(UserOrgSettingsRealm settings, Realm r) {
                        Timber.e("Updating the realm db for user settings: attending physician filter: "
                                + settings.realmGet$filterByAttendingPhysician()
                                + ", visit reason filter: "
                                + settings.realmGet$filterByVisitReason());

                        // copyToRealmOrUpdate writes the edited settings object, replacing the
                        // stored row with the same primary key.
                        r.copyToRealmOrUpdate(settings);
                    }
                });

        // Touches outside the dialog do not cancel it, so a stray tap does not discard edits.
        dialog.canceledOnTouchOutside(false);

        DialogStack dHost = this.dialogHost;
        if (dHost != null) {
            dHost.showDialog(dialog);
        }
    }

    //------------------------------------------------------------------------------
    //  Lifecycle Methods
    //------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Restores dayOffset before any view is created, so the first date header and fetch use
        // the saved day.
        StateSaver.restoreInstanceState(this, bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onSaveInstanceState checks binding for null; the other binding users expect to run only
        // while the view exists.
        binding = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops progress tagged with this class and hides the progress view, so nothing spins
        // while paused.
        stopProgress(WorklistMultiFragment.class);

        this.hideProgress();
    }

    @Override
    public void onResume() {
        super.onResume();

        AppUtils.ifNotNull(getActivity(), activity -> WorklistMultiFragment.setOrgTitle(activity));

        Timber.e("RESUMING for day offset: %d", dayOffset);

        // Scroll position saved under list_state is applied on every resume while it is set;
        // nothing here clears it.
        if (this.listState != null) {
            if (binding.worklistRecyclerView.getLayoutManager() != null) {
                binding.worklistRecyclerView.getLayoutManager().onRestoreInstanceState(this.listState);
            }
        }

        // Get our filter options from the default org and apply those (if any)
        UserOrgSettingsRealm settings = AppUtils.getCurrentUserOrgSettings();
        // The filter button reflects the saved filter options each time the fragment resumes.
        toolbarState.updateFromSettings(settings);

        boolean requesting = WorklistCache.getInstance().isRequestInProgress(this.dayOffset);

        // Skips the forced fetch when a request for this day is already running, so resuming does
        // not request the same day twice.
        if (!requesting) {
            Timber.e("Worklist: Refreshing because we resumed and are visible: %d", this.dayOffset);
            fetchWorklist(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        StateSaver.saveInstanceState(this, bundle);

        // Save the state of the list view as well
        if (binding != null && binding.worklistRecyclerView.getLayoutManager() != null) {
            // Saved under list_state and read back in onViewStateRestored.
            bundle.putParcelable("list_state", binding.worklistRecyclerView.getLayoutManager().onSaveInstanceState());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new adapter is created on every start, so the previous adapter's filter and search
        // text are not kept. The filter button helper is created anew too, so it wraps the current
        // view's button.
        this.adapter = new WorklistAdapter(this);
        binding.worklistRecyclerView.setAdapter(adapter);

        FragmentActivity activity = getActivity();

        if (activity instanceof BaseActivity) {
            // Other activity types leave dialogHost as it was.
            this.dialogHost = ((BaseActivity) activity).getDialogStack();
        }

        this.toolbarState = new WorklistFilterButton(getResources(), binding.filterButton);
    }

    @Override
    public void onViewStateRestored(Bundle bundle) {
        super.onViewStateRestored(bundle);

        if (bundle != null) {
            // The bundle is null on a first creation, leaving listState untouched.
            this.listState = bundle.getParcelable("list_state");
        }
    }

    //------------------------------------------------------------------------------
    //  View Creation & Factory Methods
    //------------------------------------------------------------------------------

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = WorklistMultiBinding.inflate(inflater, container, false);
        FFTMFragmentLayout layout = binding.getRoot();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        binding.worklistRecyclerView.setLayoutManager(layoutManager);
        binding.worklistRecyclerView.addItemDecoration(new DividerItemDecoration(binding.worklistRecyclerView.getContext(),
                layoutManager.getOrientation()));

        binding.worklistRecyclerView.addOnScrollListener(new ScrollStateListener(this));
        binding.swipeRefreshLayout.setOnRefreshListener(this::requestRefresh);
        binding.swipeRefreshLayout.setColorSchemeResources(R.color.primary);

        updateDateHeader();

        // Constructing SwipeListener runs SwipeDetector's constructor, which assigns
        // gestureDetector; the next line must come after it or it would pass null.
        binding.swipeArea.setOnTouchListener(new SwipeListener(this, getActivity()));
        binding.swipeArea.setGestureDetector(gestureDetector);

        binding.previousDayButton.setOnClickListener(this::onPreviousDayClick);
        binding.nextDayButton.setOnClickListener(this::onNextDayClick);
        binding.todayButton.setOnClickListener(this::onTodayClick);
        binding.filterButton.setOnClickListener(this::onFilterClick);

        return layout;
    }

    /**
     * Accepts null, which logs 0 and hands null to the adapter; it needs the adapter from onStart
     * and the live binding.
     */
    private void resetAdapter(List updatedEntries) {
        Timber.e(">>>> Resetting the adapter with updated worklist entries: %d", updatedEntries != null ? updatedEntries.size() : 0);

        this.adapter.setEntries(updatedEntries, true);
        binding.worklistRecyclerView.invalidate();
    }

    private void hideRefreshProgress() {
        Timber.e(">>>> Stopping progress after refresh completed");
        this.hideProgress();
        // Also stops the pull-to-refresh spinner, which hideProgress alone leaves running.
        binding.swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Assigned by each SwipeDetector constructor and read by its onTouch; the last detector built
     * wins.
     */
    private GestureDetector gestureDetector;

    /**
     * Inner class so its constructor can write the fragment's gestureDetector; subclasses supply
     * what a swipe does.
     */
    public abstract class SwipeDetector implements View.OnTouchListener {

        SwipeDetector(Context ctx) {
            gestureDetector = new GestureDetector(ctx, new FlingListener());
        }

        public abstract void onSwipeNext();
        public abstract void onSwipePrevious();

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Every touch on the swipe area goes to the detector, and its return value decides
            // whether the touch is consumed.
            return gestureDetector.onTouchEvent(motionEvent);
        }

        private final class FlingListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the GestureDetector see the rest of the gesture and
                // report flings.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent lastEvent, MotionEvent currentEvent, float x, float y) {

                // The delta runs from the down event passed first to the final event passed
                // second.
                float xDelta = currentEvent.getX() - lastEvent.getX();
                float yDelta = currentEvent.getY() - lastEvent.getY();

                boolean totalDelta = Math.abs(xDelta) > Math.abs(yDelta);

                // A fling counts only when it is mostly horizontal, moves over 100 pixels and has
                // horizontal velocity above 100 pixels per second. Example: start x 400, end x
                // 150, vertical change 30, velocity -900: xDelta is -250, so onSwipeNext runs; a
                // rightward fling calls onSwipePrevious instead.
                if (totalDelta && Math.abs(xDelta) > 100 && Math.abs(x) > 100) {
                    if (xDelta > 0) {
                        onSwipePrevious();
                    }
                    else {
                        onSwipeNext();
                    }

                    return true;
                }

                // Returning false leaves vertical or short flings unhandled.
                return false;
            }
        }
    }

}
