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
import com.bradero.connext.encounter.attributes.BodyMapActivity;
import com.fujifilmusa.medical.connext.R;

import app.auth.EmptyCheck;
import app.config.AppConstants;
import logging.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An adapter for the attribute/value control.
 */
public class BodyMapAttributeAdapter extends BaseAttributeAdapter {

    /**
     * The values to display in the list.
     */
    private final List values = new ArrayList<>();

    /**
     * The original values of this attribute, before changes were applied.
     */
    private final List originalValues = new ArrayList<>();

    /**
     * Set to true if the configuration indicates only one value should be supported.
     */
    private boolean singleMode = false;

    /**
     * Initializes a new instance.
     *
     * @param fragment        The fragment to which this adapter is attached.
     * @param attributeConfig The attribute configuration associated with this adapter.
     */
    public BodyMapAttributeAdapter(FolderDetailsActivity activity, FolderDetailsFragment fragment, AttributeConfigRealm attributeConfig) {
        // The singleMode field is not set while super runs, so the layout is chosen with the
        // static isSingleValueConfig on the config itself.
        super(SectionParameters.builder()
                .itemResourceId(isSingleValueConfig(attributeConfig) ? R.layout.attribute_single_value_view : R.layout.attribute_multi_value_view)
                .headerResourceId(R.layout.attribute_section_header_view)
                .build(), activity, fragment, attributeConfig);

        // This must match isSingleValueConfig. getItemViewHolder picks the holder type from
        // singleMode, and that holder looks up views from the layout chosen above. A null config
        // means multi mode.
        if (attributeConfig != null && !attributeConfig.realmGet$allowMultipleValues()) {
            singleMode = true;
        }
    }

    @Override
    public void applyMetadata(List metadata) {
    }

    /**
     * Handles the click event for a section header.
     * Opens the value editor.
     */
    private void onAddClicked(View v) {
        if (!canEdit()) {
            return;
        }

        Logger.log("Clicked section header");
        openValueEditor();
    }

    /**
     * Gets a value indicating whether the configuration allows only a single value.
     */
    private static boolean isSingleValueConfig(AttributeConfigRealm config) {
        return config != null && !config.realmGet$allowMultipleValues();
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

    /**
     * Handles a click event for deleting a value entry from this attribute.
     */
    private void onSingleDeleteClicked(String oldValue, View v) {
        swipeHelper.closeLayout(oldValue);
        // Single mode always shows the value at index 0, whatever the adapter position.
        removeValue(0); // Single value attributes will always have one item with zero index
        fragment.refreshAdapter();
    }

    /**
     * Handles a click event for deleting a value entry from this attribute.
     */
    private void onMultiDeleteClicked(String oldValue, int position, View v) {
        swipeHelper.closeLayout(oldValue);
        // The position comes from the bind that set this listener. If the list has since shrunk,
        // removeValue ignores an out-of-range index.
        removeValue(position);
        fragment.refreshAdapter();
    }

    /**
     * Appends the specified value to the end of the list.
     */
    private void addValue(String newValue) {
        // In single mode the list is replaced, so values never holds more than one item.
        // originalValues records each loaded value, so a freshly loaded adapter starts with
        // hasChanges false.
        if (this.singleMode) {
            values.clear();
            values.add(newValue);
            originalValues.add(newValue);
        } else {
            values.add(newValue);
            originalValues.add(newValue);
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder) {
        super.onBindHeaderViewHolder(viewHolder);

        if (!(viewHolder instanceof BaseAttributeAdapter.SectionHeaderHolder)) {
            return;
        }

        SectionHeaderHolder groupViewHolder = (SectionHeaderHolder) viewHolder;

        // Set up a handler for section header clicks.
        groupViewHolder.sectionHeader.setOnClickListener(v -> onAddClicked(v));
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Single mode always binds index 0 and ignores position. getContentItemsTotal() is 0 for an empty list, so no
        // row is bound then.
        if (singleMode) {
            if (!(viewHolder instanceof BodyMapAttributeAdapter.SingleValueRowHolder)) {
                return;
            }

            SingleValueRowHolder itemViewHolder = (SingleValueRowHolder) viewHolder;

            ViewGroup.LayoutParams params = itemViewHolder.itemView.getLayoutParams();
            // RecyclerView expects RecyclerView.LayoutParams on its children. The width is forced
            // to match the parent and the inflated height is kept.
            itemViewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, params.height));

            String item = (String) values.get(0);

            swipeHelper.bind(itemViewHolder.swipeLayout, item);
            itemViewHolder.swipeLayout.setLockDrag(!canEdit());

            itemViewHolder.itemText.setText(item);

            // Set up the "click" handler for the value view.
            itemViewHolder.valueLayout.setOnClickListener(v -> onValueClicked(v));

            // Set up a handler for the delete button.
            itemViewHolder.deleteButton.setOnClickListener(v -> onSingleDeleteClicked(item, v));

            // Show the selection icon only when editing is allowed.
            itemViewHolder.selectionIcon.setVisibility(canEdit() ? View.VISIBLE : View.GONE);

            // A value equal to the configured default is shown in italics; an empty value is never
            // italic.
            if (EmptyCheck.isNotEmptyString(item) && attributeConfig != null && item.equals(attributeConfig.realmGet$defaultValue())) {
                itemViewHolder.itemText.setTypeface(null, Typeface.ITALIC);
            } else {
                itemViewHolder.itemText.setTypeface(null, Typeface.NORMAL);
            }
        } else {
            if (!(viewHolder instanceof BodyMapAttributeAdapter.MultiValueRowHolder)) {
                return;
            }

            MultiValueRowHolder itemViewHolder = (MultiValueRowHolder) viewHolder;

            ViewGroup.LayoutParams params = itemViewHolder.itemView.getLayoutParams();
            itemViewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, params.height));

