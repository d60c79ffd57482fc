/*
 * Header bar for an encounter screen: it shows patient and encounter fields plus cancel and upload
 * buttons. bindViews inflates the layout into this LinearLayout and holds the hosting
 * EncounterActivity through a WeakReference. Button presses go to the activity's handleAction and
 * are skipped once the activity is gone. bindEncounter fills the text fields and badge icons from
 * an EncounterRealm, then adjustTitleWidth narrows the patient name so it fits beside the buttons
 * and visible badges.
 */
package com.bradero.connext.encounter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bradero.connext.app.model.realm.EncounterRealm;

import app.auth.AppUtils;
import app.auth.IconFactory;
import app.config.AppConstants;
import app.ui.binding.ViewEncounterHeaderBinding;
import app.util.UiUtils;

import java.lang.ref.WeakReference;

import logging.Logger;

public class EncounterHeaderView extends LinearLayout {
    private ViewEncounterHeaderBinding binding;


    public ViewEncounterHeaderBinding getBinding() {
        return binding;
    }

    /**
     * Returns the same binding as getBinding, typed as Object.
     */
    public Object getBindingObject() {
        return getBinding();
    }


    /**
     * A weak reference, so this view does not keep the activity reachable; get() can return null
     * once the activity is collected.
     */
    WeakReference activityRef;

    public EncounterHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        bindViews(context);
    }

    private void bindViews(Context context) {
        // The constructor's context must be an EncounterActivity; any other context fails this
        // cast with a ClassCastException.
        this.activityRef = new WeakReference<EncounterActivity>((EncounterActivity)context);

        // attachToRoot is true, so the inflated views become children of this view.
        binding = ViewEncounterHeaderBinding.inflate(LayoutInflater.from(context), this, true);
        binding.cancelButton.setOnClickListener(this::onCancelClicked);
        binding.uploadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("Pressed upload button");
                AppUtils.ifNotNull(getEncounterActivity(), activity -> activity.handleAction(AppConstants.EncounterAction.ACTION_UPLOAD_ENCOUNTER));
            }
        });

        // Both badges start hidden; bindEncounter shows each one from the patient's flags.
        this.binding.restrictedIcon.setVisibility(View.GONE);
        this.binding.sensitiveIcon.setVisibility(View.GONE);

        this.binding.restrictedIcon.setImageDrawable(IconFactory.createLockIcon(28));
        this.binding.sensitiveIcon.setImageDrawable(IconFactory.createHiddenEyeIcon(28));

        this.binding.cancelButton.setImageDrawable(IconFactory.createBlockIcon(32));


    }

    private static void cancelEncounter(EncounterActivity encounterActivity) {
        encounterActivity.handleAction(AppConstants.EncounterAction.ACTION_CANCEL_ENCOUNTER);
    }

    private void onCancelClicked(View v)
    {
        AppUtils.ifNotNull(getEncounterActivity(), activity -> cancelEncounter(activity));
    }

    private EncounterActivity getEncounterActivity()
    {
        // Returns null when the reference was never set or has been cleared.
        if (activityRef != null && activityRef.get() != null) {
            return (EncounterActivity) activityRef.get();
        }
        return null;
    }

    public void adjustTitleWidth(EncounterRealm encounter, String patientName) {

        EncounterActivity encounterActivity = getEncounterActivity();

        if (encounterActivity == null) {
            Logger.warn("Not adjusting screen width, no context");
            return;
        }

        if (encounter.realmGet$patient() == null) {
            Logger.warn("Not adjusting screen width, no patient");
            return;
        }

        // The pixel budget is the screen width minus the 48dp cancel button, the 45dp upload
        // button and 28dp per visible badge. For example, a 1080px screen at 3x density gives 1080
        // - 144 - 135 = 801px, or 633px with both badges.
        int width = UiUtils.getScreenSize(encounterActivity).getWidth();

        int cancelButtonSize = UiUtils.dpToPxApp(48);

        int uploadButtonSize = UiUtils.dpToPxApp(45);

        int badgeSize = UiUtils.dpToPxApp(28);

        int totalAvailableWidth = width - cancelButtonSize - uploadButtonSize;

        int sensitive = encounter.realmGet$patient().realmGet$sensitive() ? 1 : 0;
        int restricted = encounter.realmGet$patient().realmGet$restricted() ? 1 : 0;

        int availableWidth = totalAvailableWidth - (badgeSize * (restricted + sensitive));

        float textSize = 20f;

        // The text width is measured at size 20 and passed through dpToPxApp before the
        // comparison. The name's width is capped only when it exceeds the budget; otherwise its
        // layout params are left unchanged.
        if (UiUtils.dpToPxApp(UiUtils.measureTextWidth(encounterActivity, patientName, textSize)) > availableWidth) {
            LayoutParams params = (LayoutParams) binding.patientNameText.getLayoutParams();
            params.width = availableWidth;

            binding.patientNameText.setLayoutParams(params);
        }
    }

    public void bindEncounter(EncounterRealm encounter) {
        // A null encounter leaves the header unchanged.
        if (encounter == null) {
            return;
        }

        binding.csnText.setText(encounter.realmGet$csn());
        binding.workDescriptionText.setText(encounter.realmGet$workDescription());

        // Without a patient, the name, birth date, MRN and badges keep their earlier values and no
        // width adjustment runs.
        if (encounter.realmGet$patient() != null) {
            String patientName = encounter.realmGet$patient().getPatientName(true);
            binding.patientNameText.setText(patientName);
            binding.birthDateText.setText(encounter.realmGet$patient().getBirthDate());
            binding.mrnText.setText(encounter.realmGet$patient().realmGet$mrn());

            binding.restrictedIcon.setVisibility(encounter.realmGet$patient().realmGet$restricted() ? View.VISIBLE : View.GONE);
            binding.sensitiveIcon.setVisibility(encounter.realmGet$patient().realmGet$sensitive() ? View.VISIBLE : View.GONE);

            adjustTitleWidth(encounter, patientName);
        }
    }




}
