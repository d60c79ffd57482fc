/*
 * Timer callback that writes a given text into the filter header's search field and moves the
 * cursor to its end. The adapter's applySearchText schedules it 250 ms after clearing the field.
 */
package com.bradero.connext.worklist;

import app.auth.AppUtils;

class SearchTextCallback implements AppUtils.TimerCallback {
    final WorklistAdapter adapter;
    final WorklistAdapter.FilterViewHolder holder;
    final String text;

    SearchTextCallback(WorklistAdapter theAdapter,  WorklistAdapter.FilterViewHolder theHolder,String theText) {
        adapter = theAdapter;
        holder = theHolder;
        text = theText;
    }

    @Override
    public void call() {
        holder.binding.etSmartSearchEditable.setText(text);
        holder.binding.etSmartSearchEditable.setSelection(text.length());
    }
}