            swipeHelper.bind(itemViewHolder.swipeLayout, (String) values.get(position));

            String item = position < values.size() ? (String) values.get(position) : "";

            itemViewHolder.itemText.setText(item);

            // Set up a handler for the delete button.
            itemViewHolder.deleteButton.setOnClickListener(v -> onMultiDeleteClicked(item, position, v));

            // Swiping is locked while editing is not allowed, so the delete button cannot be
            // revealed.
            itemViewHolder.swipeLayout.setLockDrag(!canEdit());

            // No separator after the last item.
            boolean isLastItem = position == values.size() - 1;
            // With a single value, the only row is also the last, so it shows no separator.
            itemViewHolder.separator.setVisibility(isLastItem ? View.GONE : View.VISIBLE);

            if (EmptyCheck.isNotEmptyString(item) && attributeConfig != null && item.equals(attributeConfig.realmGet$defaultValue())) {
                itemViewHolder.itemText.setTypeface(null, Typeface.ITALIC);
            } else {
                itemViewHolder.itemText.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    @Override
    public void setValue(String value) {
        // If we are in single-mode, set the field value and we're done

        // If the incoming value is already in our list, do nothing.
        if (this.singleMode) {
            // Unlike multi mode, a null or empty value is stored here too. getContentItemsTotal() then reports one
            // row, and saveToFolder writes nothing for that lone empty value.
            values.clear();
            values.add(value);
            fragment.refreshAdapter();
        } else {
            // Duplicate and empty values are dropped, but the refresh below still runs.
            if (!values.contains(value) && !TextUtils.isEmpty(value)) {
                values.add(value);
            }

            fragment.refreshAdapter();
        }
    }

    @Override
    public boolean hasChanges() {
        // Lists are compared in order. For example, ["A","B"] against ["B","A"] counts as changed,
        // and lists of different sizes always count as changed.
        if (originalValues.isEmpty()) {
            return !values.isEmpty();
        } else {
            if (values.isEmpty()) {
                return true;
            } else {
                if (originalValues.size() != values.size()) {
                    return true;
                } else {
                    for (int i = 0; i < originalValues.size(); i++) {
                        String curr = (String) originalValues.get(i);
                        String next = (String) values.get(i);
                        if (TextUtils.isEmpty(curr)) {
                            if (!TextUtils.isEmpty(next)) {
                                return true;
                            }
                        } else {
                            if (TextUtils.isEmpty(next)) {
                                return true;
                            } else {
                                if (!curr.equals(next)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    @Override
    public boolean hasValue() {
        return !values.isEmpty();
    }

    /**
     * Opens the body map editor for this attribute.
     */
    @Override
    void openValueEditor() {
        // Replaces the base editor entirely. It opens the body map with VALUE_INTENT_BODY_MAP and
        // never calls prepareIntent, so the attribute config uuid extra is not sent.
        if (!canEdit()) {
            return;
        }

        if (!checkActivityReady()) {
            return;
        }

        // Make sure keyboard is closed.
        if (fragment != null) {
            fragment.hideKeyboard();
        }

        AttributeActivityBase host = getHostActivity();
        if (host != null && fragment != null) {
            Intent intent = new Intent(host, BodyMapActivity.class);

            FolderRealm folder = fragment.getFolder();
            String patientInstanceUuid = fragment.getPatientInstanceUuid();
            // The patient instance uuid is sent only when it is non-empty.
            if (EmptyCheck.isNotEmptyString(patientInstanceUuid)) {
                intent.putExtra("fftm_intent_extra_patient_instance_uuid", patientInstanceUuid);
            }

            if (folder != null) {
                intent.putExtra("fftm_intent_extra_folder_uuid", folder.realmGet$uuid());
            }

            if (attributeConfig != null) {
                intent.putExtra("fftm_intent_extra_attribute_uuid", attributeConfig.realmGet$attributeUuid());
            }

            String epicUserId = fragment.getEpicUserId();
            if (!TextUtils.isEmpty(epicUserId)) {
                intent.putExtra("fftm_intent_extra_epic_user_id", epicUserId);
            }

            if (attributeConfig != null && EmptyCheck.isNotEmptyString(attributeConfig.realmGet$defaultValue())) {
                intent.putExtra("fftm_intent_attribute_default_value", attributeConfig.realmGet$defaultValue());
            }

            // awaitingResult is set only after the launch, so checkActivityReady blocks a second
            // open in dual pane mode.
            getHostActivity().launchValueIntent(intent, AppConstants.ValueIntentType.VALUE_INTENT_BODY_MAP);
            awaitingResult = true;
        }
    }

    @Override
    public void loadFromFolder(FolderRealm folder) {
        boolean allowDefault = true;
        if (folder != null && attributeConfig != null) {
            for (MetadataRealm entry : folder.realmGet$metadataEntries()) {
                if (entry.realmGet$attributeUuid().equals(attributeConfig.realmGet$attributeUuid())) {
                    // Each matching entry is appended in both modes; single mode stops after the
                    // first.
                    addValue(entry.realmGet$attributeValue());
                    // In single mode only the first matching entry is used.
                    if (singleMode) {
                        allowDefault = false;
                        break;
                    } else {
                        // Any match, in either mode, blocks the default value.
                        allowDefault = false;
                    }
                }
            }
        }

        // If the attribute does not have a value, the default value is applied when the fragment allows it
        if (attributeConfig != null &&
                allowDefault &&
                fragment.shouldApplyDefaults() &&
                EmptyCheck.isNotEmptyString(attributeConfig.realmGet$defaultValue())) {
            // The default goes through addValue, so it is also recorded as original and does not
            // count as a change.
            addValue(attributeConfig.realmGet$defaultValue());
        }
    }

    /**
     * Removes the specified value from the list.
     */
    void removeValue(int position) {
        // Out-of-range positions are ignored. originalValues is left unchanged, so a removal shows
        // up in hasChanges.
        if (position < values.size()) {
            values.remove(position);
        }
    }

    @Override
    public int getContentItemsTotal() {
        // One row per stored value, including an empty string stored in single mode.
        return values.size();
    }

    @Override
    public void saveToFolder(FolderRealm folder) {
        if (values.isEmpty()) {
            return;
        }

        // A lone empty value writes nothing. With two or more values, every entry is written,
        // empty ones included.
        if (values.size() == 1) {
            String value = (String) values.get(0);
            if (TextUtils.isEmpty(value) || value == null) {
                return;
            }
        }

        if (folder != null) {
            // Entries are appended in list order; existing folder entries are not removed here.
            for (Iterator i = values.iterator(); i.hasNext();) {
                String value = (String) i.next();
                MetadataRealm md = new MetadataRealm(attributeConfig.realmGet$attributeUuid(), value);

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
        // Must agree with the constructor's layout choice: SingleValueRowHolder needs the views of
        // the single-value layout.
        return singleMode ? new SingleValueRowHolder(view) : new MultiValueRowHolder(view);
    }

    /**
     * Holds the view items for an attribute value entry in this adapter.
     */
    static class SingleValueRowHolder extends RecyclerView.ViewHolder {

        SwipeRevealLayout swipeLayout;
        Button deleteButton;
        LinearLayout valueLayout;
        FFTMTextView itemText;
        ImageView selectionIcon;

        SingleValueRowHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipeRevealLayout);
            deleteButton = itemView.findViewById(R.id.btnDeleteValue);
            valueLayout = itemView.findViewById(R.id.singleValueViewLayout);
            itemText = itemView.findViewById(R.id.tvAttributeItemText);
            selectionIcon = itemView.findViewById(R.id.ivAttributeSelectionIcon);
        }
    }

    /**
     * Holds the view items for an attribute value entry in this adapter.
     */
    static class MultiValueRowHolder extends RecyclerView.ViewHolder {

        SwipeRevealLayout swipeLayout;
        Button deleteButton;
        FFTMTextView itemText;
        View separator;
        MultiValueRowHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipeRevealLayout);
            deleteButton = itemView.findViewById(R.id.btnDeleteValue);
            itemText = itemView.findViewById(R.id.tvAttributeItemText);
            separator = itemView.findViewById(R.id.valueViewBottomSeparator);
        }
    }
}
