/*
 * Edits one free-text folder property, the name or the description depending on FieldType, as a
 * single-item section with a header. loadFromFolder or setInitialValue sets the baseline and the
 * working text together. A TextWatcher attached on each bind copies edits into currentValue.
 * hasChanges compares the two values, and saveToFolder writes the working text back into the
 * chosen folder field.
 */
package app.encounter.attributes;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.RecyclerView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import com.bradero.connext.app.model.realm.FolderRealm;
import com.bradero.connext.common.view.ClearableEditText;
import com.bradero.connext.encounter.FolderDetailsActivity;
import com.bradero.connext.encounter.FolderDetailsFragment;
import com.fujifilmusa.medical.connext.R;

import app.auth.EmptyCheck;
import app.util.StringUtils;

import java.util.List;

/**
 * Free-text folder property (name or description) on the folder-detail screen.
 * Rendered as an editable text field with a section header.
 */
public class FreeformAttributeItem extends BaseAttributeAdapter {

    public enum FieldType {
        FOLDER_NAME,
        FOLDER_DESCRIPTION
    }

    /**
     * Chooses both the header title and which folder field is read and written.
     */
    private final FieldType type;
    /**
     * Baseline for hasChanges; it changes only through loadFromFolder or setInitialValue.
     */
    private String originalValue = "";
    private String currentValue = "";

    public FreeformAttributeItem(FolderDetailsActivity activity, FolderDetailsFragment containingFragment, FieldType type) {
        super(SectionParameters.builder()
                        .itemResourceId(R.layout.attribute_freeform_value_view)
                        .headerResourceId(R.layout.attribute_section_header_view)
                        .build(),
                activity, containingFragment, null);
        this.type = type;
    }

    private String getTypeTitle() {
        switch (type) {
            case FOLDER_NAME:
                return StringUtils.getString(R.string.folder_name);
            case FOLDER_DESCRIPTION:
                return StringUtils.getString(R.string.folder_description);
            default:
                return "";
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        super.onBindHeaderViewHolder(holder);

        if (!(holder instanceof SectionHeaderHolder)) {
            return;
        }

        SectionHeaderHolder sectionHolder = (SectionHeaderHolder) holder;
        String title = getTypeTitle();
        sectionHolder.nameText.setText(title);
        sectionHolder.helpText.setVisibility(View.GONE);
        sectionHolder.headerIcon.setVisibility(View.GONE);

        // hasValue in this class always returns true, so the required label is always hidden.
        boolean isRequired = !hasValue();
        sectionHolder.requiredText.setVisibility(isRequired ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof FreeformAttributeItem.EditTextHolder)) {
            return;
        }

        FreeformAttributeItem.EditTextHolder freeformHolder = (FreeformAttributeItem.EditTextHolder) holder;

        // Ensure full width
        ViewGroup.LayoutParams params = freeformHolder.itemView.getLayoutParams();
        // Replaces the params so the width is MATCH_PARENT while the existing height is kept.
        freeformHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                params.height
        ));

        freeformHolder.editText.setFocusable(canEdit());
        int options = freeformHolder.editText.getImeOptions();
        // ORing keeps the IME flags the field already has and adds the Done action.
        freeformHolder.editText.setImeOptions(options | EditorInfo.IME_ACTION_DONE);

        String useValue = currentValue;

        // In read-only mode typing is blocked and the field is disabled; an empty value is shown
        // as a single space instead.
        if (fragment != null && fragment.isReadOnly()) {
            freeformHolder.editText.setInputType(InputType.TYPE_NULL);
            freeformHolder.editText.setEnabled(false);
            if (EmptyCheck.isEmptyString(useValue)) {
                useValue = " ";
            }
        }

        // Holders are recycled. The watcher from the previous bind is removed before setText, so
        // the programmatic text, including the read-only space, never reaches currentValue.
        // Without this, watchers would also pile up on the view.
        if (freeformHolder.textWatcher != null) {
            freeformHolder.editText.removeTextChangedListener(freeformHolder.textWatcher);
        }
        freeformHolder.editText.setText(useValue);

        freeformHolder.textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                currentValue = s.toString();
            }
        };
        freeformHolder.editText.addTextChangedListener(freeformHolder.textWatcher);
    }

    @Override
    public void setValue(String value) {
        // Not used for freeform text items
    }

    /**
     * Null and "" both count as empty through TextUtils.isEmpty. Original "A" with current ""
     * gives true. Original null with current "" gives false. Original "A" with current "A" gives
     * false.
     */
    @Override
    public boolean hasChanges() {
        if (TextUtils.isEmpty(originalValue)) {
            return !TextUtils.isEmpty(currentValue);
        }
        if (TextUtils.isEmpty(currentValue)) {
            return true;
        }
        return !originalValue.equals(currentValue);
    }

    @Override
    public boolean hasValue() {
        return true;
    }

    @Override
    public void loadFromFolder(FolderRealm folder) {
        if (folder == null) {
            return;
        }

        switch (type) {
            case FOLDER_NAME:
                // The folder field may be null; hasChanges treats null the same as empty.
                currentValue = folder.realmGet$folderName();
                break;
            case FOLDER_DESCRIPTION:
                currentValue = folder.realmGet$folderDescription();
                break;
        }
        // Resets the baseline, so hasChanges returns false right after loading.
        originalValue = currentValue;
    }

    @Override
    public void applyMetadata(List list) {
        // Not used for freeform items
    }

    @Override
    public void saveToFolder(FolderRealm folder) {
        if (folder == null) {
            return;
        }

        // Writes the working text even when it is unchanged.
        switch (type) {
            case FOLDER_NAME:
                folder.realmSet$folderName(currentValue);
                break;
            case FOLDER_DESCRIPTION:
                folder.realmSet$folderDescription(currentValue);
                break;
        }
    }

    @Override
    public int getContentItemsTotal() {
        return 1;
    }

    @Override
    public void prepareIntent(Intent intent) {
        // Not used for freeform items
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View itemView) {
        return new EditTextHolder(itemView);
    }

    static class EditTextHolder extends RecyclerView.ViewHolder {
        ClearableEditText editText;
        /**
         * Remembered so the next bind of this holder can detach it.
         */
        TextWatcher textWatcher;

        EditTextHolder(View itemView) {
            super(itemView);
            editText = itemView.findViewById(R.id.etFreeformValueView);
        }
    }

    public String getCurrentValue() {
        return currentValue;
    }

    /**
     * Sets both values, so hasChanges stays false until the user edits.
     */
    public void setInitialValue(String value) {
        this.originalValue = value;
        this.currentValue = value;
    }
}
