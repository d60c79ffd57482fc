/*
 * Keeps one free-text value for an attribute and shows it as an editable row under a section
 * header. loadFromFolder fills value and originalValue from the folder's first matching metadata
 * entry, or else from the configured default. Tapping the header runs openValueEditor, which makes
 * the row appear and asks the next bind to focus it and raise the keyboard. A TextWatcher copies
 * each edit back into value, hasChanges compares it with originalValue, and saveToFolder writes it
 * as one metadata entry. The adapter registers on the default EventBus so an FFTMScrollEvent can
 * drop a row left empty.
 */
package app.encounter.attributes;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import com.bradero.connext.app.model.event.FFTMScrollEvent;
import com.bradero.connext.app.model.realm.AttributeConfigRealm;
import com.bradero.connext.app.model.realm.FolderRealm;
import com.bradero.connext.app.model.realm.MetadataRealm;
import com.bradero.connext.common.view.FFTMEditText;
import com.bradero.connext.encounter.FolderDetailsActivity;
import com.bradero.connext.encounter.FolderDetailsFragment;
import com.fujifilmusa.medical.connext.R;

import app.auth.AppUtils;
import app.auth.EmptyCheck;
import app.util.UiUtils;
import logging.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles the display and management of FreeformAttribute type metadata values within the encounter RecyclerView
 */
