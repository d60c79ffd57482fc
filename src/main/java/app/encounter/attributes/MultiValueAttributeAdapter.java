/*
 * Keeps an ordered list of string values for one attribute and shows each as a row that can be
 * swiped to reveal a delete button. loadFromFolder fills both the working list and the original
 * list from every matching folder metadata entry, or from the configured default. setValue and
 * applyMetadata add to or replace the working list, and a delete removes one row by index.
 * hasChanges compares the two lists position by position, and saveToFolder and prepareIntent pass
 * the working list on. Each change ends with fragment.refreshAdapter so the section redraws.
 */
package app.encounter.attributes;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.bradero.connext.app.model.realm.AttributeConfigRealm;
import com.bradero.connext.app.model.realm.FolderRealm;
import com.bradero.connext.app.model.realm.MetadataRealm;
import com.bradero.connext.common.view.FFTMTextView;
import com.bradero.connext.encounter.FolderDetailsActivity;
import com.bradero.connext.encounter.FolderDetailsFragment;
import com.fujifilmusa.medical.connext.R;

import app.auth.EmptyCheck;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class MultiValueAttributeAdapter
        extends BaseAttributeAdapter {

    /**
     * Working list shown as rows; setValue and applyMetadata keep out duplicates and empty
     * strings, but loadFromFolder adds entries as they are.
     */
    private final List<String> values = new ArrayList<>();
    /**
     * Snapshot taken by loadFromFolder and used only by hasChanges.
     */
    private final List<String> originalValues = new ArrayList<>();

    static class MultiValueViewHolder
            extends RecyclerView.ViewHolder {
        FFTMTextView valueText;
        Button deleteButton;
        SwipeRevealLayout swipeLayout;
        View separator;

        MultiValueViewHolder(View itemView) {
            super(itemView);

            deleteButton = itemView.findViewById(R.id.btnDeleteValue);
            swipeLayout = itemView.findViewById(R.id.swipeRevealLayout);
            valueText = itemView.findViewById(R.id.tvAttributeItemText);
            separator = itemView.findViewById(R.id.valueViewBottomSeparator);
        }
    }

    public MultiValueAttributeAdapter(FolderDetailsActivity hostActivity,
                                      FolderDetailsFragment fragment,
                                      AttributeConfigRealm attributeConfig
    ) {
        super(
                SectionParameters.builder()
                        .itemResourceId(R.layout.attribute_multi_value_view)
                        .headerResourceId(R.layout.attribute_section_header_view)
                        .build(),
                hostActivity,
                fragment,
                attributeConfig
        );
    }

    private void onAddClicked(View view) {
        // Header clicks do nothing when editing is not allowed.
        if (!canEdit()) return;

        Logger.debug("Clicked section header");

        openValueEditor();
    }

    /**
     * Closes the swipe layout keyed by the value text, removes the value at the row index captured
     * at bind time, then redraws so later rows get their new indexes.
     */
    private void onDeleteClicked(String value, int pos, View view) {
        swipeHelper.closeLayout(value);
        removeValueAt(pos);
        fragment.refreshAdapter();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new MultiValueViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        super.onBindHeaderViewHolder(holder);

        if  (!(holder instanceof SectionHeaderHolder)) {
            return;
        }

        SectionHeaderHolder header = (SectionHeaderHolder) holder;
        MultiValueAttributeAdapter adapter = this;

        header.sectionHeader.setOnClickListener(view -> {
            adapter.onAddClicked(view);
        });

        header.headerIcon.setVisibility((canEdit()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int i) {
        if  (!(holder instanceof MultiValueViewHolder)) {
            return;
        }

        // An empty list binds nothing.
        if  (values.size() == 0) {
            return;
        }

        final MultiValueViewHolder valueHolder = (MultiValueViewHolder) holder;
        final View itemView = valueHolder.itemView;
        final ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();

        // Replaces the layout params with full parent width, keeping the height the item already
        // had.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutParams.height));

        // The swipe helper tracks each row by its value string.
        swipeHelper.bind(valueHolder.swipeLayout,
                values.get(i));

        final String value = ((i < values.size())) ? (values.get(i)) : ("");
        valueHolder.valueText.setText(value);

        valueHolder.deleteButton.setOnClickListener(view -> {
            onDeleteClicked(value, i, view);
        });

        // Locking drag when editing is not allowed keeps the delete button out of reach.
        valueHolder.swipeLayout.setLockDrag(!canEdit());

        /* show the separator between fields */
        boolean doHide = (i == values.size() - 1);

        // Only the last row hides its separator; with three values, rows 0 and 1 show it and row 2
        // does not.
        valueHolder.separator.setVisibility((doHide) ? View.GONE : View.VISIBLE);

        // Rows equal to the configured default are italic, and all others are normal.
        if  (EmptyCheck.isNotEmptyString(value) &&
                (attributeConfig != null) &&
                (value.equals(attributeConfig.realmGet$defaultValue()))) {
            valueHolder.valueText.setTypeface(null,Typeface.ITALIC );
        }
        else {
            valueHolder.valueText.setTypeface(null,Typeface.NORMAL );
        }
    }

    @Override
    public void setValue(String value) {
        /* add this value to the list */
        if  (!(this.values.contains(value)) &&
                !(TextUtils.isEmpty(value))) {
            this.values.add(value);
        }

        fragment.refreshAdapter();
    }

    /**
     * Return true if there are unsaved edits to any metadata values
     * in the adapter
     */
    @Override
    public boolean hasChanges() {
        boolean bResult;

        bResult = false;

        // Empty original: changed if any value exists now. Non-empty original: changed if the list
        // was cleared or its size differs; otherwise values are compared in order, treating two
        // empty strings as equal. For example original [a, b] and current [b, a] count as changed.
        if  (originalValues.isEmpty()) {
            bResult = (!values.isEmpty());
        }
        else if  (values.isEmpty()) {
            bResult = (true);
        }
        else if  (originalValues.size() != values.size()) {
            bResult = (true);
        }
        else {
            for (int i = 0;i < originalValues.size();i++) {
                String originalValue = originalValues.get(i);
                String value = values.get(i);

                if  (TextUtils.isEmpty(originalValue)) {
                    if  (TextUtils.isEmpty(value)) {
                        continue;
                    }
                    bResult = (true);
                }
                else if  (TextUtils.isEmpty(value)) {
                    bResult = (true);
                }
                else if  (!(originalValue.equals(value))) {
                    bResult = (true);
                }
                else {
                    continue;
                }

                // Reached only after a difference was found, so the loop stops at the first one.
                break;
            }
        }

        return (bResult);
    }

    @Override
    public boolean hasValue() { return ((!values.isEmpty())); }

    @Override
    public void loadFromFolder(FolderRealm folder) {
        boolean bEmpty = (true);

        if  (folder != null &&
                this.attributeConfig != null) {
            // Every matching entry is collected in folder order with no break, so a folder with
            // two entries for this attribute gives two rows.
            for (MetadataRealm metadata : folder.realmGet$metadataEntries()) {
                if  (metadata.realmGet$attributeUuid().equals(this.attributeConfig.realmGet$attributeUuid())) {
                    /* if we reach this point then there is metadata to load */
                    values.add(metadata.realmGet$attributeValue());

                    originalValues.add(metadata.realmGet$attributeValue());

                    bEmpty = (false);
                }
            }//end loop
        }

        /* populate value from default */
        if  ((this.attributeConfig != null) &&
                (bEmpty) &&
                (fragment.shouldApplyDefault()) &&
                (EmptyCheck.isNotEmptyString(this.attributeConfig.realmGet$defaultValue())) ) {
            // The default fills both lists only when no entry matched, the fragment allows
            // defaults and the default is non-empty, so hasChanges stays false until the user
            // edits.
            this.values.add(this.attributeConfig.realmGet$defaultValue());
            this.originalValues.add(this.attributeConfig.realmGet$defaultValue());
        }
    }

    /**
     * Return the size of the values list
     */
    @Override
    public int getContentItemsTotal() {
        return values.size();
    }

    /**
     * Replace the local list of values with the given distinct, non-empty values
     * @param values of metadata values
     */
    @Override
    public void applyMetadata(List values) {
        // Existing values are dropped first, and the kept values stay in input order; for example
        // [a, "", a, b] becomes [a, b].
        this.values.clear();

        // Each element is used as a String, so the given list must hold strings.
        for (String value : (List<String>) values) {
            if  (!this.values.contains(value) &&
            EmptyCheck.isNotEmptyString(value)) { this.values.add(value); }
        }

        fragment.refreshAdapter();
    }

    /**
     * Add a metadata entry to the folder for each value of this attribute
     */
    @Override
    public void saveToFolder(FolderRealm folder) {
        MetadataRealm metadata;

        // Writes one entry per value in list order; a null folder writes nothing, and
        // attributeConfig must be set.
        if  (folder != null) {
            for (String value : values) {
                metadata = new MetadataRealm(this.attributeConfig.realmGet$attributeUuid(), value);

                folder.realmGet$metadataEntries().add(metadata);
            }
        }
    }

    @Override
    public void prepareIntent(Intent intent) {
        if  (!(this.values.isEmpty())) {
            // The cast holds because values is created as an ArrayList; an empty list adds no
            // extra at all.
            intent.putStringArrayListExtra("fftm_intent_attribute_value_list", (ArrayList<String>) this.values);
        }
    }

    void removeValueAt(int valueIndex) {
        // Out-of-range indexes, such as one from a row bound before an earlier delete, are
        // ignored.
        if  (valueIndex >= 0 && valueIndex < this.values.size()) {
            this.values.remove(valueIndex);
        }
    }
}
