/*
 * Uploads the device-created content of one encounter to the server and tracks its progress for a
 * progress dialog. performUpload is meant to run off the main thread. It loads the encounter,
 * builds an UploadTracker whose file map lists every final and original file still to send, and
 * creates server folders for folders made on the device. It then starts one upload call per file
 * and blocks on a CancellableLatch sized to the tracked file count. When the wait ends it either
 * cancels calls and posts a failure, or marks the encounter completed and posts a completion
 * event. The singleton keeps the tracker and a weak activity reference between calls, so
 * resumeUpload can attach a new activity to a running upload.
 */
package com.bradero.connext.web;

import android.text.TextUtils;

import com.bradero.connext.app.model.event.FFTMUploadCompleteEvent;
import com.bradero.connext.app.model.event.FFTMUploadFailedEvent;
import com.bradero.connext.app.model.realm.ApplicationStateRealm;
import com.bradero.connext.app.model.realm.ContentCacheObjectRealm;
import com.bradero.connext.app.model.realm.EncounterRealm;
import com.bradero.connext.app.model.realm.FolderRealm;
import com.bradero.connext.app.model.realm.NDObjectRealm;
import com.bradero.connext.app.model.realm.OrganizationRealm;
import com.bradero.connext.app.model.web.CreateFolderResponse;
import com.fujifilmusa.medical.connext.R;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.listener.DismissListener;
import app.db.RealmOperation;
import app.config.AppConstants.WorkflowStatus;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.auth.ContentFactory;
import app.auth.EmptyCheck;
import logging.Logger;
import org.greenrobot.eventbus.ThreadMode;
import app.session.ApplicationStateManager;
import app.ui.BaseActivity;
import app.util.CancellableLatch;
import app.util.DateUtils;
import app.util.FileUtils;
import app.util.RealmUtils;

import retrofit2.Call;

public class EncounterUploadManager {
    /**
     * Null when no upload is set up or after a failure; after success it is kept but inactive, so
     * isUploadInProgress returns false.
     */
    private UploadTracker uploadTracker = null;
    /**
     * Held weakly so the singleton does not keep an activity alive; every UI call goes through
     * getActivity and is skipped once the activity has been collected.
     */
    WeakReference activity;
    private static EncounterUploadManager instance;

    private EncounterUploadManager() {}

    private BaseActivity getActivity() {
        if (activity != null && activity.get() != null) {
            return (BaseActivity) activity.get();
        }
        return null;
    }

    /**
     * Points progress updates at the given activity and reopens the dialog when an upload is
     * active; returns whether one is.
     */
    public boolean resumeUpload(BaseActivity baseActivity) {
        activity = new WeakReference(baseActivity);
        if (isUploadInProgress()) {
            showProgress();
            return true;
        } else {
            return false;
        }
    }

    private boolean isUploadInProgress() {
        return uploadTracker != null && uploadTracker.isActive();
    }

