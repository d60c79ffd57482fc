/*
 * Holds the views of one worklist row, found once at creation so
 * WorklistDataSource.bindEncounterRow can fill them directly. The restricted and sensitive markers
 * get their icons here and start hidden along with the spacer. Binding shows them according to the
 * patient's flags, and clearPatientViews hides them again for rows without a patient.
 */
package com.bradero.connext.worklist;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.recyclerview.widget.RecyclerView;

import com.bradero.connext.common.view.FFTMTextView;
import com.fujifilmusa.medical.connext.R;
import com.joanzapata.iconify.IconDrawable;

import app.auth.IconFactory;

public class WorklistItemViewHolder extends RecyclerView.ViewHolder {

    LinearLayout layout;
    /**
     * Status icon; binding sets a warning or checkmark image or hides it for each row.
     */
    ImageView icon;
    FFTMTextView patientName;
    FFTMTextView dob;
    FFTMTextView mrn;
    /**
     * Visit line, showing the encounter number or csn with a prefix, or with a completion date.
     */
    FFTMTextView csn;
    FFTMTextView attendingPhysician;
    FFTMTextView visitReason;
    ImageView restrictedIcon;
    ImageView sensitiveIcon;
    Space accessSpace;

    WorklistItemViewHolder(View itemView) {
        super(itemView);
        this.layout = itemView.findViewById(R.id.worklistListItemLayout);
        this.icon = itemView.findViewById(R.id.ivWorklistListItemIcon);
        this.patientName = itemView.findViewById(R.id.tvWorklistListItemPatientName);
        this.dob = itemView.findViewById(R.id.tvWorklistListItemDOB);
        this.mrn = itemView.findViewById(R.id.tvWorklistListItemMRN);
        this.csn = itemView.findViewById(R.id.tvWorklistListItemCSN);
        this.attendingPhysician = itemView.findViewById(R.id.tvWorklistListItemAttendingPhysician);
        this.visitReason = itemView.findViewById(R.id.tvWorklistListItemVisitReason);
        this.restrictedIcon = itemView.findViewById(R.id.ivRestrictedIcon);
        this.sensitiveIcon = itemView.findViewById(R.id.ivSensitiveIcon);
        this.accessSpace = itemView.findViewById(R.id.userAccessSpace);

        // Created once per holder and reused across recycled rows; binding changes only their
        // visibility.
        IconDrawable lock = IconFactory.createLockIcon(22);

        IconDrawable sensitive = IconFactory.createHiddenEyeIcon(22);

        restrictedIcon.setImageDrawable(lock);
        sensitiveIcon.setImageDrawable(sensitive);
        restrictedIcon.setVisibility(View.GONE);
        sensitiveIcon.setVisibility(View.GONE);
        accessSpace.setVisibility(View.GONE);
    }


}
