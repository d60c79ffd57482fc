/*
 * Routes the app's server work through one shared instance, which holds a backend delegate and
 * forwards each request to it. The delegate is a mock data source for demo users and a live bridge
 * for everyone else. Session data is read through ApplicationStateManager, and new or changed
 * sessions are written to the default Realm inside transactions. Once a session's organization is
 * set, a repeating 60-second check ends sessions that are invalid or expired and renews tokens
 * that will soon expire, except for Epic sessions. Server lists of attribute images and
 * organizations replace the stored rows, each in one transaction, and changed images are queued
 * for download.
 */
package com.bradero.connext.web;

import android.os.Handler;
import android.text.TextUtils;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.bradero.connext.app.model.AttributeImage;
import com.bradero.connext.app.model.Organization;
import com.bradero.connext.app.model.event.FFTMCleanupCompleteEvent;
import com.bradero.connext.app.model.realm.ApplicationStateRealm;
import com.bradero.connext.app.model.realm.AttributeConfigRealm;
import com.bradero.connext.app.model.realm.AttributeImageRealm;
import com.bradero.connext.app.model.realm.AttributeTypeDefaultCoordinateRealm;
import com.bradero.connext.app.model.realm.EncounterRealm;
import com.bradero.connext.app.model.realm.OrganizationRealm;
import com.bradero.connext.app.model.realm.SessionRealm;
import com.bradero.connext.app.model.web.LoginResponse;
import com.bradero.connext.worklist.WorklistCache;

import app.config.AppConstants;
import app.db.RealmOperation;
import app.epic.session.EpicLaunchParams;
import app.auth.AppUtils;
import app.auth.EmptyCheck;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import timber.log.Timber;
import app.session.ApplicationStateManager;
import app.ui.BaseActivity;
import app.util.NoonDate;
import app.util.RealmUtils;

/**
 * One instance per process, built on the first getInstance call. Its delegate is replaced whenever
 * login or beginSession runs.
 */
public class WebSessionManager {
    private static WebSessionManager instance = null;
    /**
     * Handler returned by AppUtils.postRepeating for the token check. It is null when no check is
     * running, and startTokenCheck and stopTokenCheck keep at most one check alive.
     */
    private Handler tokenCheckHandler = null;
    /**
     * Backend for forwarded requests: a MockDataSource in demo sessions, a ConnextBridgeImpl
     * otherwise, or null after clearSession.
     */
    private ConnextBridge delegate;

    private String userName = null;
    /**
     * Protocol version looked up by getCachedVersion. Null means it has not been looked up yet, or
     * setCachedVersion was given null.
     */
    private volatile Integer cachedVersion = null;
    /**
     * Exposed through isCheckEnabled. It starts true and only setEnabled changes it.
     */
    private boolean enabled = true;

    private WebSessionManager() {
        SessionRealm session = getSession();
        // With no stored user the delegate stays null. Methods that create one lazily fall back to
        // ConnextBridgeImpl. The others, such as refreshAccessToken, requestWorklistForDayOffset and
        // uploadEncounter, then do nothing.
        if (session == null || TextUtils.isEmpty(session.realmGet$userId())){
            Timber.w("Session does not have a valid user, resetting");
            clearSession();
        } else if (session.realmGet$userId().equals("Demo")) {
            delegate = new MockDataSource();
        } else {
            delegate = new ConnextBridgeImpl();
        }
    }

    private void refreshAccessToken() {
        Timber.e("Refreshing access token");
        if (delegate != null) {
            delegate.renewToken(getSession());
        }
    }

    /**
     * Stored sessions are cleared and the delegate is dropped. Requests that do not create a
     * delegate lazily do nothing until login or beginSession sets a new one.
     */
    private void clearSession() {
        ApplicationStateManager.getInstance().clearSessions();
        delegate = null;
    }

    public static WebSessionManager getInstance() {
        if (instance == null) {
            instance = new WebSessionManager();
        }
        return instance;
    }

    public static boolean isCheckEnabled() {
        return getInstance().isEnabled();
    }

    private boolean isEnabled() {
        return enabled;
    }

