/*
 * Implements ConnextBridge by handing almost every call to the WebServiceClient singleton, adding
 * only small decisions around it. Its one piece of state is activeCalls, a concurrent map from
 * image file name to in-flight Retrofit call. queueImageDownloads fills that map and also hands it
 * to the client, and cancelAllDownloads empties it. Epic-launch patient search picks between two
 * server call shapes from the stored protocol version. Encounter upload is moved onto a background
 * thread and passed to EncounterUploadManager.
 */
package com.bradero.connext.web;

import android.os.AsyncTask;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.bradero.connext.app.model.AttributeImage;
import com.bradero.connext.app.model.event.FFTMLogoutEvent;
import com.bradero.connext.app.model.realm.ApplicationStateRealm;
import com.bradero.connext.app.model.realm.AttributeImageRealm;
import com.bradero.connext.app.model.realm.EncounterRealm;
import com.bradero.connext.app.model.realm.SessionRealm;

import app.config.AppConstants.BodyMapInstance;
import app.epic.session.EpicLaunchParams;
import org.greenrobot.eventbus.EventBus;
import app.auth.EmptyCheck;
import logging.Logger;
import app.session.ApplicationStateManager;
import app.ui.BaseActivity;
import app.util.DateUtils;
import app.util.FileUtils;
import app.util.NoonDate;
import app.util.RealmUtils;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;

public class ConnextBridgeImpl extends ConnextBridge {
    /**
     * Keyed by image file name so a file already being fetched is not requested twice; the same
     * map is also given to WebServiceClient.downloadAttributeImage.
     */
    private volatile ConcurrentHashMap activeCalls =
            new ConcurrentHashMap<String, Call>();

    @Override
    public int cancelAllDownloads() {
        int count = 0;
        // Iterating a ConcurrentHashMap key set does not throw when the map changes during the
        // loop.
        for (Object o : activeCalls.keySet()) {
            String fileName = (String) o;
            Logger.debug("Cancelling download for image: %s", fileName);
            Call call = (Call) activeCalls.get(fileName);
            // get returns null when the entry was removed after its key was read, so that entry is
            // skipped and not counted.
            if (call == null) {
                continue;
            }
            call.cancel();
            count++;
        }
        // Clearing afterwards lets queueImageDownloads request every file again.
        activeCalls.clear();
        return count;
    }

    @Override
    public void createWorklistEntry(String patientUuid, String orgName, String encounterNumber) {
        WebServiceClient.getInstance().createWorklistEntry(patientUuid, orgName, encounterNumber);
    }


