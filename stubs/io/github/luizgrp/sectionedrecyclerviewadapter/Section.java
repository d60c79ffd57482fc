// Stand-in for SectionedRecyclerViewAdapter 3.x
// (io.github.luizgrp.sectionedrecyclerviewadapter.Section), which is not served: one section of a
// SectionedRecyclerViewAdapter. It shows its header row (when it has a header layout), then by
// its state either its content rows (LOADED) or a single loading or empty row.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import io.github.luizgrp.sectionedrecyclerviewadapter.utils.EmptyViewHolder;

public abstract class Section {

    public enum State {
        LOADING,
        LOADED,
        EMPTY
    }

    private State state = State.LOADED;

    final Integer itemResourceId;
    final Integer headerResourceId;
    final Integer loadingResourceId;
    final Integer emptyResourceId;

    public Section(SectionParameters sectionParameters) {
        this.itemResourceId = sectionParameters.itemResourceId;
        this.headerResourceId = sectionParameters.headerResourceId;
        this.loadingResourceId = sectionParameters.loadingResourceId;
        this.emptyResourceId = sectionParameters.emptyResourceId;
    }

    /** Takes effect when the adapter is next notified of a change. */
    public final void setState(State state) {
        this.state = state;
    }

    public final State getState() {
        return state;
    }

    public final boolean hasHeader() {
        return headerResourceId != null;
    }

    /** The rows this section shows: the header, if any, then its content or state row. */
    public final int getSectionItemsTotal() {
        final int contentTotal = state == State.LOADED ? getContentItemsTotal() : 1;
        return contentTotal + (hasHeader() ? 1 : 0);
    }

    /** The number of content rows while the section is LOADED. */
    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new EmptyViewHolder(view);
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }

    public RecyclerView.ViewHolder getLoadingViewHolder(View view) {
        return new EmptyViewHolder(view);
    }

    public RecyclerView.ViewHolder getEmptyViewHolder(View view) {
        return new EmptyViewHolder(view);
    }
}
