/*
 * Shows the patient's name, MRN and birth date as a single item at the top of the folder details
 * list. The patient is looked up once, by primary key through RealmUtils, when the adapter is
 * constructed. When no id is given or no patient is found, each bind shows blank fields.
 */
package app.encounter.attributes;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.Section;

import com.bradero.connext.app.model.realm.PatientRealm;
import com.bradero.connext.encounter.FolderDetailsFragment;
import com.fujifilmusa.medical.connext.R;

import app.auth.EmptyCheck;

import app.util.RealmUtils;

/**
 * Adapter for displaying the patient's name, MRN and birth date in the folder header.
 */
public class PatientHeaderAdapter extends Section {

    /**
     * Stays null when patientId is empty or when the lookup finds nothing.
     */
    private PatientRealm patient;
    FolderDetailsFragment fragment;

    /**
     * The public constructor supplies the section layout; this constructor does the patient
     * lookup.
     */
    private PatientHeaderAdapter(SectionParameters builder,
                                FolderDetailsFragment fragment,
                                String patientId) {
        super(builder);
        this.fragment = fragment;

        if (EmptyCheck.isNotEmptyString(patientId)) {
            patient = RealmUtils.findByPrimaryKeyInNewRealm(PatientRealm.class, patientId);
        }
    }

    public PatientHeaderAdapter(FolderDetailsFragment fragment,
                               String patientId) {
        this(SectionParameters.builder()
                        .itemResourceId(R.layout.folder_patient_header_view)
                        .build(),
                fragment,
                patientId);
    }

    /**
     * No header layout is configured for this section, so nothing is bound here.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }

    @Override
    public int getContentItemsTotal() {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View itemView) {
        return new PatientViewHolder(itemView);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (!(viewHolder instanceof PatientViewHolder)) {
            return;
        }

        // Bind patient content in our own view holder
        PatientViewHolder holder = (PatientViewHolder) viewHolder;
        // All three views are cleared explicitly because a recycled holder could still show text
        // from an earlier bind.
        if (patient == null) {
            holder.nameView.setText("");
            holder.mrnView.setText("");
            holder.dobView.setText("");
        } else {
            holder.nameView.setText(patient.getPatientName());
            holder.mrnView.setText(patient.realmGet$mrn());
            holder.dobView.setText(patient.getBirthDate());
        }
    }

    static class PatientViewHolder extends RecyclerView.ViewHolder {
        TextView mrnView;
        TextView dobView;
        TextView nameView;

        PatientViewHolder(View itemView) {
            super(itemView);
            mrnView = itemView.findViewById(R.id.tvFolderMRNValue);
            dobView = itemView.findViewById(R.id.tvFolderDOBValue);
            nameView = itemView.findViewById(R.id.tvFolderPatientName);
        }
    }
}
