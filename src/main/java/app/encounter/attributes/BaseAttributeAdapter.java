package app.encounter.attributes;
import io.github.luizgrp.sectionedrecyclerviewadapter.Section;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.bradero.connext.app.model.realm.AttributeConfigRealm;
import com.bradero.connext.app.model.realm.FolderRealm;
import com.bradero.connext.common.view.FFTMTextView;
import com.bradero.connext.encounter.FolderDetailsActivity;
import com.bradero.connext.encounter.FolderDetailsFragment;
import com.bradero.connext.encounter.attributes.AttributeValueActivity;
import com.fujifilmusa.medical.connext.R;

import app.auth.EmptyCheck;
import app.config.AppConstants;
import logging.Logger;
import app.util.StringUtils;
import app.util.UiUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * A base adapter that provides layout elements and handlers expected to be common to controls for all attribute types.
 */
public abstract class BaseAttributeAdapter extends Section {

    /**
     * Holds the attribute configuration for this adapter.
     */
    public AttributeConfigRealm attributeConfig;

    /**
     * The fragment in which the adapter's views exist.
     */
    protected FolderDetailsFragment fragment;

    /**
     * The most recently bound section header holder.
     */
    SectionHeaderHolder holder = null;

    /**
     * Set to true when we've launched the attribute value editor to get a result.
     */
    protected boolean awaitingResult = false;

    /**
     * The helper class that supports swiping.
     */
    final ViewBinderHelper swipeHelper;

    /**
     * A unique identifier generated for this adapter.
     */
    String uniqueId;

    /**
     * A weak reference to the hosting activity.
     */
    private final WeakReference activityRef;

    /**
     * Initializes a new instance.
     */
    BaseAttributeAdapter(SectionParameters builder, AttributeActivityBase activity, FolderDetailsFragment fragment, AttributeConfigRealm attributeConfig) {
        super(builder);
        // Held weakly so the adapter does not keep a destroyed activity alive; getHostActivity
        // returns null once the activity is collected.
        activityRef = new WeakReference(activity);
        this.attributeConfig = attributeConfig;
        // A fresh UUID per instance, so two adapters for the same attribute config still get
        // distinct ids.
        uniqueId = StringUtils.generateUuid();
        swipeHelper = new ViewBinderHelper();
        // Opening the swipe menu of one row closes any other open row in this adapter.
        swipeHelper.setOpenOnlyOne(true);

        this.fragment = fragment;
    }

    /**
     * Handles the click of the header's "add" button.
     * Opens the value editor.
     */
    private void onAddClicked(View v) {
        // openValueEditor checks this again; returning here also skips the log line.
        if (!canEdit()) {
            return;
        }

        Logger.log("Clicked the add button");
        openValueEditor();
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder) {
        // The cast assumes only holders created by getHeaderViewHolder reach this method; any other holder type
        // throws ClassCastException.
        SectionHeaderHolder groupViewHolder = (SectionHeaderHolder) viewHolder;
        holder = groupViewHolder;

        if (attributeConfig != null) {
            groupViewHolder.nameText.setText(attributeConfig.realmGet$attributeName());
        }

        // A null config, null help text or empty help text hides the line. GONE also frees its
        // space rather than leaving an empty gap.
        if (attributeConfig == null || attributeConfig.realmGet$helpText() == null || attributeConfig.realmGet$helpText().length() <= 0) {
            groupViewHolder.helpText.setVisibility(View.GONE);
        } else {
            groupViewHolder.helpText.setText(attributeConfig.realmGet$helpText());
            groupViewHolder.helpText.setVisibility(View.VISIBLE);
        }

        // Runs on every bind because the flag depends on hasValue, which changes as values are
        // added or removed.
        updateRequiredIndicator(groupViewHolder);

        // Wire handlers and visibility.
        groupViewHolder.headerIcon.setOnClickListener(v -> onAddClicked(v));
        // Hidden rather than disabled when editing is not allowed.
        groupViewHolder.headerIcon.setVisibility(canEdit() ? View.VISIBLE : View.GONE);
        // A plus icon when several values are allowed, an arrow otherwise. A null config falls
        // back to the arrow.
        groupViewHolder.headerIcon.setImageResource(attributeConfig != null && attributeConfig.realmGet$allowMultipleValues() ?
                R.drawable.ic_add_dark : R.drawable.ic_arrow_right_dark);
    }

    /**
     * Applies the metadata for this attribute to the control in this row.
     */
    public abstract void applyMetadata(List metadata);

    /**
     * Gets a reference to the item list activity, if one is attached.
     */
    AttributeActivityBase getHostActivity() {
        if (activityRef == null || activityRef.get() == null) {
            return null;
        }

        return (AttributeActivityBase) activityRef.get();
    }

    /**
     * Gets a value indicating whether this attribute's value has been changed after being loaded.
     */
    public abstract boolean hasChanges();

    /**
     * Gets a value indicating whether this attribute has a value.
     */
    public abstract boolean hasValue();

    /**
     * Gets a value indicating whether this adapter should allow adding or changing values.
     */
    boolean canEdit() {
        // With no fragment, editing is allowed; otherwise only folders that originated on this
        // device can be edited.
        return fragment == null || fragment.isOriginatedFromDevice();
    }