    /**
     * Runs inside the caller's transaction and returns the count from queueImageDownloads. An
     * image is queued for download when no stored row has its file name, when the stored row was
     * never marked available, when that row has no update date, or when that row's date is before
     * the incoming one. An available stored row with a date is kept, with no download, if the
     * incoming image has no date. A null or empty list returns 0 and deletes nothing.
     */
    private int updateAttributeImages(Realm realm, List<AttributeImage> images, String userName) {
        final List<AttributeImage> imagesToDownload = new ArrayList<>();
        int queued = 0;
        if (images != null && images.size() > 0) {
            // Stored rows are read before anything is deleted, so the comparison sees the previous
            // state.
            final RealmResults<AttributeImageRealm> oldImages = realm.where(AttributeImageRealm.class).findAll();
            if (delegate == null) {
                delegate = new ConnextBridgeImpl();
            }
            for (AttributeImage image: images) {
                final String imageFile = image.getImageFile();
                // Images with an empty file name are never queued, but the loop below still saves
                // them flagged as available.
                if (EmptyCheck.isNotEmptyString(imageFile)) {
                    AttributeImageRealm old = null;
                    // Linear scan, so cost grows with incoming images times stored rows. The first
                    // row whose file name matches wins.
                    for (AttributeImageRealm oldImage: oldImages) {
                        if (imageFile.equals(oldImage.realmGet$imageFile())) {
                            old = oldImage;
                            break;
                        }
                    }
                    if (old == null) {
                        Timber.e("Attribute image does not exist: %s", image.getImageFile());
                        imagesToDownload.add(image);
                    } else if (old.realmGet$imageFileAvailable()) {
                        final Date newUpdate = image.getLastUpdated();
                        if (old.realmGet$lastUpdated() == null) {
                            Timber.e("Attribute image has no update date: %s", image.getImageFile());
                            imagesToDownload.add(image);
                        } else if (newUpdate != null) {
                            if (old.realmGet$lastUpdated().before(newUpdate)) {
                                Timber.e("Attribute image update date has changed: %s", image.getImageFile());
                                imagesToDownload.add(image);
                            }
                        } else {
                            Timber.e("Attribute image missing update date, skipping: %s", image.getImageFile());
                        }
                    } else {
                        Timber.e("Attribute image was never downloaded: %s", image.getImageFile());
                        imagesToDownload.add(image);
                    }
                }
            }
            //remove old
            if (oldImages.size() > 0) {
                oldImages.deleteAllFromRealm();
            }
            final RealmResults<AttributeTypeDefaultCoordinateRealm> oldCoords = realm.where(AttributeTypeDefaultCoordinateRealm.class).findAll();
            oldCoords.load();
            if (oldCoords.size() > 0) {
                oldCoords.deleteAllFromRealm();
            }

            //now update all to latest
            for (AttributeImage source: images) {
                AttributeImageRealm newImage = new AttributeImageRealm(source);
                //everything but the ones we'll download should be flagged as available
                if (!imagesToDownload.contains(source)) {
                    newImage.realmSet$imageFileAvailable(true);
                }
                // copyToRealmOrUpdate overwrites any existing row with the same primary key.
                realm.copyToRealmOrUpdate(newImage);
            }

            // The download queue is handed only the images chosen above. The count it returns
            // becomes the result of updateAttributes.
            queued = delegate.queueImageDownloads(imagesToDownload, userName);
        }

        return queued;
    }

    /**
     * Deletes all stored organizations and attribute configs, then copies each incoming
     * organization. An empty list leaves both tables empty. A null list is stopped earlier by
     * updateOrganizations.
     */
    private void saveOrganizations(Realm realm, List<Organization> organizations) {
        RealmResults<OrganizationRealm> oldOrganizations = realm.where(OrganizationRealm.class).findAll();
        oldOrganizations.load();
        if (oldOrganizations.size() > 0) {
            oldOrganizations.deleteAllFromRealm();
        }
        RealmResults<AttributeConfigRealm> oldAttributeConfigs = realm.where(AttributeConfigRealm.class).findAll();
        oldAttributeConfigs.load();
        if (oldAttributeConfigs.size() > 0) {
            oldAttributeConfigs.deleteAllFromRealm();
        }

        for (Organization org: organizations) {
            realm.copyToRealmOrUpdate(new OrganizationRealm(org));
        }
    }

