/*
 * Shows the Restricted and Sensitive checkboxes for a folder as one item under a "User access"
 * header. The constructor takes the current session and the optional patient, and it derives flags
 * that force each setting when the organization or the patient requires it. loadFromFolder sets
 * the initial and current values, and the checkbox listeners update the current values. hasChanges
 * compares the two sets of values, and saveToFolder writes the current values into the folder.
 * Which checkboxes appear depends on the session's permissions and on setSensitiveEnabled.
 */
package app.encounter.attributes;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import com.bradero.connext.app.model.realm.FolderRealm;
import com.bradero.connext.app.model.realm.PatientRealm;
import com.bradero.connext.app.model.realm.SessionRealm;
import com.bradero.connext.encounter.FolderDetailsActivity;
import com.bradero.connext.encounter.FolderDetailsFragment;
import com.fujifilmusa.medical.connext.R;

import app.auth.AppUtils;
import app.auth.EmptyCheck;

import app.session.ApplicationStateManager;

import app.util.RealmUtils;
import app.util.StringUtils;

import java.util.List;

/**
 * Adapter for displaying User Access settings with a section header.
 * Shows Restricted and Sensitive checkboxes in a single item.
 */
public class UserAccessAdapter extends BaseAttributeAdapter {

    /**
     * Every assignment comes from a primitive, so these hold the cached Boolean.TRUE or
     * Boolean.FALSE, and the reference comparison in hasChanges matches value equality.
     */
    private Boolean restricted = false;
    private Boolean sensitive = false;
    private Boolean initialRestricted = false;
    private Boolean initialSensitive = false;
    /**
     * True when either the organization or the patient is restricted. This forces the initial
     * value to true and disables the checkbox.
     */
    private final boolean restrictedByOrg;
    private final boolean sensitiveByOrg;
    /**
     * Captured once at construction; later session changes are not seen.
     */
    private final SessionRealm session;
    private boolean sensitiveEnabled = false; // Shows the Sensitive checkbox even without the manage-sensitive permission

    private PatientRealm patient = null;