    @Override
    public int queueImageDownloads(List images, String epicUser) {
        int count = 0;
        // A null or empty list starts nothing and returns 0.
        if(images != null && images.size() > 0) {
            for(Object o : images) {
                AttributeImage image = (AttributeImage) o;
                String fileName = image.getImageFile();
                // Empty names and names already in activeCalls are skipped; e.g. three images
                // where one name is empty and one is already downloading start one download and
                // return 1.
                if(EmptyCheck.isNotEmptyString(fileName) && ! activeCalls.containsKey(fileName)) {
                    Call call = WebServiceClient.getInstance().downloadAttributeImage(fileName, epicUser, activeCalls);
                    activeCalls.put(fileName, call);
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public void searchAttributeValues(String attributeUuid, String searchText, boolean unlimited, String epicUser) {
        // A search already pending for this attribute and search text suppresses the call
        // entirely. Otherwise other search requests are cancelled before this one starts.
        if( ! WebServiceClient.getInstance().isSearchPending(attributeUuid, searchText)) {
            WebServiceClient.getInstance().cancelSearchRequests();
            WebServiceClient.getInstance().getAttributeValues(
                    WebSessionManager.getInstance().getAccessToken(), attributeUuid, searchText, unlimited, epicUser);
        }
    }

    @Override
    public ImageSource getAttributeImageSource(String gender, BodyMapInstance instance) {
        String imageFile = null;
        // Null, empty or any value other than exactly "F" or "M" falls back to "M"; the match is
        // case-sensitive, so "f" also becomes "M".
        if(EmptyCheck.isEmptyString(gender)) {
            gender = "M";
        }
        if( ! "F".equals(gender) && ! "M".equals(gender)) {
            gender = "M";
        }
        AttributeImageRealm img = AttributeImageRealm.getAttributeImage(gender, instance);
        // A stored image counts only when its file is flagged available; otherwise imageFile stays
        // null and the method ends up returning null.
        if(img != null && img.realmGet$imageFileAvailable()) {
            imageFile = img.realmGet$imageFile();
        }
        String path = null;
        if(EmptyCheck.isNotEmptyString(imageFile)) {
            path = FileUtils.getServerCachePath(imageFile);
        }
        // Null means no local body-map image: no record, file not flagged available, or no cache
        // path.
        if(EmptyCheck.isEmptyString(path)) {
            return null;
        } else {
            return ImageSource.uri(path);
        }
    }

    @Override
    public void decodeBarcode(String orgName, String barcode) {
        WebServiceClient.getInstance().getDecodedBarcode(orgName, barcode);
    }

    @Override
    public void requestOrganizationInfo(String accessToken, String epicUser) {
        WebServiceClient.getInstance().getOrganizationInfo(accessToken, epicUser);
    }

    @Override
    public void requestServerInfo(SessionRealm session, boolean quiet) {
        WebServiceClient.getInstance().getServerInfo(session, quiet);
    }


    @Override
    public void searchPatientForEpicLaunch(EpicLaunchParams launchParams, String orgName, String appStateUuid) {
        // A null launchParams sends no request at all.
        if(launchParams != null) {

            // Requires an ApplicationStateRealm keyed by appStateUuid. Its protocol version picks
            // the search call.
            ApplicationStateRealm appState = RealmUtils.findByPrimaryKeyInNewRealm(ApplicationStateRealm.class, appStateUuid);

            // Version 3 and above send the org name and pass epicUserId before the date of birth.
            // Older servers get the date of birth first, then epicUserId, and a null org name.
            if(appState.realmGet$serverProtocolVersion() >= 3) {
                WebServiceClient.getInstance().searchForPatient(launchParams.patientId, launchParams.lastName, launchParams.firstName,
                        launchParams.epicUserId, launchParams.getFormattedDob(), orgName);
            } else {
                WebServiceClient.getInstance().oldSearchForPatient(launchParams.patientId, launchParams.lastName, launchParams.firstName,
                        launchParams.getFormattedDob(), launchParams.epicUserId, null);
            }
        }
    }

    @Override
    public void downloadEncounterFolders(EncounterRealm encounter) {
        WebServiceClient.getInstance().getPatientFolders(encounter);
    }

    @Override
    public void loginUser(String username, String password) {
        WebServiceClient.getInstance().loginUser(username, password);
    }


    @Override
    public void logout() {
        WebServiceClient.getInstance().logout();
        // The logout event is posted after the client logout call returns, with this bridge as its
        // source.
        EventBus.getDefault().post(new FFTMLogoutEvent(this, true));
    }

    @Override
    public void searchWorklists(Date startDate, Date endDate, String lastName,
                              String firstName, String mrn, Date dob, String encounterNumber,
                              String visitReason, String attendingPhysician) {
        WebServiceClient.getInstance().getPatientWorklists(startDate, endDate, lastName, firstName,
                mrn, dob, encounterNumber, -100000000, attendingPhysician, visitReason);
    }

    @Override
    public void searchPatients(String mrn, String lastName, String firstName,
                              NoonDate dob, String epicUser, String orgName) {
        // Uses the older search call, with the date of birth formatted as an ISO timestamp before
        // the Epic user, the same order as the pre-version-3 branch of searchPatientForEpicLaunch,
        // but here the org name is passed through instead of null.
        WebServiceClient.getInstance().oldSearchForPatient(mrn, lastName, firstName,
                DateUtils.formatIsoTimestamp(dob), epicUser, orgName);
    }

    @Override
    public void patientSmartSearch(String orgName, String limit, String offset, String searchTerm) {
        WebServiceClient.getInstance().patientSmartSearch(orgName, limit, offset, searchTerm);
    }

    @Override
    public void worklistSmartSearch(String orgName, String limit, String offset, String searchTerm) {
        WebServiceClient.getInstance().worklistSmartSearch(orgName, limit, offset, searchTerm);
    }

    @Override
    public void pingServer() {
        WebServiceClient.getInstance().pingServer(true);
    }

    @Override
    public void renewToken(SessionRealm session) {
        WebServiceClient.getInstance().renewToken(session);
    }

    @Override
    public void registerForOkta(String accessToken, String idToken) {
        WebServiceClient.getInstance().registerForOkta(accessToken, idToken);
    }

    @Override
    public void requestWorklistForDayOffset(int dayOffset) {
        WebServiceClient.getInstance().getWorklistForDateOffset(dayOffset);
    }

    @Override
    public void uploadEncounterAsync(BaseActivity baseActivity, String encounterUuid) {
        // Runs on AsyncTask's shared executor because performUpload blocks on a latch. The Epic
        // user id is read when the task runs, not when this method is called.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String epicUserId = ApplicationStateManager.getEpicHelper().getEpicUserId();
                EncounterUploadManager.getInstance().performUpload(baseActivity, encounterUuid, epicUserId);
            }
        });
    }
}