    /**
     * True only while the delegate is the mock. After clearSession the delegate is null, and
     * instanceof gives false.
     */
    public static boolean isDemoSession() {
        return getInstance().delegate instanceof MockDataSource;
    }

    public void pingServer() {
        // Creates the live bridge lazily, so this works even with no stored session. A demo
        // delegate that is already set is kept.
        if (delegate == null) {
            delegate = new ConnextBridgeImpl();
        }
        delegate.pingServer();
    }

    /**
     * Always replaces the delegate, using the same demo check as login, then pings through the new
     * one.
     */
    public void beginSession(String username, String password) {
        if (AppUtils.isDemoUser(username, password)) {
            delegate = new MockDataSource();
        } else {
            delegate = new ConnextBridgeImpl();
        }
        delegate.pingServer();
    }

    public void registerForOkta(String accessToken, String idToken ) {
        if (delegate == null) {
            delegate = new ConnextBridgeImpl();
        }
        delegate.registerForOkta(accessToken, idToken);
    }

    /**
     * Package-private. Passing null makes the next getCachedVersion look the value up again.
     */
    synchronized void setCachedVersion( Integer newVersion) {
        this.cachedVersion = newVersion;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    /**
     * Any previous handler is cancelled first, so repeated calls such as each
     * updateSessionOrganization leave one check running. On each 60000 ms tick, a missing or
     * expired session ends the session and a soon-to-expire non-Epic session has its token
     * renewed.
     */
    public void startTokenCheck() {
        if (tokenCheckHandler != null) {
            AppUtils.cancelCallbacks(tokenCheckHandler);
            tokenCheckHandler = null;
        }
        Timber.e("Starting token check");
        tokenCheckHandler = AppUtils.postRepeating(60000, new AppUtils.TickCallback() {
            @Override
            public void onTick() {

                if (isSessionValid()) {
                    SessionRealm userSession = getSession();
                    if (userSession.hasSessionExpired()) {
                        endSession(WebSessionManager.this);
                    } else if (userSession.willSessionExpire() && !userSession.isEpicSession) {
                        refreshAccessToken();
                    }
                } else {
                    Timber.e("User is no longer authenticated");
                    // endSession stops this same repeating handler, so no further ticks follow an
                    // ended session.
                    endSession(WebSessionManager.this);
                }
            }
        });
    }

    public void stopTokenCheck() {
        if (tokenCheckHandler !=null) {
            Timber.e("Stopping token check");
            AppUtils.cancelCallbacks(tokenCheckHandler);
            tokenCheckHandler = null;
        }
    }

    /**
     * The one-element array lets the anonymous operation pass the image count out. The value read
     * after executeTransaction returns is that count, and it stays 0 for a null source, which
     * changes nothing.
     */
    public int updateAttributes(final List<AttributeImage> source, final String userName) {
        final int[] results = new int[1];

        if (source == null) {
            Timber.e("No attributes, unable to update Realm");
        } else {
            RealmUtils.executeTransaction(new RealmOperation() {
                @Override
                public void doOpWithRealm(Realm realm) {
                    results[0] = updateAttributeImages(realm, source, userName);
                }
            });
        }

        return results[0];
    }

    /**
     * A null list is logged and skipped. Any other list, even empty, replaces all stored
     * organizations.
     */
    public void updateOrganizations(final List<Organization> organizations) {
        if (organizations == null) {
            Timber.e("No organizations, unable to update Realm");
        } else {
            RealmUtils.executeTransaction(new RealmOperation() {
                @Override
                public void doOpWithRealm(Realm realm) {
                    saveOrganizations(realm, organizations);
                }
            });
        }
    }
    /**
     * With no delegate the request is dropped without a log entry.
     */
    public void requestWorklistForDayOffset(int dayOffset) {
        if (delegate != null) {
            delegate.requestWorklistForDayOffset(dayOffset);
        }
    }

    /**
     * A null or empty id is logged and ignored before the delegate is checked.
     */
    public void uploadEncounter(BaseActivity activity, String id) {
        if (TextUtils.isEmpty(id)) {
            Timber.e("Encounter is not valid");
            return;
        }
        if (delegate != null) {
            delegate.uploadEncounterAsync(activity, id);
        }
    }

    public int getPendingCount() {
        if (delegate == null) {
            delegate = new ConnextBridgeImpl();
        }
        return delegate.cancelAllDownloads();
    }

    /**
     * Expects getSession to return a session. The organization is set in memory and written in a
     * transaction. The same still-open Realm is then passed to reconcileSession before
     * try-with-resources closes it. Finally all stored sessions are logged and the token check is
     * restarted.
     */
    public void updateSessionOrganization(Organization organization) {
        SessionRealm session = getSession();
        session.updateOrganization(organization);
        try (Realm  realm = Realm.getDefaultInstance()) {
            RealmUtils.executeTransactionWithRealm(realm, new RealmOperation() {
                @Override
                public void doOpWithRealm(Realm realm) {
                    realm.copyToRealmOrUpdate(session);
                }
            });
            ApplicationStateManager.getInstance().reconcileSession(realm, session);
        }

        List<SessionRealm> sessions = RealmUtils.queryAll(SessionRealm.class);
        if (sessions != null) {
            for (SessionRealm item: sessions) {
                Timber.v("Session: %s", item.toString());
            }
        }

        startTokenCheck();
    }

    /**
     * Stored sessions and the worklist cache are cleared before the new session is written. The
     * object returned is the one built from the response, not the managed copy from
     * copyToRealmOrUpdate. The delegate and token check are left unchanged here.
     */
    public SessionRealm createSession(LoginResponse loginResponse) {
        ApplicationStateManager.getInstance().clearSessions();
        WorklistCache.resetCache();
        final SessionRealm newSession = new SessionRealm(loginResponse);
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmUtils.executeTransactionWithRealm(realm, new RealmOperation() {
                @Override
                public void doOpWithRealm(Realm inRealm) {
                    inRealm.copyToRealmOrUpdate(newSession);
                }
            });
        }

        return newSession;
    }

