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

/**
 * Forwards nearly every call to the WebServiceClient singleton. The only state kept here is the
 * set of in-flight attribute image downloads.
 */
public class ConnextBridgeImpl extends ConnextBridge {
    /**
     * Keyed by image file name, one Call per name. The map itself is also handed to
     * downloadAttributeImage, so entries can change outside this class.
     */
    private volatile ConcurrentHashMap activeCalls =
            new ConcurrentHashMap<String, Call>();

    @Override
    public int cancelAllDownloads() {
        int count = 0;
        for (Object o : activeCalls.keySet()) {
            String fileName = (String) o;
            Logger.debug("Cancelling download for image: %s", fileName);
            Call call = (Call) activeCalls.get(fileName);
            if (call == null) {
                continue;
            }
            call.cancel();
            count++;
        }
        // Cleared after cancelling so the same file names can be queued again, since
        // queueImageDownloads skips any name still present.
        activeCalls.clear();
        return count;
    }

    @Override
    public void updateSessionInfo(String patientUuid, String worklistUuid, String organizationUln) {
        WebServiceClient.getInstance().createWorklistEntry(patientUuid, worklistUuid, organizationUln);
    }


    /**
     * Skips null or empty lists, empty file names, and names already downloading, including
     * repeats within the list. Example: ["a.png", "a.png", ""] with nothing active starts one
     * download and returns 1.
     */
    @Override
    public int queueImageDownloads(List images, String host) {
        int count = 0;
        if(images != null && images.size() > 0) {
            for(Object o : images) {
                AttributeImage image = (AttributeImage) o;
                String fileName = image.getImageFile();
                if(EmptyCheck.isNotEmptyString(fileName) && ! activeCalls.containsKey(fileName)) {
                    Call call = WebServiceClient.getInstance().downloadAttributeImage(fileName, host, activeCalls);
                    activeCalls.put(fileName, call);
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public void startEncounterUpload(String host, String mode, boolean force, String encounterUuid) {
        // A search already pending for this host and mode suppresses the call entirely. Otherwise
        // other search requests are cancelled before this one starts.
        if( ! WebServiceClient.getInstance().isSearchPending(host, mode)) {
            WebServiceClient.getInstance().cancelSearchRequests();
            WebServiceClient.getInstance().getAttributeValues(
                    WebSessionManager.getInstance().getAccessToken(), host, mode, force, encounterUuid);
        }
    }

    /**
     * Gender matching is case-sensitive: null, empty or anything but "F" or "M" (for example "f")
     * becomes "M". Returns null when there is no image record, its file is not marked available,
     * or no cache path results.
     */
    @Override
    public ImageSource getAttributeImageSource(String mode, BodyMapInstance instance) {
        String imageFile = null;
        if(EmptyCheck.isEmptyString(mode)) {
            mode = "M";
        }
        if( ! "F".equals(mode) && ! "M".equals(mode)) {
            mode = "M";
        }
        AttributeImageRealm img = AttributeImageRealm.getAttributeImage(mode, instance);
        if(img != null && img.realmGet$imageFileAvailable()) {
            imageFile = img.realmGet$imageFile();
        }
        String path = null;
        if(EmptyCheck.isNotEmptyString(imageFile)) {
            path = FileUtils.getServerCachePath(imageFile);
        }
        if(EmptyCheck.isEmptyString(path)) {
            return null;
        } else {
            return ImageSource.uri(path);
        }
    }

    @Override
    public void updateEncounterField(String mrn, String s) {
        WebServiceClient.getInstance().getDecodedBarcode(mrn, s);
    }

    @Override
    public void updateEncounterStatus(String endDate, String facilityId) {
        WebServiceClient.getInstance().getOrganizationInfo(endDate, facilityId);
    }

    @Override
    public void updateSession(SessionRealm organization, boolean sendNotification) {
        WebServiceClient.getInstance().getServerInfo(organization, sendNotification);
    }


    @Override
    public void sendRequest(EpicLaunchParams launchParams, String authToken, String strOrgId) {
        if(launchParams != null) {

            // Requires an ApplicationStateRealm keyed by strOrgId. Its protocol version picks the
            // search call.
            ApplicationStateRealm appState = RealmUtils.findByPrimaryKeyInNewRealm(ApplicationStateRealm.class, strOrgId);

            // Version 3 and above send the auth token and pass epicUserId before the date of
            // birth. Older servers get the date of birth first, then epicUserId, and a null token.
            if(appState.realmGet$serverProtocolVersion() >= 3) {
                WebServiceClient.getInstance().fSearchForPatient(launchParams.patientId, launchParams.lastName, launchParams.firstName,
                        launchParams.epicUserId, launchParams.getFormattedDob(), authToken);
            } else {
                WebServiceClient.getInstance().oldSearchForPatient(launchParams.patientId, launchParams.lastName, launchParams.firstName,
                        launchParams.getFormattedDob(), launchParams.epicUserId, null);
            }
        }
    }

    @Override
    public void saveEncounter(EncounterRealm fR) {
        WebServiceClient.getInstance().getPatientFolders(fR);
    }

    @Override
    public void deleteEncounterItem(String mrn, String fR) {
        WebServiceClient.getInstance().loginUser(mrn, fR);
    }


    @Override
    public void logout() {
        WebServiceClient.getInstance().logout();
        EventBus.getDefault().post(new FFTMLogoutEvent(this, true));
    }

    @Override
    public void createPatient(Date timeCreated, Date sd, String fromUuid,
                              String ssn, String zip, Date rd, String sex,
                              String phone, String photo) {
        WebServiceClient.getInstance().getPatientWorklists(timeCreated, sd, fromUuid, ssn,
                zip, rd, sex, -100000000, photo, phone);
    }

    @Override
    public void submitRequest(String firstName, String patientUuid, String lastName,
                              NoonDate date, String groupDOB, String accessToken) {
        // The NoonDate is sent as an ISO timestamp string.
        WebServiceClient.getInstance().oldSearchForPatient(firstName, patientUuid, lastName,
                DateUtils.formatIsoTimestamp(date), groupDOB, accessToken);
    }

    @Override
    public void updateRecord(String authToken, String patientUuid, String worklistUuid, String organizationUln) {
        WebServiceClient.getInstance().patientSmartSearch(authToken, patientUuid, worklistUuid, organizationUln);
    }

    @Override
    public void updateRecordDetails(String authToken, String patientUuid, String worklistUuid, String organizationUln) {
        WebServiceClient.getInstance().worklistSmartSearch(authToken, patientUuid, worklistUuid, organizationUln);
    }

    @Override
    public void setOfflineMode() {
        WebServiceClient.getInstance().pingServer(true);
    }

    @Override
    public void saveSession(SessionRealm app) {
        WebServiceClient.getInstance().fRenewToken(app);
    }

    @Override
    public void deleteSessionItem(String accessToken, String patient) {
        WebServiceClient.getInstance().fRegisterForOkta(accessToken, patient);
    }

    @Override
    public void setProgress(int progress) {
        WebServiceClient.getInstance().getWorklistForDateOffset(progress);
    }

    @Override
    public void uploadEncounterAsync(BaseActivity baseActivity, String encounterUuid) {
        // Runs on AsyncTask's shared executor because performUpload blocks on a latch. The session
        // key is read when the task runs, not when this method is called.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String host = ApplicationStateManager.getEpicHelper().getEpicUserId();
                EncounterUploadManager.getInstance().performUpload(baseActivity, encounterUuid, host);
            }
        });
    }
}
