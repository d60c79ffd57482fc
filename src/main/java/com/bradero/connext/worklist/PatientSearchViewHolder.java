/*
 * Holds the views of one patient search row, looked up once when the row is created so binding
 * code can set them without further lookups. The restricted and sensitive icons get their
 * drawables here and start hidden together with the spacer; PatientSearchAdapter shows them per
 * patient.
 */
package com.bradero.connext.worklist;

import android.view.View;
import android.widget.ImageView;
import android.widget.Space;

import androidx.recyclerview.widget.RecyclerView;

import com.bradero.connext.common.view.FFTMTextView;
import com.fujifilmusa.medical.connext.R;
import com.joanzapata.iconify.IconDrawable;

import app.auth.IconFactory;

public class PatientSearchViewHolder extends RecyclerView.ViewHolder {

    ImageView addButton;
    FFTMTextView patientName;
    FFTMTextView mrn;
    FFTMTextView dob;
    ImageView restrictedIcon;
    ImageView sensitiveIcon;
    Space accessSpace;

    PatientSearchViewHolder(View itemView) {
        super(itemView);
        addButton = itemView.findViewById(R.id.ivAddWorklistButtonView);
        patientName = itemView.findViewById(R.id.tvSearchResultPatientName);
        mrn = itemView.findViewById(R.id.tvSearchResultPatientMRN);
        dob = itemView.findViewById(R.id.tvSearchResultPatientDOB);
        restrictedIcon = itemView.findViewById(R.id.ivRestrictedIcon);
        sensitiveIcon = itemView.findViewById(R.id.ivSensitiveIcon);
        accessSpace = itemView.findViewById(R.id.userAccessSpace);

        // Both icons are built once per holder and reused when the row is recycled for another
        // patient.
        IconDrawable lock = IconFactory.createLockIcon(22);

        IconDrawable sensitive = IconFactory.createHiddenEyeIcon(22);

        restrictedIcon.setImageDrawable(lock);
        sensitiveIcon.setImageDrawable(sensitive);
        // Hidden by default, so a row shows no access markers until binding turns them on.
        restrictedIcon.setVisibility(View.GONE);
        sensitiveIcon.setVisibility(View.GONE);
        accessSpace.setVisibility(View.GONE);
    }

}