    public void createWorklistEntry(String patientUuid, String orgName, String encounterNumber) {
        if (delegate == null) {
            delegate = new ConnextBridgeImpl();
        }
        delegate.createWorklistEntry(patientUuid, orgName, encounterNumber);
    }

    /**
     * Files are removed first. Then the encounter is deleted with its dependents, together with
     * its app state, in one transaction that only runs if either exists. The cleanup event is
     * posted after any valid id, even when nothing was found.
     */
    public void deleteEncounter(String id) {
        if (TextUtils.isEmpty(id)) {
            Timber.e("Encounter is not valid");
            return;
        }
        AppUtils.deleteEncounterFiles(id);
        try (Realm realm = Realm.getDefaultInstance()) {


            Timber.v("Deleting encounter and app state for active encounter: %s", id);
            final ApplicationStateRealm appState = ApplicationStateManager.getInstance().findStateByEncounter(realm, id);
            final EncounterRealm encounter = RealmUtils.findByPrimaryKey(realm, EncounterRealm.class, id);
            if (encounter != null || appState != null) {
                RealmUtils.executeTransactionWithRealm(realm, new RealmOperation() {
                    @Override
                    public void doOpWithRealm(Realm realm) {
                        if (encounter != null) encounter.cascadingDelete();
                        if (appState != null) appState.deleteFromRealm();
                        Timber.e("Done deleting realm objects for encounter and app state");
                    }
                });
            }
        }

        Timber.e("Posting completed cleanup event");
        EventBus.getDefault().post(new FFTMCleanupCompleteEvent(this, id));
    }

    /**
     * Null when there is no stored session.
     */
    public String getAccessToken() {
        SessionRealm session = getSession();
        return session == null ? null : session.realmGet$accessToken();
    }

    public void searchAttributeValues(String attributeUuid, String searchText, boolean unlimited, String epicUser) {
        if (delegate == null) {
            delegate = new ConnextBridgeImpl();
        }
        delegate.searchAttributeValues(attributeUuid, searchText, unlimited, epicUser);
    }

    /**
     * Returns whatever the delegate supplies, creating the live bridge if none is set.
     */
    public ImageSource loadImageSource(String gender, AppConstants.BodyMapInstance bodyMapType) {
        if (delegate == null) {
            delegate = new ConnextBridgeImpl();
        }
        return delegate.getAttributeImageSource(gender, bodyMapType);
    }

