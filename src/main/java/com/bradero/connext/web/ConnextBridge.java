/*
 * Declares the server operations the app calls, from login, token renewal and Okta registration
 * through patient, worklist and attribute searches to image downloads and encounter upload. Every
 * method is abstract, and ConnextBridgeImpl supplies the bodies, mostly by forwarding to the
 * WebServiceClient singleton. Most operations return nothing and only start a request whose result
 * is not returned here. The int-returning download methods report how many downloads they
 * cancelled or started, and getAttributeImageSource returns a locally cached image or null.
 */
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
     * Returns the number of in-flight image downloads that were cancelled.
     */
    public abstract int cancelAllDownloads();
    public abstract void createWorklistEntry(String patientUuid, String orgName, String encounterNumber);
    /**
     * Returns how many new downloads were started; in the implementation, images with empty file
     * names or already downloading are not counted.
     */
    public abstract int queueImageDownloads(List attributeImages, String epicUser);
    public abstract void searchAttributeValues(String attributeUuid, String searchText, boolean unlimited, String epicUser);
    public abstract ImageSource getAttributeImageSource(String gender, BodyMapInstance instance);
    public abstract void decodeBarcode(String orgName, String barcode);
    public abstract void requestOrganizationInfo(String accessToken, String epicUser);
    public abstract void requestServerInfo(SessionRealm session, boolean quiet);
    public abstract void searchPatientForEpicLaunch(EpicLaunchParams launchParams, String orgName, String appStateUuid);
    public abstract void downloadEncounterFolders(EncounterRealm encounter);
    public abstract void loginUser(String username, String password);
    public abstract void logout();
    public abstract void searchWorklists(Date startDate, Date endDate, String lastName, String firstName, String mrn, Date dob, String encounterNumber, String visitReason, String attendingPhysician);
    public abstract void searchPatients(String mrn, String lastName, String firstName, NoonDate dob, String epicUser, String orgName);
    public abstract void patientSmartSearch(String orgName, String limit, String offset, String searchTerm);
    public abstract void worklistSmartSearch(String orgName, String limit, String offset, String searchTerm);
    public abstract void pingServer();
    public abstract void renewToken(SessionRealm session);
    public abstract void registerForOkta(String accessToken, String idToken);
    public abstract void requestWorklistForDayOffset(int dayOffset);
    public abstract void uploadEncounterAsync(BaseActivity baseActivity, String encounterUuid);
}