    public UserAccessAdapter(FolderDetailsActivity activity,
                             FolderDetailsFragment fragmentInterface,
                             String patientId) {
        super(SectionParameters.builder()
                        .itemResourceId(R.layout.folder_user_access_settings_view)
                        .headerResourceId(R.layout.attribute_section_header_view)
                        .build(),
                activity, fragmentInterface, null);

        if (EmptyCheck.isNotEmptyString(patientId)) {
            patient = RealmUtils.findByPrimaryKeyInNewRealm(PatientRealm.class, patientId);
        }

        session = ApplicationStateManager.getInstance().getUserSession();

        // Initialize defaults from the organization or the patient
        boolean sessionRestricted = session != null && session.realmGet$orgRestricted();
        boolean patientRestricted = patient != null && patient.realmGet$restricted();
        this.restrictedByOrg = sessionRestricted || patientRestricted;

        boolean sessionSensitive = session != null && session.realmGet$orgSensitive();
        boolean patientSensitive = patient != null && patient.realmGet$sensitive();
        this.sensitiveByOrg = sessionSensitive || patientSensitive;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        super.onBindHeaderViewHolder(holder);

        if (!(holder instanceof SectionHeaderHolder)) {
            return;
        }

        SectionHeaderHolder sectionHolder = (SectionHeaderHolder) holder;
        sectionHolder.nameText.setText(StringUtils.getString(R.string.user_access));
        sectionHolder.helpText.setVisibility(View.GONE);
        sectionHolder.headerIcon.setVisibility(View.GONE);
        sectionHolder.requiredText.setVisibility(View.GONE);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof UserAccessViewHolder)) {
            return;
        }

        UserAccessViewHolder userAccessHolder = (UserAccessViewHolder) holder;

        // Ensure full width
        ViewGroup.LayoutParams params = userAccessHolder.itemView.getLayoutParams();
        userAccessHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                params.height
        ));

        boolean fragmentReadOnly = fragment != null && fragment.isReadOnly();

        // Show/hide Restricted checkbox based on user permissions and configure
        if (session != null && session.isManageRestricted()) {
            userAccessHolder.restrictedBox.setVisibility(View.VISIBLE);

            // Disable if org restriction or fragment in read-only mode
            boolean restrictedEnabled = !restrictedByOrg && !fragmentReadOnly;
            userAccessHolder.restrictedBox.setEnabled(restrictedEnabled);
            if (restrictedByOrg || fragmentReadOnly) {
                userAccessHolder.restrictedBox.setTextColor(AppUtils.getColor(R.color.fftmLightGray));
            }
            // The listener writes straight into the current value, so hasChanges sees each toggle.
            userAccessHolder.restrictedBox.setChecked(restricted);
            userAccessHolder.restrictedBox.setOnCheckedChangeListener(this::onRestrictedChanged);
        } else {
            userAccessHolder.restrictedBox.setVisibility(View.GONE);
        }

        // Show/hide Sensitive checkbox based on user permissions and general rules
        if ((session != null && session.isManageSensitive()) || sensitiveEnabled) {
            userAccessHolder.sensitiveBox.setVisibility(View.VISIBLE);

            // Disable if org restriction or fragment in read-only mode
            boolean sensitiveBoxEnabled = !sensitiveByOrg && !fragmentReadOnly;
            userAccessHolder.sensitiveBox.setEnabled(sensitiveBoxEnabled);
            if (sensitiveByOrg || fragmentReadOnly) {
                userAccessHolder.sensitiveBox.setTextColor(AppUtils.getColor(R.color.fftmLightGray));
            }
            userAccessHolder.sensitiveBox.setChecked(sensitive);
            userAccessHolder.sensitiveBox.setOnCheckedChangeListener(this::onSensitiveChanged);
        } else {
            userAccessHolder.sensitiveBox.setVisibility(View.GONE);
        }
    }

    private void onRestrictedChanged(CompoundButton buttonView, boolean isChecked) {
        restricted = isChecked;
    }

    private void onSensitiveChanged(CompoundButton buttonView, boolean isChecked) {
        sensitive = isChecked;
    }

    static class UserAccessViewHolder extends RecyclerView.ViewHolder {
        CheckBox restrictedBox;
        CheckBox sensitiveBox;

        UserAccessViewHolder(View itemView) {
            super(itemView);
            restrictedBox = itemView.findViewById(R.id.cbUserAccessRestricted);
            sensitiveBox = itemView.findViewById(R.id.cbUserAccessSensitive);
        }
    }

    @Override
    public int getContentItemsTotal() {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View itemView) {
        return new UserAccessViewHolder(itemView);
    }

    @Override
    public void setValue(String value) {
        // Not used for user access adapter
    }

    @Override
    public boolean hasChanges() {
        return restricted != initialRestricted || sensitive != initialSensitive;
    }

    @Override
    public boolean hasValue() {
        return true;
    }

    @Override
    public void loadFromFolder(FolderRealm folder) {
        if (folder != null) {
            // For example, with the folder unrestricted but the patient restricted, both values
            // become true and the checkbox is disabled, so saveToFolder writes true.
            initialRestricted = folder.realmGet$restricted() || restrictedByOrg;
            initialSensitive = folder.realmGet$sensitive() || sensitiveByOrg;
            restricted = initialRestricted;
            sensitive = initialSensitive;
        }
    }

    @Override
    public void applyMetadata(List list) {
        // Not used for user access adapter
    }

    /**
     * Unlike loadFromFolder, there is no null check, so folder must not be null.
     */
    @Override
    public void saveToFolder(FolderRealm folder) {
        folder.realmSet$restricted(restricted);
        folder.realmSet$sensitive(sensitive);
    }

    @Override
    public void prepareIntent(Intent intent) {
        // Not used for user access adapter
    }

    // Getters for accessing current values
    public Boolean getRestricted() {
        return restricted;
    }

    public Boolean getSensitive() {
        return sensitive;
    }

    public boolean isSensitiveByOrg() {
        return sensitiveByOrg;
    }

    /**
     * Sets whether the Sensitive checkbox is shown even when the user
     * lacks the manage-sensitive permission.
     */
    public void setSensitiveEnabled(boolean enabled) {
        // Takes effect only at the next bind of the item.
        this.sensitiveEnabled = enabled;
    }

    /**
     * Resets the values to the organization/patient defaults.
     */
    public void resetToDefaults() {
        // Replaces any folder-loaded values with the forced defaults, so hasChanges returns false
        // afterward. The checkboxes show the new values only after they are bound again.
        this.initialRestricted = restrictedByOrg;
        this.initialSensitive = sensitiveByOrg;
        this.restricted = initialRestricted;
        this.sensitive = initialSensitive;
    }

}
