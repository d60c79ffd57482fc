// Stand-in for SectionedRecyclerViewAdapter 3.x
// (io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter), which is not
// served: a RecyclerView adapter that shows its sections one after another, in the order they were
// added, mapping each adapter position to a section and a row of that section. Each section gets
// its own view types, so rows are only recycled within their section.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM_LOADED = 1;
    private static final int VIEW_TYPE_LOADING = 2;
    private static final int VIEW_TYPE_EMPTY = 3;
    private static final int VIEW_TYPE_QTY = 4;

    private final LinkedHashMap<String, Section> sections = new LinkedHashMap<>();
    private final Map<Section, Integer> viewTypeBases = new HashMap<>();
    private final Map<Integer, Section> sectionsByViewTypeBase = new HashMap<>();
    private int nextViewTypeBase = 0;

    /** Adds the section under a generated key, which is returned. */
    public String addSection(Section section) {
        final String tag = UUID.randomUUID().toString();
        addSection(tag, section);
        return tag;
    }

    /** Adds the section last; a section already under the key is replaced in its place. */
    public void addSection(String tag, Section section) {
        final Section previous = sections.put(tag, section);
        if (previous != null && previous != section && !sections.containsValue(previous)) {
            sectionsByViewTypeBase.remove(viewTypeBases.remove(previous));
        }
        if (!viewTypeBases.containsKey(section)) {
            viewTypeBases.put(section, nextViewTypeBase);
            sectionsByViewTypeBase.put(nextViewTypeBase, section);
            nextViewTypeBase += VIEW_TYPE_QTY;
        }
    }

    public Section getSection(String tag) {
        return sections.get(tag);
    }

    public void removeSection(String tag) {
        final Section removed = sections.remove(tag);
        if (removed != null && !sections.containsValue(removed)) {
            sectionsByViewTypeBase.remove(viewTypeBases.remove(removed));
        }
    }

    public void removeAllSections() {
        sections.clear();
        viewTypeBases.clear();
        sectionsByViewTypeBase.clear();
    }

    /** The section showing the row at the adapter position. */
    public Section getSectionForPosition(int position) {
        // Every section is counted, here and in the other position lookups below, unlike the
        // library, which skips sections that are not visible.
        int start = 0;
        for (Section section : sections.values()) {
            final int end = start + section.getSectionItemsTotal();
            if (position >= start && position < end) {
                return section;
            }
            start = end;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    /** The index among its section's content rows of the row at the adapter position. */
    public int getPositionInSection(int position) {
        int start = 0;
        for (Section section : sections.values()) {
            final int end = start + section.getSectionItemsTotal();
            if (position >= start && position < end) {
                return position - start - (section.hasHeader() ? 1 : 0);
            }
            start = end;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections.values()) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        final Section section = getSectionForPosition(position);
        final int base = viewTypeBases.get(section);
        final int inSection = getPositionInSection(position);
        if (inSection < 0) {
            return base + VIEW_TYPE_HEADER;
        }
        switch (section.getState()) {
            case LOADING:
                return base + VIEW_TYPE_LOADING;
            case EMPTY:
                return base + VIEW_TYPE_EMPTY;
            default:
                return base + VIEW_TYPE_ITEM_LOADED;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Section section = sectionsByViewTypeBase.get(viewType - viewType % VIEW_TYPE_QTY);
        if (section == null) {
            throw new IllegalStateException("No section for view type " + viewType);
        }
        // Only header, item, loading and empty rows are made here, unlike the library, which also
        // makes footer and failed-state rows.
        switch (viewType % VIEW_TYPE_QTY) {
            case VIEW_TYPE_HEADER:
                return section.getHeaderViewHolder(inflate(section.headerResourceId, "header", parent));
            case VIEW_TYPE_LOADING:
                return section.getLoadingViewHolder(inflate(section.loadingResourceId, "loading", parent));
            case VIEW_TYPE_EMPTY:
                return section.getEmptyViewHolder(inflate(section.emptyResourceId, "empty", parent));
            default:
                return section.getItemViewHolder(inflate(section.itemResourceId, "item", parent));
        }
    }

    private static View inflate(Integer layoutResourceId, String row, ViewGroup parent) {
        if (layoutResourceId == null) {
            throw new IllegalStateException("The section has no " + row + " layout resource id");
        }
        return LayoutInflater.from(parent.getContext()).inflate(layoutResourceId, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Section section = getSectionForPosition(position);
        final int inSection = getPositionInSection(position);
        if (inSection < 0) {
            section.onBindHeaderViewHolder(holder);
        } else if (section.getState() == Section.State.LOADED) {
            section.onBindItemViewHolder(holder, inSection);
        }
    }
}