    /**
     * Opens the value editor.
     * <p>
     * This is referenced by several handlers in subclasses.
     */
    void openValueEditor() {
        // These checks run before the keyboard is hidden, so a refused open leaves the screen
        // unchanged.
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
        // Stays null when the host or fragment is missing, which turns the launch below into a
        // no-op.
        Intent intent = null;
        if (host != null && fragment != null) {
            intent = new Intent(host, AttributeValueActivity.class);

            // add the folder uuid
            FolderRealm folder = fragment.getFolder();
            if (folder != null) {
                intent.putExtra("fftm_intent_extra_folder_uuid", folder.realmGet$uuid());
            }

            // add the attribute data
            if (attributeConfig != null) {
                intent.putExtra("fftm_intent_extra_attribute_uuid", attributeConfig.realmGet$attributeUuid());
                intent.putExtra("fftm_intent_extra_attribute_config_uuid", attributeConfig.realmGet$uuid());

                // The default is passed only when it is non-empty, so the editor gets no extra
                // rather than an empty string.
                if (EmptyCheck.isNotEmptyString(attributeConfig.realmGet$defaultValue())) {
                    intent.putExtra("fftm_intent_attribute_default_value", attributeConfig.realmGet$defaultValue());
                }
            }

            String epicUserId = fragment.getEpicUserId();
            if (!TextUtils.isEmpty(epicUserId)) {
                intent.putExtra("fftm_intent_extra_epic_user_id", epicUserId);
            }
        }

        if (intent != null) {
            // Subclass additions run last, so they can overwrite any of the common extras set
            // above.
            prepareIntent(intent);
            host.launchValueIntent(intent, AppConstants.ValueIntentType.VALUE_INTENT_ATTRIBUTE);
            // Set only after a launch. In dual pane mode checkActivityReady refuses to open a
            // second editor until setAwaitingResult(false) clears this.
            awaitingResult = true;
        }
    }

    /**
     * Loads the values of this attribute from any associated metadata in the specified folder.
     * Also applies default value if configured.
     */
    public abstract void loadFromFolder(FolderRealm folder);

    /**
     * Sets a value indicating whether we have launched the attribute value editor expecting to receive a result.
     */
    public void setAwaitingResult(boolean awaitingResult) {
        this.awaitingResult = awaitingResult;
    }

    /**
     * Show/hide the required indicator for this attribute's header.
     */
    protected void updateRequiredIndicator(SectionHeaderHolder holder) {
        // A required attribute is only flagged while it has no value.
        boolean showRequired = attributeConfig != null && attributeConfig.realmGet$required() && !hasValue();

        // Never set the required indicator when the folder did not originate on this device.
        FolderRealm folder = (fragment != null ? fragment.getFolder() : null);
        // A null folder leaves the flag as computed from the config and the value alone.
        if (folder != null) {
            showRequired = showRequired && folder.realmGet$originatedFromDevice();
        }

        // Show the indicator if required.
        holder.requiredText.setVisibility(showRequired ? View.VISIBLE : View.GONE);
        // The 20 dp end margin reserves room for the required label beside the name. It is reset
        // to 0 when the label is hidden so the name can use the full width.
        if (!showRequired) {
            RelativeLayout.LayoutParams nameTextLayoutParams = (RelativeLayout.LayoutParams) holder.nameText.getLayoutParams();
            nameTextLayoutParams.setMarginEnd(0);
            holder.nameText.setLayoutParams(nameTextLayoutParams);
        } else {
            RelativeLayout.LayoutParams nameTextLayoutParams = (RelativeLayout.LayoutParams) holder.nameText.getLayoutParams();
            nameTextLayoutParams.setMarginEnd(UiUtils.dpToPxApp(20));
            holder.nameText.setLayoutParams(nameTextLayoutParams);
        }
    }

    /**
     * Checks whether the value editor may be opened.
     * In dual pane mode this returns false while a result is still awaited.
     */
    protected boolean checkActivityReady() {
        FolderDetailsActivity activity = fragment != null ? (FolderDetailsActivity) fragment.getActivity() : null;
        // Outside dual pane mode the editor may open at any time, even while a result is still
        // awaited.
        if (activity != null && !activity.isDualPane()) {
            return true;
        }

        if (awaitingResult) {
            return false;
        }

        if (activity != null) {
            activity.onScrolled();
        }

        return true;
    }

    /**
     * Updates the folder with any metadata entries for the value of this attribute
     */
    public abstract void saveToFolder(FolderRealm folder);

    /**
     * Performs type-specific additional initialization of an intent that will be used to launch the value editor for
     * this attribute.
     * <p>
     * This is performed after all common initialization is done but before launching the intent.
     */
    public abstract void prepareIntent(Intent intent);

    /**
     * Sets the attribute value as entered by the user.
     *
     * @param value The value to set.
     */
    public abstract void setValue(String value);

    /**
     * Creates the view holder that this adapter uses for header rows.
     */
    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new SectionHeaderHolder(view);
    }

    /**
     * A view holder for the attribute section header row.
     */
    static class SectionHeaderHolder extends RecyclerView.ViewHolder {
        LinearLayout sectionHeader;
        ImageView headerIcon;
        FFTMTextView nameText;
        FFTMTextView helpText;
        FFTMTextView requiredText;

        SectionHeaderHolder(View itemView) {
            super(itemView);
            sectionHeader = itemView.findViewById(R.id.attributeSectionHeader);
            headerIcon = itemView.findViewById(R.id.ivAttributeHeaderIcon);
            nameText = itemView.findViewById(R.id.tvAttributeName);
            helpText = itemView.findViewById(R.id.tvAttributeHelpText);
            requiredText = itemView.findViewById(R.id.tvAttributeRequired);
        }
    }
}
