/*
 * Shows the worklist as one section of a sectioned RecyclerView and relies on WorklistDataSource
 * for row count, row data, binding and click handling. Results arrive through accept, which sets
 * the empty or loaded state and passes the list to the data source as a non-user-initiated update.
 * A row tap goes to the data source's click handling, and the uuid it returns is reported to the
 * WorklistSectionController as the selected entry. The data source, activity and controller are
 * held weakly, so each getter may return null and callers skip their work when it does.
 */
package com.bradero.connext.worklist;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.utils.EmptyViewHolder;

import android.content.res.Resources;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;

import app.auth.AppUtils;

import com.bradero.connext.app.model.PatientWorklistEntry;
import com.bradero.connext.app.model.realm.EncounterRealm;
import com.fujifilmusa.medical.connext.R;

import app.ui.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.List;

import app.search.ResultListCallback;
import app.search.SearchHeaderHolder;

public class WorklistEncounterSection extends Section implements ResultListCallback {

  private final WeakReference<BaseActivity> activityRef;
  private final WeakReference<WorklistDataSource> dataSourceRef;
  private final WeakReference<WorklistSectionController> listenerRef;

  /**
   * Passed to the data source as the selected row when binding; it starts at 0, so the first row
   * is drawn selected until a click changes it.
   */
  private int selectedPosition = 0;

  public WorklistEncounterSection(BaseActivity activity, WorklistSectionController listener, WorklistDataSource dataSource) {
    super(SectionParameters.builder()
        .itemResourceId(R.layout.worklist_list_item_view)
        .headerResourceId(R.layout.search_result_header_view)
        .emptyResourceId(R.layout.search_result_empty_view)
        .loadingResourceId(R.layout.search_result_loading_view)
        .build());
    activityRef = new WeakReference<>(activity);
    dataSourceRef = new WeakReference<>(dataSource);
    listenerRef = new WeakReference<>(listener);

    setState(Section.State.LOADING);
  }

  private static void reportSelectedEntry(String worklistEntryUuid, WorklistSectionController listener) {
    listener.setSelectedEntryUuid(worklistEntryUuid);
  }

  private String getEntriesTitle() {
    Resources resources = getActivity().getResources();
    return resources.getString(R.string.worklist_entries);
  }

  private static void setHeaderText(SearchHeaderHolder h, String headerText) {
    h.titleView.setText(headerText);
  }

  private void onRowClicked(
      WorklistItemViewHolder holder,
      WorklistDataSource dataSource,
      EncounterRealm encounter,
      PatientWorklistEntry worklistEntry,
      int old_pos,
      View view
  ) {
    // Current adapter position of the tapped row, passed with old_pos so the data source can
    // rebind both rows.
    int selected_pos = holder.getAdapterPosition();
    // Stores the position this row was bound at, which later binds compare against to mark the
    // selected row.
    this.selectedPosition = old_pos;

    String retWorklistEntryUuid = dataSource.handleEncounterClick(encounter, worklistEntry, old_pos, selected_pos);
    // Reported only while the controller is still alive.
    AppUtils.ifNotNull(getListener(), listener -> reportSelectedEntry(retWorklistEntryUuid, listener));
  }

  @Override
  public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder) {
    // The instanceof check skips a null holder as well as holders of another type.
    if (!(viewHolder instanceof SearchHeaderHolder)) {
      return;
    }

    SearchHeaderHolder h = (SearchHeaderHolder) viewHolder;
    AppUtils.tryGet(() -> getEntriesTitle())
        .ifPresent(headerText -> setHeaderText(h, headerText));
  }

  @Override
  public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (!(holder instanceof WorklistItemViewHolder)) {
      return;
    }

    final WorklistItemViewHolder h = (WorklistItemViewHolder) holder;
    final WorklistDataSource dataSource = getDataSource();
    if (dataSource == null) {
      return;
    }

    // For a saved position only the encounter is non-null; for a worklist position the entry is
    // set and the encounter is its stored match, if any.
    final EncounterRealm encounter = dataSource.getEncounterAt(position);
    final PatientWorklistEntry worklistEntry = dataSource.getEntryAt(position);
    dataSource.bindEncounterRow(h, encounter, worklistEntry, position, selectedPosition);
    // Captures this bind's position, encounter and entry; a rebind replaces the listener so a
    // recycled row acts on its current data.
    h.itemView.setOnClickListener(view -> onRowClicked(h, dataSource, encounter, worklistEntry, position, view));
  }

  BaseActivity getActivity() {
    if (activityRef == null || activityRef.get() == null) {
      return null;
    }

    return activityRef.get();
  }

  WorklistSectionController getListener() {
    if (listenerRef == null || listenerRef.get() == null) {
      return null;
    }

    return listenerRef.get();
  }

  WorklistDataSource getDataSource() {
    if (dataSourceRef == null || dataSourceRef.get() == null) {
      return null;
    }

    return dataSourceRef.get();
  }

  @Override
  public void accept(List list) {
    // The state is set from this list before the data source update, so an empty result shows the
    // empty view even when saved encounters exist.
    if (list == null || list.size() == 0) {
      setState(Section.State.EMPTY);
    } else {
      setState(Section.State.LOADED);
    }

    WorklistDataSource dataSource = getDataSource();
    if (dataSource == null) {
      return;
    }
    // Passing false keeps the saved encounters loaded so far; only the stored encounters and
    // worklist entries are refreshed.
    dataSource.updateEntries(list, false);
  }

  @Override
  public int getContentItemsTotal() {
    WorklistDataSource dataSource = getDataSource();
    // No rows are reported while the data source is gone.
    if (dataSource == null) {
      return 0;
    }

    return dataSource.getItemCount();
  }

  @Override
  public RecyclerView.ViewHolder getEmptyViewHolder(View view) {
    return new EmptyViewHolder(view);
  }

  @Override
  public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
    return new SearchHeaderHolder(view);
  }

  @Override
  public RecyclerView.ViewHolder getItemViewHolder(View view) {
    return new WorklistItemViewHolder(view);
  }

  @Override
  public RecyclerView.ViewHolder getLoadingViewHolder(View view) {
    return new EmptyViewHolder(view);
  }
}