    public void performUpload(BaseActivity baseActivity, String encounterUuid, String epicUser) {

        Logger.debug("Attempting to perform upload for encounter: %s", encounterUuid);

        // Only one upload runs at a time; a request made while the tracker is active is dropped,
        // not queued.
        if (isUploadInProgress()) {
            Logger.warning("Upload is already in progress");
            return;
        }

        // Set first so showProgress, hideProgress and the tracker's progress updates reach this
        // activity.
        activity = new WeakReference(baseActivity);

        EncounterRealm enc = null;
        if (encounterUuid != null) {
            // A null uuid leaves enc null, which ends in the early return below.
            enc = RealmUtils.findByPrimaryKeyInNewRealm(EncounterRealm.class, encounterUuid);
        }

        // Reusing the tracker goes through setEncounter, which clears the file map and rebuilds
        // it, so entries from a previous encounter do not carry over.
        if (uploadTracker == null) {
            uploadTracker = new UploadTracker(enc);
        } else {
            uploadTracker.setEncounter(enc);
        }

        // Without an encounter, patient or folder list, nothing is shown or posted, and the
        // tracker built above is dropped.
        if (enc == null || enc.realmGet$patient() == null || enc.realmGet$patient().realmGet$folders() == null) {
            uploadTracker = null;
            return;
        }

        // post progress message
        showProgress();

        // instNum stays 0 and is passed unchanged to every upload call.
        Integer instNum = 0;
        // One latch count per tracked file, finals and originals alike; e.g. two objects with
        // pending finals, one of which also needs its original, give a count of 3.
        int totalCount = uploadTracker.getFileCount();
        CancellableLatch latch = new CancellableLatch(totalCount);

        List<Call> calls = new ArrayList<>();
        for (FolderRealm folder : enc.realmGet$patient().realmGet$folders()) {
            if (folder == null || folder.realmGet$nonDicomObjects() == null || folder.realmGet$nonDicomObjects().size() <= 0) {
                continue;
            }
            // Folders already known to the server use their server uuid; others fall back to the
            // local uuid.
            String folderUuid = (folder.realmGet$serverFolderUuid() != null) ? folder.realmGet$serverFolderUuid() : folder.realmGet$uuid();
            boolean error = false;
            // A folder made on the device is first created on the server, and the uuid returned
            // replaces the fallback.
            if (folder.realmGet$originatedFromDevice()) {
                CreateFolderResponse cfr = WebServiceClient.getInstance().createFolder(enc, folder, epicUser);
                if (cfr == null) {
                    error = true;
                } else {
                    folderUuid = cfr.folderUuid;
                }
            }
            // A missing folder uuid or failed folder creation ends the whole upload at once: the
            // dialog is hidden, a failed event is posted and the tracker dropped, without waiting
            // on the latch.
            if (EmptyCheck.isEmptyString(folderUuid) || error) {
                hideProgress();
                EventBus.getDefault().post(new FFTMUploadFailedEvent(baseActivity, encounterUuid));
                uploadTracker = null;
                return;
            }
            // determine if we should store original
            OrganizationRealm org = RealmUtils.findByPrimaryKeyInNewRealm(OrganizationRealm.class, enc.realmGet$orgUln());
            // Originals are sent only when the encounter's organization is found and flagged to
            // also store them; the lookup is repeated for each folder.
            boolean storeOriginalInPacs = (org != null && org.realmGet$alsoStoreOriginal());

            if (storeOriginalInPacs) {
                Logger.debug("Organization marked to store original: %s", org.realmGet$orgDescription());
            }
            List<NDObjectRealm> objs = folder.sortedNonDicomObjects();

            for (NDObjectRealm obj : objs) {
                if (obj == null) {
                    Logger.warning("non-DICOM object not available");
                    continue;
                }
                // Objects that came from the server are never re-sent.
                if( ! obj.realmGet$originatedFromDevice()) {
                    Logger.debug("Skipping non-DICOM object: %s that did not originate on device",
                            obj.realmGet$name());
                    continue;
                }
                Logger.debug("Non-DICOM object needs upload, originated from device: %s",
                        obj.realmGet$name());

                // An original is considered only for annotated objects in organizations that store
                // originals.
                boolean overlayAvailable = (storeOriginalInPacs && obj.realmGet$hasAnnotationData());
                if (overlayAvailable) {
                    Logger.debug("Non-DICOM object has annotation data: %s", obj.realmGet$name());
                }
                // The cache record holds the file locations and per-file upload flags; without it
                // the object is skipped.
                ContentCacheObjectRealm cache = ContentFactory.getContentCache(obj.realmGet$uuid());
                if (cache == null) {
                    Logger.warning("No cache object for ND object: %s", obj.realmGet$name());
                    continue;
                }
                boolean uploadFinal = true;
                // Flags saved by earlier runs skip files already uploaded, so a retried upload
                // sends only what is left.
                if (cache.realmGet$uploadSuccessFinal()) {
                    Logger.debug("Final file has already been uploaded with name: %s", cache.realmGet$finalFileLocation());
                    uploadFinal = false;
                }
                boolean uploadOriginal = true;
                if (cache.realmGet$uploadSuccessOriginal()) {
                    Logger.debug("Original file has already been uploaded with name: %s", cache.realmGet$origFileLocation());
                    uploadOriginal = false;
                }
                if (uploadFinal) {
                    Logger.debug("Final file has been added to queue with name: %s", cache.realmGet$finalFileLocation());
                    // A null call is left out of the list that is cancelled on abort.
                    Call finalCall = createUploadCall(enc, obj, folderUuid, instNum, totalCount, epicUser, false, latch);
                    if (finalCall != null) {
                        calls.add(finalCall);
                    }
                }
                if (overlayAvailable && uploadOriginal) {
                    Logger.debug("Should store original, checking for file");
                    String origFile = cache.realmGet$origFileLocation();
                    // The original is queued only when a location is stored for it.
                    if (EmptyCheck.isNotEmptyString(origFile)) {
                        Logger.debug("Original file has been added to queue with name: %s", origFile);
                        Call origCall = createUploadCall(enc, obj, folderUuid, instNum, totalCount, epicUser, true, latch);
                        if (origCall != null) {
                            calls.add(origCall);
                        }
                    }
                }
            }
        }

        boolean interrupted = false;
        try {
            // Blocks this thread, so this must not run on the main thread. An interrupt hides the
            // dialog and is handled like a cancellation below.
            latch.await();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            hideProgress();
            interrupted = true;
            // CancelledException is an InterruptedException raised for a cancelled latch; only a
            // real thread interrupt has its interrupt flag restored.
            if (!(ex instanceof CancellableLatch.CancelledException)) {
                Thread.currentThread().interrupt();
            }
        }
        // An interrupt or a cancelled latch first cancels every started call.
        if (interrupted || latch.isCancelled()) {
            Logger.warning("Upload was aborted: %s", encounterUuid);
            for (Call c : calls) {
                c.cancel();
            }
            // A tracker with no files means nothing was queued, so the abort is reported as a
            // success and the encounter is still marked completed.
            if (uploadTracker.getFileCount() == 0) {
                Logger.debug("Upload was not successful, but no files left to upload: %s", encounterUuid);
                onUploadSuccess(baseActivity, encounterUuid);
            } else {
                Logger.error("Upload failed: %s", encounterUuid);
                hideProgress();
                EventBus.getDefault().post(new FFTMUploadFailedEvent(baseActivity, encounterUuid));
                uploadTracker = null;
            }
        } else {
            Logger.debug("Upload was successful: %s", encounterUuid);
            onUploadSuccess(baseActivity, encounterUuid);
        }
    }

