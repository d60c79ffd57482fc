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
 * Abstract entry point to the server calls. Argument position is what counts: several parameter
 * names here differ from those in ConnextBridgeImpl, so check the implementation for what each
 * position is passed on as.
 */
public abstract class ConnextBridge {
    /**
     * Returns how many in-flight image downloads were cancelled.
     */
    public abstract int cancelAllDownloads();
    public abstract void updateSessionInfo(String patientUuid, String encounterUuid, String mode);
    /**
     * Returns how many downloads were newly started, not the size of the list.
     */
    public abstract int queueImageDownloads(List attributeImages, String sessionKey);
    public abstract void startEncounterUpload(String sessionKey, String mode, boolean force, String encounterUuid);
    public abstract ImageSource getAttributeImageSource(String gender, BodyMapInstance mode);
    public abstract void updateEncounterField(String pat, String enc);
    public abstract void updateEncounterStatus(String oid, String enc);
    public abstract void updateSession(SessionRealm sessionId, boolean serverUrl);
    public abstract void sendRequest(EpicLaunchParams p, String orgUln, String s);
    public abstract void saveEncounter(EncounterRealm s);
    public abstract void deleteEncounterItem(String p, String orgUln);
    public abstract void logout();
    public abstract void createPatient(Date dob, Date p, String firstName, String lastName, String middleName, Date idString, String patientUuid, String sex, String enc);
    public abstract void submitRequest(String firstName, String worklistUuid, String lastName, NoonDate orgUln, String idString, String mode);
    public abstract void updateRecord(String accessToken, String encounterUuid, String orgUln, String sessionKey);
    public abstract void updateRecordDetails(String accessToken, String encounterUuid, String orgUln, String sessionKey);
    public abstract void setOfflineMode();
    public abstract void saveSession(SessionRealm obj);
    public abstract void deleteSessionItem(String code, String idString);
    public abstract void setProgress(int minutesOffset);
    public abstract void uploadEncounterAsync(BaseActivity baseActivity, String encounterUuid);
}
