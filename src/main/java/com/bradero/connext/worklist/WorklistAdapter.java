/*
 * Drives a RecyclerView over worklist entries held by a WorklistDataSource. It adds a filter and
 * search header at position 0 when AppUtils.isNewServerVersion() is true, and a footer row only
 * while there are no entries. adjustPosition maps every adapter position to an entry index by
 * allowing for the header. The nested FilterViewHolder turns typing, search-key presses, the
 * cancel button and the barcode button into calls on the WorklistHost, while the adapter's own
 * methods let the host push text into that field, clear it or resize the footer. The host and the
 * two special holders are held through weak references, so each getter returns null once its
 * target is gone and callers go through AppUtils.ifNotNull.
 */
package com.bradero.connext.worklist;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.auth.AppUtils;
import app.auth.EmptyCheck;
import app.ui.binding.FilterableSearchViewBinding;
import app.ui.binding.WorklistFooterBinding;
import app.util.UiUtils;

import com.bradero.connext.app.model.PatientWorklistEntry;
import com.bradero.connext.app.model.realm.EncounterRealm;
import com.bradero.connext.barcode.BarcodeScannerActivity;
import com.fujifilmusa.medical.connext.R;

import java.lang.ref.WeakReference;
import java.util.List;

import app.ui.BaseActivity;

import app.callback.ProgressView;
import app.listener.WorklistHost;

import logging.Logger;

// This adapter has a header and footer row in it
class WorklistAdapter extends RecyclerView.Adapter {

    private WorklistDataSource presenter;

    /**
     * Entry index, not adapter position, of the last tapped row, passed to every bindEncounterRow
     * call; it starts at 0.
     */
    private int lastClickedPosition = 0;
    private WeakReference hostRef;

    /**
     * Set in onCreateViewHolder when the header and footer holders are created, and read back
     * through getFilterViewHolder and getFooterViewHolder.
     */
    private WeakReference filterHolderRef = null;
    private WeakReference footerHolderRef = null;

    // -----------------------------------------------------------
    // CONSTRUCTION
    // -----------------------------------------------------------

    WorklistAdapter(WorklistMultiFragment host) {
        // The fragment is passed twice because it serves as both the ProgressView given to the
        // data source and the WorklistHost that receives filter and search calls.
        this(host, host);
    }

    private WorklistAdapter(ProgressView view, WorklistHost host) {
        // The data source receives this adapter and the progress view; entry storage, row binding
        // and click handling are delegated to it.
        presenter = new WorklistDataSource(this, view);
        hostRef = new WeakReference(host);
    }

    /**
     * Converts an adapter position to an entry index: with the header present, position 3 maps to
     * entry 2; without it the two are equal.
     */
    private int adjustPosition(int position) {
        return AppUtils.isNewServerVersion() ? position -1 : position;
    }

    // -----------------------------------------------------------
    // UTILITY
    // -----------------------------------------------------------

    private FooterViewHolder getFooterViewHolder() {
        return ((footerHolderRef != null) && (footerHolderRef.get() != null)) ? (FooterViewHolder) footerHolderRef.get() : null;
    }

    private WorklistAdapter.FilterViewHolder getFilterViewHolder() {
        // Returns null whenever the header row is not in use, so filter-field calls such as
        // clearFilter and setSearchText do nothing on the older server version.
        return (AppUtils.isNewServerVersion() && (filterHolderRef != null) && (filterHolderRef.get() != null)) ? (FilterViewHolder) filterHolderRef.get() : null;
    }

    private WorklistHost getHost() {
        return ((hostRef != null) && (hostRef.get() != null)) ? (WorklistHost) hostRef.get() : null;
    }

    private boolean isFooterPosition(int position) {
        // The footer sits right after the header at position 1, or at position 0 without one, and
        // only when the data source has no entries.
        return AppUtils.isNewServerVersion() ? (position == 1) && (presenter.getItemCount() == 0) : (position == 0) && (presenter.getItemCount() == 0);
    }