    private Call createUploadCall(final EncounterRealm enc, final NDObjectRealm obj, String folderUuid, Integer instNum, int totalCount, String epicUser, final boolean origFile, CancellableLatch latch) {
        // Looks up the tracked entry with the same key scheme initFileList uses, the object uuid
        // or uuid plus "_original"; with no entry, createdAt is null.
        FileUploadInfo info = (FileUploadInfo) uploadTracker.files.get(origFile ? obj.realmGet$uuid() + "_original" : obj.realmGet$uuid());
        String createdAt = (info != null) ? info.createdAt : null;
        return WebServiceClient.getInstance().uploadContent(latch, obj.realmGet$uuid(), enc.realmGet$patient().realmGet$patientUuid(),
                folderUuid, origFile, obj.realmGet$ndObjectDescription(), instNum, totalCount, createdAt, epicUser, new ProgressRequestBody.ProgressListener() {
            @Override
            public void onProgress(long bytesUploaded) {
                // Read once into a local because performUpload can set the field to null.
                UploadTracker tracker = uploadTracker;
                if (tracker != null) {
                    tracker.updateFileProgress(obj.realmGet$uuid(), bytesUploaded, origFile);
                }
            }
        });
    }

    /**
     * Marks the encounter completed in its application state, then deactivates the tracker, whose
     * final progress push reports 100, before posting the completion event and hiding the dialog.
     */
    private void onUploadSuccess(BaseActivity baseActivity, String encounterUuid) {
        setEncounterStatus(encounterUuid, WorkflowStatus.STATUS_COMPLETED, null);
        uploadTracker.finishUpload(true);
        EventBus.getDefault().post(new FFTMUploadCompleteEvent(baseActivity, encounterUuid));
        hideProgress();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
    }

    public static EncounterUploadManager getInstance() {
        // Created on the first call and reused after that.
        if (instance == null) {
            instance = new EncounterUploadManager();
        }
        return instance;
    }

    private void showProgress() {
        BaseActivity a = getActivity();
        if (a != null) {
            a.runOnUiThread(new Runnable() {
                public void run() {
                    // The dialog is keyed by this class so hideProgress can close the same one.
                    a.showProgressDialog(EncounterUploadManager.class, R.string.uploading_encounter_to_server, true, 100);
                }
            });
        }
    }

    private void hideProgress() {
        BaseActivity a = getActivity();
        if (a != null) {
            a.runOnUiThread(new Runnable() {
                public void run() {
                    a.hideProgressDialog(EncounterUploadManager.class);
                }
            });
        }
    }