    public void decodeBarcode(String orgName, String barcode) {
        if (delegate == null) {
            delegate = new ConnextBridgeImpl();
        }
        delegate.decodeBarcode(orgName, barcode);
    }

    /**
     * Synchronized, so concurrent first calls perform a single lookup. Later calls return the
     * stored value until setCachedVersion changes it.
     */
    public synchronized int getCachedVersion() {
        if (cachedVersion == null) {
            //only look it up once
            cachedVersion = ApplicationStateManager.getInstance().getProtocolVersion();
        }
        return cachedVersion;
    }

    public void requestOrganizationInfo(String accessToken, String epicUser) {
        if (delegate == null) {
            delegate = new ConnextBridgeImpl();
        }
        delegate.requestOrganizationInfo(accessToken, epicUser);
    }

    public void requestServerInfo(SessionRealm session, boolean quiet) {
        if (delegate == null) {
            delegate = new ConnextBridgeImpl();
        }
        delegate.requestServerInfo(session, quiet);
    }

    public SessionRealm getSession() {
        return ApplicationStateManager.getInstance().getUserSession();
    }

    public void searchPatientForEpicLaunch(EpicLaunchParams epicParams, String orgName, String appStateUuid) {
        if (delegate == null) {
            delegate = new ConnextBridgeImpl();
        }
        delegate.searchPatientForEpicLaunch(epicParams, orgName, appStateUuid);
    }

    /**
     * False when there is no stored session or it has expired. The token check uses this to decide
     * whether to end the session.
     */
    public boolean isSessionValid() {
        SessionRealm session = getSession();

        return session != null && !session.hasSessionExpired();
    }

    /**
     * The encounter must be non-null and still valid in Realm. Otherwise the call is logged and
     * ignored.
     */
    public void downloadEncounterFolders(EncounterRealm encounter) {
        if (encounter == null || !encounter.isValid()) {
            Timber.e("Encounter must be active");
            return;
        }
        if (delegate != null) {
            delegate.downloadEncounterFolders(encounter);
        }
    }

    /**
     * Always replaces the delegate before logging in, so a later failed login still leaves the
     * chosen backend in place.
     */
    public void login(String username, String password) {
        // The name is kept before the delegate is chosen. The demo check here uses username and
        // password.
        this.userName = username;
        if (AppUtils.isDemoUser(username, password)) {
            delegate = new MockDataSource();
        } else {
            delegate = new ConnextBridgeImpl();
        }
        delegate.loginUser(username, password);
    }

    /**
     * Logout goes through the current delegate before clearSession drops it. Then the worklist
     * cache is reset and the repeating check is stopped. The source argument is not read.
     */
    public void endSession(Object source) {
        if (delegate != null) {
            delegate.logout();
        }
        clearSession();
        WorklistCache.resetCache();
        stopTokenCheck();
    }

    /**
     * Unlike the patient searches below, this does nothing when no delegate is set.
     */
    public void searchWorklists(Date startDate, Date endDate, String lastName, String firstName, String mrn, Date dob, String encounterNumber, String visitReason, String attendingPhysician) {
        if (delegate != null) {
            delegate.searchWorklists(startDate, endDate, lastName, firstName, mrn, dob, encounterNumber, visitReason, attendingPhysician);
        }
    }

    /**
     * Creates the live bridge lazily, so searches work before any session exists.
     */
    public void searchPatients(String mrn, String lastName, String firstName, NoonDate dob, String epicUser, String orgName) {
        if (delegate == null) {
            delegate = new ConnextBridgeImpl();
        }
        delegate.searchPatients(mrn, lastName, firstName, dob, epicUser, orgName);
    }

    public void patientSmartSearch(String orgName, String limit, String offset, String searchTerm) {
        if (delegate == null) {
            delegate = new ConnextBridgeImpl();
        }
        delegate.patientSmartSearch(orgName, limit, offset, searchTerm);
    }

    public void worklistSmartSearch(String orgName, String limit, String offset, String searchTerm) {
        if (delegate == null) {
            delegate = new ConnextBridgeImpl();
        }
        delegate.worklistSmartSearch(orgName, limit, offset, searchTerm);
    }
}