    private boolean isFilterPosition(int position) {
        return (position == 0)  && AppUtils.isNewServerVersion();
    }

    private void applySearchText(final String itemText, final FilterViewHolder filterVH) {
        // Focus the search field and clear it first
        filterVH.binding.etSmartSearchEditable.requestFocus();
        // Setting empty text runs the watcher's afterTextChanged, which calls
        // host.refreshEntries(); the delayed SearchTextCallback then sets itemText, which runs the
        // watcher again and filters by it.
        filterVH.binding.etSmartSearchEditable.setText("");

        // Set the search text after a short delay
        AppUtils.postDelayed(250, new SearchTextCallback(this, filterVH, itemText));
    }

    private static void resizeView(View view, int availableHeight, Activity hostActivity) {
        // The footer takes all available height minus a 56 dp app bar converted to pixels; with
        // 600 px available and 56 dp at 147 px, the footer becomes 453 px tall.
        int appBarSize = UiUtils.dpToPx(56.0F, hostActivity);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = availableHeight - appBarSize;
        view.setLayoutParams(params);
        view.requestLayout();
    }

    /**
     * Resizes only when the host returns an activity; otherwise the footer keeps its current
     * height.
     */
    private static void resizeWhenLaidOut(View view, int availableHeight, WorklistHost host) {
        AppUtils.ifNotNull(host.getHostActivity(), (hostActivity) -> {
            resizeView(view, availableHeight, hostActivity);
        });
    }

    private void applyFooterHeight(int availableHeight, WorklistAdapter.FooterViewHolder footerVH) {
        final View footerView = footerVH.itemView;
        AppUtils.ifNotNull(getHost(), (host) -> {
            resizeWhenLaidOut(footerView, availableHeight, host);
        });
    }


    // -----------------------------------------------------------
    // PUBLIC
    // -----------------------------------------------------------

    public void reset() {
        // Empties the data source and then redraws every row, so only the header, if any, and the
        // empty-list footer remain.
        presenter.clearEntries();
        notifyDataSetChanged();
    }

    void clearFilter() {
        Logger.info("Clearing filterable search view");
        // Empties the search field and deactivates it; without a header holder nothing happens.
        AppUtils.ifNotNull(getFilterViewHolder(), (fvh) -> {
            fvh.clearText();
        });
    }

    String getSelectedEntryUuid() {
        return presenter.getSelectedEntryUuid();
    }

    /**
     * Fills the search field through applySearchText when a header exists. With doFilter, the host
     * first filters its current entries and runs a full search for the same text only if that
     * leaves zero matches.
     */
    void setSearchText(String itemText, boolean doFilter) {
        // Apply the text so that the search will execute
        AppUtils.ifNotNull(getFilterViewHolder(), (fvh) -> {
            applySearchText(itemText, fvh);
        });

        if (doFilter) { // optionally filter using the text
            WorklistHost host = getHost();
            // Make sure there is a host
            if (null != host) {
                int itemCount = host.filterEntries(itemText);
                // See if the item count is 0
                if (itemCount == 0) {
                    // Since the passed search is not in the original
                    // worklist entries, we should load search results for this
                    host.performSearch(itemText);
                }
            }
        }
    }

    void deactivateSearchView() {
        Logger.info("Setting filterable search view inactive");
        AppUtils.ifNotNull(getFilterViewHolder(), (fvh) -> {
            fvh.deactivate();
        });
    }

    /**
     * Only forwards to the data source; this method does not notify the adapter itself, so any
     * redraw is left to the data source.
     */
    void setEntries(final List  entries, boolean forceUpdate) {
        // Set entries on the data source
        presenter.updateEntries(entries, forceUpdate);
    }

    /**
     * freeSpace becomes the available height passed to resizeView; nothing happens when no footer
     * holder is reachable.
     */
    void updateFooter(int freeSpace) {
        AppUtils.ifNotNull(getFooterViewHolder(), (fvh) -> {
            applyFooterHeight(freeSpace, fvh);
        });
    }