    /**
     * Returns true as soon as any folder holds a non-null object that originated on the device; a
     * null encounter, patient or folder list gives false.
     */
    public static boolean hasDeviceNonDicomObjects(EncounterRealm encounter) {
        if (encounter == null || encounter.realmGet$patient() == null ||
                encounter.realmGet$patient().realmGet$folders() == null) {
            Logger.warning("Invalid encounter or patient for upload check");
            return false;
        }
        for (FolderRealm fr : encounter.realmGet$patient().realmGet$folders()) {
            if (fr == null || fr.realmGet$nonDicomObjects() == null || fr.realmGet$nonDicomObjects().size() <= 0) {
                continue;
            }
            for (NDObjectRealm ndo : fr.realmGet$nonDicomObjects()) {
                if(ndo != null && ndo.realmGet$originatedFromDevice()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Finds the application state for the encounter in the default Realm and sets its status
     * inside a transaction; with no state found nothing changes and dl is not called.
     */
    private void setEncounterStatus(final String uuid, final WorkflowStatus st, final DismissListener dl) {
        // try-with-resources closes this Realm when the method ends.
        try (Realm r = Realm.getDefaultInstance()) {
            final ApplicationStateRealm obj = ApplicationStateManager.getInstance().findStateByEncounter(r, uuid);
            if (obj == null) {
                return;
            }

            RealmUtils.executeTransactionWithRealm(r, new RealmOperation() {
                @Override
                public void doOpWithRealm(Realm r) {
                    obj.setEncounterStatus(st);
                    if (dl != null) {
                        dl.onDismiss();
                    }
                }
            });
        }
    }

    /**
     * Inner class so notifyProgress can reach the manager's activity; files maps each object uuid
     * to its final file's progress and uuid plus "_original" to its original's progress.
     */
    private class UploadTracker {
        Map files;
        private boolean active;
        private EncounterRealm encounter;

        UploadTracker(EncounterRealm encounter) {
            files = new HashMap();
            active = true;
            // files must exist before setEncounter, which clears it and then fills it through
            // initFileList.
            this.encounter = null;
            setEncounter(encounter);
        }

        /**
         * Sums the bytes last reported for each tracked file.
         */
        long getBytesUploaded() {
            Long bytesUploaded = 0L;
            FileUploadInfo info;
            for (Object i : files.values()) {
                info = (FileUploadInfo) i;
                bytesUploaded += info.bytesUploaded;
            }
            return bytesUploaded;
        }

        int getProgressPercent() {
            long bytesUploaded = getBytesUploaded();
            long bytesTotal = getTotalBytes();
            // Once finished it reports 100 whatever the byte counts; otherwise e.g. 250 of 1000
            // bytes gives 25, with fractions dropped.
            return isFinished() ? 100 : (int) (1.0 * bytesUploaded / bytesTotal * 100.0);
        }

        int getFileCount() {
            return files.size();
        }

        public boolean isFinished() {
            return !active;
        }

        /**
         * Needs a non-null encounter, patient and folder list, which setEncounter checks before
         * calling.
         */
        void initFileList() {

            Logger.debug("Initializing encounter upload");
            // determine if we should store original
            OrganizationRealm org = RealmUtils.findByPrimaryKeyInNewRealm(OrganizationRealm.class, encounter.realmGet$orgUln());

            for (FolderRealm fr : encounter.realmGet$patient().realmGet$folders()) {
                if (fr == null || fr.realmGet$nonDicomObjects() == null || fr.realmGet$nonDicomObjects().size() <= 0) {
                    continue;
                }
                List<NDObjectRealm> objs = fr.sortedNonDicomObjects();
                for (final NDObjectRealm obj : objs) {
                    // Objects without a uuid are skipped because the uuid is the map key.
                    if (obj == null || !obj.realmGet$originatedFromDevice() || TextUtils.isEmpty(obj.realmGet$uuid())) {
                        continue;
                    }
                    boolean storeOriginalInPacs = (org != null && org.realmGet$alsoStoreOriginal());
                    boolean overlayAvailable = (storeOriginalInPacs && obj.realmGet$hasAnnotationData());

                    ContentCacheObjectRealm cache = ContentCacheObjectRealm.getContentCacheObject(obj.realmGet$uuid());
                    if (cache == null) {
                        continue;
                    }

                    // if the final file has not been uploaded, queue it for upload
                    if ( ! cache.realmGet$uploadSuccessFinal()) {
                        Date createdAt = null;
                        // For annotated objects in organizations that store originals, the final
                        // file's filesystem creation time is preferred; if it cannot be read, the
                        // stored created date is used.
                        if(overlayAvailable && EmptyCheck.isNotEmptyString(cache.realmGet$finalFileLocation())) {
                            File f = FileUtils.getContentFile(cache.realmGet$finalFileLocation());
                            try {
                                if (f == null) {
                                    throw new IOException("File not found");
                                }
                                Path p = f.toPath();
                                BasicFileAttributes attributes = Files.readAttributes(p, BasicFileAttributes.class);
                                long ms = attributes.creationTime().toMillis();
                                createdAt = new Date(ms);
                                Logger.debug("Using createdAt from file instead of DB: %s", DateUtils.formatIso8601Millis(createdAt));
                            } catch (IOException ex) {
                                Logger.error("Exception on attempt to read back created date from file");
                            }
                        }
                        if(createdAt == null) {
                            createdAt = obj.realmGet$created();
                            Logger.debug("Using createdAt from DB: %s", DateUtils.formatIso8601Millis(createdAt));
                        }
                        FileUploadInfo info = new FileUploadInfo(obj, cache, createdAt);
                        files.put(obj.realmGet$uuid(), info);
                    }

                    // if we should store the original and it is available and has not been uploaded, queue it for upload
                    if (overlayAvailable && FileUtils.fileExists(cache.realmGet$origFileLocation()) && ! cache.realmGet$uploadSuccessOriginal()) {
                        // Originals always use the stored created date, not the file's creation
                        // time.
                        FileUploadInfo info = new FileUploadInfo(obj, cache, true, obj.realmGet$created());
                        files.put(obj.realmGet$uuid() + "_original", info);
                    } else {
                        // if the file is not available or does not need upload, just skip it
                        if ( ! cache.realmGet$uploadSuccessOriginal()) {
                            Logger.debug("Original does not need to be uploaded, skipping");
                            // Saved to Realm, so later runs and performUpload treat the original
                            // as done; this happens both when originals are not stored and when
                            // the file is missing.
                            cache.setUploadSuccessOriginal(true);
                            cache.updateRealm();
                        }
                    }
                }
            }
        }

        public boolean isActive() {
            return active;
        }

        /**
         * Only success deactivates the tracker; false just pushes another progress update.
         */
        void finishUpload(boolean success) {
            if (success) {
                active = false;
            }
            notifyProgress();
        }

        long getTotalBytes() {
            Long totalBytes = 0L;
            FileUploadInfo info;
            for (Object i : files.values()) {
                info = (FileUploadInfo) i;
                totalBytes += info.totalBytes;
            }
            return totalBytes;
        }

        void updateFileProgress(String uuid, long bytes, boolean originalFile) {
            String key = originalFile ? uuid + "_original" : uuid;
            // Updates for keys not in the map are ignored without a progress push.
            if (TextUtils.isEmpty(uuid) || ! files.containsKey(key)) {
                return;
            }
            FileUploadInfo info = (FileUploadInfo) files.get(key);
            if (info != null) {
                // Stored as the file's total so far, replacing the earlier value rather than
                // adding to it.
                info.bytesUploaded = bytes;
            }
            notifyProgress();
        }

        void notifyProgress() {
            final BaseActivity a = getActivity();
            if (a != null) {
                a.runOnUiThread(new Runnable() {
                    public void run() {
                        // getProgressPercent runs when the UI thread executes this, so it reflects
                        // the map at that moment.
                        a.updateProgress(getProgressPercent());
                    }
                });
            }
        }

        void setEncounter(EncounterRealm encounter) {
            this.encounter = encounter;
            // Each new encounter reactivates the tracker and rebuilds its file list.
            active = true;
            files.clear();
            if (encounter != null && encounter.realmGet$patient() != null && encounter.realmGet$patient().realmGet$folders() != null) {
                initFileList();
            } else {
                Logger.warning("**** Failed to init encounter upload!!!! ****");
            }
        }
    }

    /**
     * Progress record for one file; static because it needs nothing from the manager.
     */
    private static class FileUploadInfo {
        boolean original;
        Long totalBytes;
        Long bytesUploaded;
        String fileUuid;
        ContentCacheObjectRealm cacheObject;
        NDObjectRealm ndObject;
        String createdAt;

        private FileUploadInfo() {

        }

        FileUploadInfo(NDObjectRealm ndo, ContentCacheObjectRealm cco, Date createdAt) {
            this(ndo, cco, false, createdAt);
        }

        FileUploadInfo(NDObjectRealm ndo, ContentCacheObjectRealm cco, boolean original, Date createdAt) {
            this();
            this.original = original;
            // The size comes from the original or the final cache location, matching the original
            // flag.
            this.totalBytes = original ? FileUtils.getFileSize(cco.realmGet$origFileLocation()) : FileUtils.getFileSize(cco.realmGet$finalFileLocation());
            this.bytesUploaded = 0L;
            this.fileUuid = cco.realmGet$uuid();
            this.cacheObject = cco;
            this.ndObject = ndo;
            // Kept as an ISO 8601 string with milliseconds, the form createUploadCall passes to
            // uploadContent.
            this.createdAt = DateUtils.formatIso8601Millis(createdAt);
        }
    }
}
