// Stand-in for SectionedRecyclerViewAdapter 3.x
// (io.github.luizgrp.sectionedrecyclerviewadapter.utils.EmptyViewHolder), which is not served: a
// view holder for rows that only show their layout.
package io.github.luizgrp.sectionedrecyclerviewadapter.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyViewHolder(View itemView) {
        super(itemView);
    }
}