    @Override
    public int getItemCount() {
        // Entries, plus one for the header on the new server version, plus one for the footer when
        // empty: the new server with 0 entries gives 2 rows, with 5 entries 6, and the old server
        // with 0 entries gives 1.
        return presenter.getItemCount()  + (AppUtils.isNewServerVersion() ? 1 : 0) + (presenter.getItemCount() == 0 ? 1 : 0);
    }

    // View types: 0 = filter header, 1 = worklist item, 2 = footer
    @Override
    public int getItemViewType(int position) {
        // The header check comes first, so position 0 on the new server is always the header even
        // when the list is empty, and the footer follows at position 1.
        if (isFilterPosition(position)) {
            return 0;
        } else if (isFooterPosition(position)) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof WorklistItemViewHolder) {
            final WorklistItemViewHolder item = (WorklistItemViewHolder) holder;
            // Encounter and entry are looked up by the same entry index, so with the header
            // present adapter position 1 reads entry 0.
            final EncounterRealm encounter = presenter.getEncounterAt(adjustPosition(position));
            final PatientWorklistEntry entry = presenter.getEntryAt(adjustPosition(position));
            // bindEncounterRow always receives entry indices, never raw adapter positions.
            presenter.bindEncounterRow(item, encounter, entry, adjustPosition(position), lastClickedPosition);

            // When you tap on an item, select the current item and assign it to last selected
            item.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The search field is cleared and deactivated before the selection is recorded
                    // and handled.
                    clearFilter();

                    // Remember which item was clicked. The bind-time position is used because the
                    // refresh above leaves getAdapterPosition() at NO_POSITION until the next layout.
                    lastClickedPosition = adjustPosition(position);

                    // notifyItemChanged in the presenter takes the adapter position.
                    presenter.handleEncounterClick(encounter, entry, adjustPosition(position), position);
                }
            });
        } else if (holder instanceof FilterViewHolder) {
            FilterViewHolder filterView = (FilterViewHolder)holder;
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerView = (FooterViewHolder)holder;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Worklist rows are inflated from the item layout with the parent's inflater; the header
        // and footer instead use generated bindings inflated with the host activity's inflater.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.worklist_list_item_view, parent,false);
            return new WorklistItemViewHolder(view);
        } else if (viewType == 0) {
            FilterableSearchViewBinding binding = FilterableSearchViewBinding.inflate(
                    getHost().getHostActivity().getLayoutInflater(), parent, false);
            FilterViewHolder filterVH = new FilterViewHolder(binding);
            // Only the newest header holder is remembered; an earlier one is no longer reachable
            // through getFilterViewHolder.
            filterHolderRef = new WeakReference(filterVH);
            return filterVH;
        } else if (viewType == 2) {
            WorklistFooterBinding footerBinding =  WorklistFooterBinding.inflate(getHost().getHostActivity().getLayoutInflater(), parent, false);
            FooterViewHolder footerVH = new FooterViewHolder(footerBinding);
            // The host is asked to observe layout only when a footer is created on the new server
            // version.
            if (AppUtils.isNewServerVersion()) {
                AppUtils.ifNotNull(getHost(), (host) -> {
                    host.observeLayout();
                });
            }
            footerHolderRef = new WeakReference(footerVH);
            return footerVH;
        } else {
            // getItemViewType returns only 0, 1 or 2, so any other type ends in this exception.
            throw new RuntimeException("View type not recognized for ViewHolder");
        }
    }

    /**
     * Non-static so its listeners can call the adapter's getHost; each listener looks the host up
     * when its event fires, so a host that is gone turns the event into a no-op.
     */
    class FilterViewHolder extends RecyclerView.ViewHolder {

        FilterableSearchViewBinding binding;

        FilterViewHolder(FilterableSearchViewBinding b) {
            super(b.getRoot());
            binding = b;

            // Configure the behavior for the filter screen
            b.etSmartSearchEditable.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(final View v, boolean hasFocus) {

                    // hasFocus is true when handling the focus ... and false when trying to clear the focus
                    if (hasFocus) {
                        // Gaining focus puts the host into its loading state and shows the cancel
                        // button; losing focus changes nothing here, and deactivate undoes both.
                        AppUtils.ifNotNull(getHost(), (host) -> host.setLoadingState(true));
                        b.btnSmartSearchCancel.setVisibility(View.VISIBLE);
                    }
                }
            });

            b.etSmartSearchEditable.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Non-empty text narrows the host's current entries; text cleared to empty
                    // asks the host to reload them instead.
                    if (null == s) return;
                    final String text = s.toString();
                    if (EmptyCheck.isNotEmptyString(text) && text.length() >= 1) { //Filter only after 1st character
                        AppUtils.ifNotNull(getHost(), (host) -> host.filterEntries(text));
                    } else if (text.length() ==  0) {
                        AppUtils.ifNotNull(getHost(), (host) -> host.refreshEntries());
                    }
                }
            });

            b.etSmartSearchEditable.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int action, KeyEvent event) {
                    // Only the keyboard's search action is handled: the host searches with the
                    // field's text, or an empty string when there is none, and focus is dropped.
                    // Returning true consumes the event, while any other action returns false and
                    // gets default handling.
                    if (action == EditorInfo.IME_ACTION_SEARCH) {
                        AppUtils.ifNotNull(getHost(), (host) -> host.performSearch(
                                (v.getEditableText() != null) ? v.getEditableText().toString() : ""));
                        v.clearFocus();
                        return true;
                    }
                    return false;
                }
            });

            b.btnSmartSearchCancel.setOnClickListener((v) -> onClearClick(v));

            b.btnScanBarcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The scanner starts only from a BaseActivity host, and its result returns to
                    // that activity's onActivityResult under request code 1002.
                    if (getHost() == null || getHost().getHostActivity() == null) return;
                    Activity activity = getHost().getHostActivity();
                    if (!(activity instanceof BaseActivity)) return;
                    Intent barcodeScannerIntent = new Intent(activity, BarcodeScannerActivity.class);
                    activity.startActivityForResult(barcodeScannerIntent, 1002);
                }
            });
        }

        private void onClearClick(View view) {
            clearText();
        }

        private void hideKeyboard(WorklistHost host) {
            UiUtils.hideKeyboardFromView(host.getHostActivity(), binding.etSmartSearchEditable);
        }

        private static void dismissFilter(WorklistHost host) {
            host.setLoadingState(false);
        }

        private void resetAfterDelay() {
            AppUtils.ifNotNull(getHost(), (host) -> {
                dismissFilter(host);
            });
        }

        /**
         * Hides the cancel button, closes the keyboard and drops focus at once, then ends the
         * host's loading state 250 ms later on the main thread.
         */
        void deactivate() {
            binding.btnSmartSearchCancel.setVisibility(View.GONE);
            // Hide the keyboard for the search field
            AppUtils.ifNotNull(getHost(), (host) -> {
                hideKeyboard(host);
            });
            binding.etSmartSearchEditable.clearFocus();

            // Reset the host's loading state after a short delay
            AppUtils.runOnMainDelayed(250, () -> {
                resetAfterDelay();
            });
        }

        void clearText() {
            // TextView treats null text as empty, so this fires afterTextChanged with an empty
            // string and the host reloads its entries before the view is deactivated.
            binding.etSmartSearchEditable.setText(null);
            deactivate();
        }
    }

    /**
     * Static because it needs nothing from the adapter; its itemView is what applyFooterHeight
     * resizes.
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {
        // Used for accessing footer properties
        WorklistFooterBinding binding;

        FooterViewHolder(WorklistFooterBinding b) {
            super(b.getRoot());
            binding = b;
        }
    }
}
