package app.encounter.attributes;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

import java.util.List;

/**
 * An adapter for the attribute/value control.
 */
public class SingleValueAttributeAdapter extends BaseAttributeAdapter {

    /**
     * The original value of this attribute, before changes were applied.
     */
    private String originalValue = null;

    /**
     * The value as to represent in the UI.
     */
    private String selectedValue = null;

    /**
     * Initializes a new instance.
     *
     * @param fragment        The fragment to which this adapter is attached.
     * @param attributeConfig The attribute configuration associated with this adapter.
     */
    public SingleValueAttributeAdapter(FolderDetailsActivity activity, FolderDetailsFragment fragment, AttributeConfigRealm attributeConfig) {
        super(SectionParameters.builder()
                .itemResourceId(R.layout.attribute_single_value_view)
                .headerResourceId(R.layout.attribute_section_header_view)
                .build(), activity, fragment, attributeConfig);
    }

    @Override
    public void applyMetadata(List metadata) {
    }

    /**
     * Clears the entry at the specified position.
     * It will always be the first item in this adapter type.
     */
    void clearValue(int position) {
        // The position is ignored. This adapter holds at most one value, so clearing it empties
        // the list and getContentItemsTotal() drops to 0.
        selectedValue = null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder) {
        super.onBindHeaderViewHolder(viewHolder);

        if (!(viewHolder instanceof BaseAttributeAdapter.SectionHeaderHolder)) {
            return;
        }

        SectionHeaderHolder groupViewHolder = (SectionHeaderHolder) viewHolder;

        // The whole header opens the editor, in addition to the icon handler set in
        // super.onBindHeaderViewHolder.
        groupViewHolder.sectionHeader.setOnClickListener(v -> onSectionHeaderClicked(v));
        groupViewHolder.headerIcon.setVisibility(canEdit() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (!(viewHolder instanceof SingleValueAttributeAdapter.SingleValueHolder)) {
            return;
        }

        SingleValueHolder itemViewHolder = (SingleValueAttributeAdapter.SingleValueHolder) viewHolder;

        ViewGroup.LayoutParams params = itemViewHolder.itemView.getLayoutParams();
        // RecyclerView expects RecyclerView.LayoutParams on its children. The width is forced to
        // match the parent and the inflated height is kept.
        itemViewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, params.height));

        // The value string keys the swipe state, so after the value changes the row is tracked as
        // a new item.
        swipeHelper.bind(itemViewHolder.swipeLayout, selectedValue);
        // Swiping is locked while editing is not allowed, so the delete button cannot be revealed.
        itemViewHolder.swipeLayout.setLockDrag(!canEdit());

        itemViewHolder.itemText.setText(selectedValue);

        // Set up the "click" handler for the value view.
        itemViewHolder.valueLayout.setOnClickListener(v -> onValueClicked(v));

        // Set up a handler for the delete button.
        itemViewHolder.deleteButton.setOnClickListener(v -> onDeleteClicked(v));

        // Show the selection icon only when editing is allowed.
        itemViewHolder.selectionIcon.setVisibility(canEdit() ? View.VISIBLE : View.GONE);

