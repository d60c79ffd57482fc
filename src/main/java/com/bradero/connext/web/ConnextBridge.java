package com.bradero.connext.web;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.bradero.connext.app.model.realm.EncounterRealm;
import com.bradero.connext.app.model.realm.SessionRealm;

import app.config.AppConstants.BodyMapInstance;
import app.epic.session.EpicLaunchParams;
import app.ui.BaseActivity;
import app.util.NoonDate;

import java.util.Date;
import java.util.List;

/**
 * Abstract entry point to the server calls.
 */
public abstract class ConnextBridge {
    /**
     * Returns how many in-flight image downloads were cancelled.
     */
    public abstract int cancelAllDownloads();
    public abstract void updateSessionInfo(String patientUuid, String orgName, String encounterNumber);
    /**
     * Returns how many downloads were newly started, not the size of the list.
     */
    public abstract int queueImageDownloads(List attributeImages, String epicUser);
    public abstract void startEncounterUpload(String attributeUuid, String searchText, boolean unlimited, String epicUser);
    public abstract ImageSource getAttributeImageSource(String gender, BodyMapInstance instance);
    public abstract void updateEncounterField(String orgName, String barcode);
    public abstract void updateEncounterStatus(String accessToken, String epicUser);
    public abstract void updateSession(SessionRealm session, boolean quiet);
    public abstract void sendRequest(EpicLaunchParams launchParams, String orgName, String appStateUuid);
    public abstract void saveEncounter(EncounterRealm encounter);
    public abstract void deleteEncounterItem(String username, String password);
    public abstract void logout();
    public abstract void createPatient(Date startDate, Date endDate, String lastName, String firstName, String mrn, Date dob, String encounterNumber, String visitReason, String attendingPhysician);
    public abstract void submitRequest(String mrn, String lastName, String firstName, NoonDate dob, String epicUser, String orgName);
    public abstract void updateRecord(String orgName, String limit, String offset, String searchTerm);
    public abstract void updateRecordDetails(String orgName, String limit, String offset, String searchTerm);
    public abstract void setOfflineMode();
    public abstract void saveSession(SessionRealm session);
    public abstract void deleteSessionItem(String accessToken, String idToken);
    public abstract void setProgress(int dayOffset);
    public abstract void uploadEncounterAsync(BaseActivity baseActivity, String encounterUuid);
}
