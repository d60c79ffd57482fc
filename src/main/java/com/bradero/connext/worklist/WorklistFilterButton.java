/*
 * Styles the worklist filter button to show whether filtering is on. updateFromSettings chooses
 * the dark selector background and text colours when the organization settings hold a physician or
 * visit-reason filter, and the light ones otherwise. The button is the view held by the
 * AutoHideController base, read back as an IconButton.
 */
package com.bradero.connext.worklist;

import android.content.res.Resources;
import android.widget.Button;

import androidx.core.content.res.ResourcesCompat;

import app.auth.EmptyCheck;

import com.bradero.connext.app.FFTMApplication;
import com.bradero.connext.app.model.realm.UserOrgSettingsRealm;
import com.bradero.connext.common.view.AutoHideController;
import com.fujifilmusa.medical.connext.R;
import com.joanzapata.iconify.widget.IconButton;

class WorklistFilterButton extends AutoHideController {

    WorklistFilterButton(Resources rez, Button b) {
        super(rez,b);
    }

    IconButton getIconButton() {
        return (IconButton) super.getView();
    }

    /**
     * Background drawable and text colour list are always switched together and resolved against
     * the application context's theme, so both halves of the style match.
     */
    void applyTheme(boolean active) {
        if (active) {
            getIconButton().setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.dark_button_selector, FFTMApplication.getAppContext().getTheme()));
            getIconButton().setTextColor(ResourcesCompat.getColorStateList(getResources(), R.color.dark_button_text_selector, FFTMApplication.getAppContext().getTheme()));
        } else {
            getIconButton().setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.light_button_selector, FFTMApplication.getAppContext().getTheme()));
            getIconButton().setTextColor(ResourcesCompat.getColorStateList(getResources(), R.color.light_button_text_selector, FFTMApplication.getAppContext().getTheme()));
        }
    }

    void updateFromSettings(UserOrgSettingsRealm userOrgSettings) {
        // use the dark style when either filter is set
        if (userOrgSettings != null) {
            applyTheme(EmptyCheck.isNotEmptyString(userOrgSettings.realmGet$filterByAttendingPhysician())
                    || EmptyCheck.isNotEmptyString(userOrgSettings.realmGet$filterByVisitReason()));
        }
    }
}