        // A value equal to the configured default is shown in italics; an empty value is never
        // italic.
        if (EmptyCheck.isNotEmptyString(selectedValue) && attributeConfig != null && selectedValue.equals(attributeConfig.realmGet$defaultValue())) {
            itemViewHolder.itemText.setTypeface(null, Typeface.ITALIC);
        } else {
            itemViewHolder.itemText.setTypeface(null, Typeface.NORMAL);
        }
    }

    @Override
    public void setValue(String value) {
        this.selectedValue = value;
        // Refresh even if the new value is the same as the old.
        fragment.refreshAdapter();
    }

    @Override
    public boolean hasChanges() {
        // Null and empty count as the same here. Examples: "" to "A" is a change, "A" to null is a
        // change, "A" to "A" is not, null to "" is not.
        if (TextUtils.isEmpty(originalValue)) {
            return !TextUtils.isEmpty(selectedValue);
        } else {
            if (TextUtils.isEmpty(selectedValue)) {
                return true;
            } else {
                return !originalValue.equals(selectedValue);
            }
        }
    }

    @Override
    public boolean hasValue() {
        return !TextUtils.isEmpty(selectedValue);
    }

    @Override
    public void loadFromFolder(FolderRealm folder) {
        boolean allowDefault = true;
        if (folder != null && attributeConfig != null) {
            for (MetadataRealm entry : folder.realmGet$metadataEntries()) {
                // Only the first entry for this attribute is used; later duplicates are ignored.
                if (entry.realmGet$attributeUuid().equals(attributeConfig.realmGet$attributeUuid())) {
                    selectedValue = entry.realmGet$attributeValue();
                    originalValue = entry.realmGet$attributeValue();
                    // Any matching entry blocks the default, even one whose stored value is empty.
                    allowDefault = false;
                    break;
                }
            }
        }

        // If the attribute does not have a value, the default value is applied when the fragment allows it
        if (attributeConfig != null &&
                allowDefault &&
                fragment.shouldApplyDefaults() &&
                EmptyCheck.isNotEmptyString(attributeConfig.realmGet$defaultValue())) {
            // Setting both fields makes an applied default count as unchanged in hasChanges.
            selectedValue = attributeConfig.realmGet$defaultValue();
            originalValue = attributeConfig.realmGet$defaultValue();
        }
    }

    /**
     * Handles the click event for the delete button in a row.
     */
    private void onDeleteClicked(View v) {
        swipeHelper.closeLayout(selectedValue);
        clearValue(0); // There will only ever be one value in a single-value attribute
        fragment.refreshAdapter();
    }

    /**
     * Handles the click event for a section header.
     * Opens the attribute value editor.
     */
    private void onSectionHeaderClicked(View v) {
        if (!canEdit()) {
            return;
        }

        Logger.log("Clicked section header");
        openValueEditor();
    }

    /**
     * Handles the click event for the attribute value row.
     * Opens the attribute value editor.
     */
    private void onValueClicked(View v) {
        if (!canEdit()) {
            return;
        }

        openValueEditor();
    }

    @Override
    public int getContentItemsTotal() {
        // Only null hides the row. An empty string still gives one row, although hasValue reports
        // false for it.
        if (selectedValue == null) {
            return 0;
        } else {
            return 1; // There is only one possible "row"
        }
    }

    @Override
    public void saveToFolder(FolderRealm folder) {
        // Null or empty values write nothing. This only appends a new entry and never removes
        // existing ones.
        if (!TextUtils.isEmpty(selectedValue) && selectedValue != null) {
            if (folder != null) {
                MetadataRealm md = new MetadataRealm(attributeConfig.realmGet$attributeUuid(), selectedValue);
                folder.realmGet$metadataEntries().add(md);
            }
        }
    }

    @Override
    public void prepareIntent(Intent intent) {
    }

    /**
     * Creates the view holder that this adapter uses for value rows.
     */
    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new SingleValueAttributeAdapter.SingleValueHolder(view);
    }

    /**
     * Holds the view items for an attribute value entry in this adapter.
     */
    static class SingleValueHolder extends RecyclerView.ViewHolder {

        SwipeRevealLayout swipeLayout;
        Button deleteButton;
        LinearLayout valueLayout;
        FFTMTextView itemText;
        ImageView selectionIcon;

        SingleValueHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipeRevealLayout);
            deleteButton = itemView.findViewById(R.id.btnDeleteValue);
            valueLayout = itemView.findViewById(R.id.singleValueViewLayout);
            itemText = itemView.findViewById(R.id.tvAttributeItemText);
            selectionIcon = itemView.findViewById(R.id.ivAttributeSelectionIcon);
        }
    }
}
