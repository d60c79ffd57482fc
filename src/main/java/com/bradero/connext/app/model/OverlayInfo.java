/*
 * Builds the text shown in an overlay (patient name, MRN, encounter CSN and number, and date),
 * either from supplied strings or from an EncounterRealm. The private constructor forces callers
 * through the two factory methods.
 */
package com.bradero.connext.app.model;

import com.bradero.connext.app.model.realm.EncounterRealm;
import com.fujifilmusa.medical.connext.R;

import app.util.DateUtils;
import app.util.StringUtils;

public class OverlayInfo {
    private OverlayInfo() {
    }

    public static OverlayInfo createOverlayInfo(String patientName, String mrn, String encounterCSN, String date, String encounterNumber) {
        OverlayInfo info = new OverlayInfo();
        info.encounterCSN = encounterCSN;
        info.instanceDate = date;
        info.patientName = patientName;
        info.patientMRN = mrn;
        info.encounterNumber = encounterNumber;

        return info;
    }

    public static OverlayInfo createOverlayInfoForEncounter(EncounterRealm encounterRealm) {
        OverlayInfo info = new OverlayInfo();

        if (encounterRealm != null) {
            // The displayed CSN gets a localized visit prefix and a space, while encounterNumber
            // keeps the bare CSN. With no encounter or no patient, the matching fields stay null.
            info.encounterCSN = StringUtils.getString(R.string.visit_prefix_space) + " " + encounterRealm.realmGet$csn();
            info.encounterNumber = encounterRealm.realmGet$csn();

            if (encounterRealm.realmGet$patient() != null) {
                info.patientMRN = StringUtils.getString(R.string.mrn_prefix_space) + " " + encounterRealm.realmGet$patient().realmGet$mrn();
                info.patientName = encounterRealm.realmGet$patient().getPatientName();
            }
        }

        return info;
    }

    public String patientName = null;
    public String patientMRN = null;
    /**
     * Set when the object is constructed, so encounter-based overlays show today's date;
     * createOverlayInfo overwrites it with the date it is given.
     */
    public String instanceDate = DateUtils.formatNumericDate(DateUtils.now());
    public String encounterCSN = null;
    public String encounterNumber = null;
}