public class FreeformAttributeAdapter
        extends BaseAttributeAdapter {

    static class FreeformViewHolder extends RecyclerView.ViewHolder {

        FFTMEditText editText;
        TextWatcher textWatcher;

        FreeformViewHolder(View itemView) {
            super(itemView);

            editText = itemView.findViewById(R.id.etFreeformValueView);
        }
    }

    /**
     * Value as loaded from the folder or the default; hasChanges compares the current value
     * against it.
     */
    private String originalValue = null;
    /**
     * Null means no row is shown, while an empty string shows an empty editable row; see
     * getContentItemsTotal.
     */
    public String value = null;
    /**
     * Set by openValueEditor and cleared by the next item bind, so focus and keyboard are
     * requested once per editor opening.
     */
    private boolean pendingFocus = false;

    public FreeformAttributeAdapter(FolderDetailsActivity hostActivity,
                                    FolderDetailsFragment fragment,
                                    AttributeConfigRealm attributeConfig) {
        super(
                SectionParameters.builder()
                        .itemResourceId(R.layout.attribute_freeform_value_view)
                        .headerResourceId(R.layout.attribute_section_header_view)
                        .build(),
                hostActivity,
                fragment,
                attributeConfig);

        // Registration lets onMessageEvent receive FFTMScrollEvent on the main thread.
        EventBus.getDefault().register(this);
    }

    private void onAddClicked(View view) {
        openValueEditor();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new FreeformViewHolder(view);
    }

    private boolean onEditorAction(FreeformViewHolder holder, TextView editText, int actionId, KeyEvent keyEvent) {
        if  (actionId == EditorInfo.IME_ACTION_DONE) {
            holder.editText.clearFocus();
            UiUtils.hideKeyboard(getHostActivity());
        }

        // Returns true for every action, so the editor action always counts as handled; only Done
        // clears focus and hides the keyboard.
        return  (true);
    }

    private void showKeyboard(FreeformViewHolder holder) {
        UiUtils.showKeyboard(fragment.getActivity(),
                holder.editText);
    }

    private void updateTypeface(FreeformViewHolder holder) {
        final int               fontStyle;

        // Italic marks a value equal to the configured default; any other value, including an
        // empty or null one, is shown normal.
        if  (EmptyCheck.isNotEmptyString(value) &&
                (attributeConfig != null) &&
                (value.equals(attributeConfig.realmGet$defaultValue()))) {
            fontStyle = Typeface.ITALIC;
        }
        else {
            fontStyle = Typeface.NORMAL;
        }

        holder.editText.setTypeface(null, fontStyle);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        super.onBindHeaderViewHolder(holder);

        if  (!(holder instanceof SectionHeaderHolder)) {
            return;
        }

        SectionHeaderHolder         header = (SectionHeaderHolder) holder;
        FreeformAttributeAdapter    adapter = this;

        header.sectionHeader.setOnClickListener(view -> {
            adapter.onAddClicked(view);
        });

        /* icon */
        header.headerIcon.setImageResource(R.drawable.ic_edit_dark);
        // Five dp of padding on each side, converted to pixels.
        header.headerIcon.setPadding(UiUtils.dpToPxApp(5), UiUtils.dpToPxApp(5), UiUtils.dpToPxApp(5), UiUtils.dpToPxApp(5));

        // The edit icon shows only when canEdit allows editing, though the header click listener
        // is set either way.
        header.headerIcon.setVisibility((canEdit()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int i) {
        if  (!(holder instanceof FreeformViewHolder)) {
            return;
        }

        final FreeformAttributeAdapter adapter = this;
        final FreeformViewHolder valueHolder = (FreeformViewHolder) holder;
        final int imeOptions;

        // The old watcher is removed before setText so that the programmatic text change does not
        // run it and overwrite value or the indicators from a recycled holder.
        if  (valueHolder.textWatcher != null) {
            valueHolder.editText.removeTextChangedListener(valueHolder.textWatcher);
        }
        valueHolder.editText.setText(value);
        valueHolder.editText.setFocusable(canEdit());

        imeOptions = valueHolder.editText.getImeOptions();
        // Adds IME_ACTION_DONE to the existing options so the keyboard offers Done, which
        // onEditorAction handles.
        valueHolder.editText.setImeOptions(imeOptions | EditorInfo.IME_ACTION_DONE);
        valueHolder.editText.setOnEditorActionListener((view, actionId, keyEvent) -> {
            return  (adapter.onEditorAction(valueHolder, view, actionId, keyEvent));
        });

        // Read-only fragments also get no input type and a disabled field, on top of the focusable
        // setting from canEdit.
        if  ((fragment != null) &&
                (fragment.isReadOnly())) {
            valueHolder.editText.setInputType(InputType.TYPE_NULL);
            valueHolder.editText.setEnabled(false);
        }

        /* keep the adapter's value in sync with the edited text */
        valueHolder.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Every keystroke updates value, so hasChanges and saveToFolder see the text
                // without a separate commit step.
                value = editable.toString();
                adapter.updateRequiredIndicator(adapter.holder);
                adapter.updateTypeface(valueHolder);
            }
        };
        valueHolder.editText.addTextChangedListener(valueHolder.textWatcher);

        // pendingFocus is set only by openValueEditor after it turned an empty or null value into
        // "", so value is non-null here and the cursor goes to its end.
        if  (pendingFocus) {
            valueHolder.editText.requestFocus();
            valueHolder.editText.setSelection(this.value.length());

            // The keyboard is shown 100 ms later on the main thread, after the focus request has
            // taken effect.
            AppUtils.runOnMainDelayed(100, () -> {
                adapter.showKeyboard(valueHolder);
            });

            pendingFocus = false;
        }

        updateTypeface(valueHolder);
    }

    @Override
    public void setValue(String value) {
        this.value = value;
        fragment.refreshAdapter();
    }

    /**
     * Return true if there are unsaved edits to any metadata values
     * in the adapter
     */
    @Override
    public boolean hasChanges() {
        boolean bResult;

        // Empty original: changed only if there is now text. Non-empty original: changed if
        // cleared or different. For example original "abc" with value "" gives true, and original
        // null with value "" gives false.
        if  (EmptyCheck.isEmptyString(originalValue)) {
            bResult = (EmptyCheck.isNotEmptyString(value));
        }
        else if  (EmptyCheck.isEmptyString(value)) {
            bResult = (true);
        }
        else {
            bResult = !(originalValue.equals(value));
        }

        return  (bResult);
    }

    @Override
    public boolean hasValue() { return (EmptyCheck.isNotEmptyString(value)); }

    @Override
    void openValueEditor() {
        Logger.debug("Clicked section header");

        // Returns without any change when editing is not allowed or the activity is not ready.
        if  (!canEdit()) {
            return;
        }
        else if  (!checkActivityReady()) {
            return;
        }

        // An empty or null value becomes "" so that getContentItemsTotal returns 1 and the refresh
        // shows an editable row.
        if  (EmptyCheck.isEmptyString(this.value)) {
            this.value = ("");
        }

        pendingFocus = (true);

        fragment.refreshAdapter();

        awaitingResult = (true);
    }

    @Override
    public void loadFromFolder(FolderRealm folder) {
        boolean bEmpty = (true);

        if  (folder != null &&
                this.attributeConfig != null) {
            // Stops at the first entry whose attribute uuid matches this attribute's, so any later
            // entries for it are ignored.
            for (MetadataRealm metadata : folder.realmGet$metadataEntries()) {
                if  (metadata.realmGet$attributeUuid().equals(this.attributeConfig.realmGet$attributeUuid())) {
                    bEmpty = (false);

                    originalValue = metadata.realmGet$attributeValue();
                    this.value = metadata.realmGet$attributeValue();

                    break;
                }
            }
        }

        // The default is used only when the folder had no entry for this attribute, the fragment
        // allows defaults and the default is non-empty. It is also stored as the original, so
        // hasChanges stays false until the user edits.
        if  ((this.attributeConfig != null) &&
                (bEmpty) &&
                (fragment.shouldApplyDefault()) &&
                (EmptyCheck.isNotEmptyString(this.attributeConfig.realmGet$defaultValue())) ) {
            this.originalValue = this.attributeConfig.realmGet$defaultValue();
            this.value = this.attributeConfig.realmGet$defaultValue();
        }

    }

    /**
     * If there is no locally managed value to display then 0
     * is returned, otherwise 1 is returned
     */
    @Override
    public int getContentItemsTotal() { return ((value == null) ? (0) : (1)); }

    /**
     * Unused
     *
     * @param values of metadata values
     */
    @Override
    public void applyMetadata(List values) {
    }

    /**
     * Adds the value of this attribute to the folder's metadata entries
     */
    @Override
    public void saveToFolder(FolderRealm folder) {
        MetadataRealm metadata;

        // Empty or null text writes no entry, so the attribute is left out of the folder.
        if  (EmptyCheck.isEmptyString(value)) {
            return;
        }

        if  (folder != null) {
            // attributeConfig is dereferenced here without a null check, so it must be set when
            // saving a non-empty value.
            metadata = new MetadataRealm(this.attributeConfig.realmGet$attributeUuid(),
                    this.value);

            folder.realmGet$metadataEntries().add(metadata);
        }
    }

    @Override
    public void prepareIntent(Intent intent) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMScrollEvent scrollEvent) {
        // After a scroll an empty row is hidden by setting value to null, which makes the item
        // count 0 on refresh, and the adapter stops awaiting a result.
        if  (scrollEvent != null) {
            if  (EmptyCheck.isEmptyString(value)) {
                value = null;
                fragment.refreshAdapter();
            }

            awaitingResult = (false);
        }
    }
}
