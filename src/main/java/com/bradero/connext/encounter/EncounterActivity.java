/*
 * Shows one encounter's patient folders and their non-DICOM content in a sectioned grid, and
 * drives the encounter's end states. The encounter comes from the intent as a parcel or a uuid,
 * and loadEncounter reloads it from Realm. onStart builds the adapters before onResume calls
 * refreshFolders, which sorts the folders, adds date sections and fills both adapters. Bus events
 * and the add button open folder details, content creation, review or the photo picker. Picked
 * images are stored on AsyncTask threads through storeImage, and each import ends in a refresh
 * that scrolls to the newest item. finishEncounter, completeEncounter and onCancelEncounter set
 * the workflow status, cancel the patient's downloads and close the screen.
 */
package com.bradero.connext.encounter;
import androidx.exifinterface.media.ExifInterface;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;
import com.google.common.io.Files;
import timber.log.Timber;

import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.evernote.android.state.State;
import com.bradero.connext.app.model.OverlayInfo;
import com.bradero.connext.app.model.event.FFTMChoosePhotoEvent;
import com.bradero.connext.app.model.event.FFTMContentCreatedEvent;
import com.bradero.connext.app.model.event.FFTMCreateContentActivityEvent;
import com.bradero.connext.app.model.event.FFTMCreateContentEvent;
import com.bradero.connext.app.model.event.FFTMEditFolderEvent;
import com.bradero.connext.app.model.event.FFTMEpicLaunchEvent;
import com.bradero.connext.app.model.event.FFTMFolderDetailsEvent;
import com.bradero.connext.app.model.event.FFTMImportEvent;
import com.bradero.connext.app.model.event.FFTMPermissionEvent;
import com.bradero.connext.app.model.event.FFTMViewContentEvent;
import com.bradero.connext.app.model.realm.ApplicationStateRealm;
import com.bradero.connext.app.model.realm.EncounterRealm;
import com.bradero.connext.app.model.realm.FolderRealm;
import com.bradero.connext.app.model.realm.NDObjectRealm;
import com.bradero.connext.common.view.AutoHideController;
import com.bradero.connext.create_content.CreateContentActivity;
import com.bradero.connext.review_content.ContentReviewActivity;
import com.bradero.connext.web.ContentDownloadManager;
import com.bradero.connext.web.EncounterUploadManager;
import com.bradero.connext.worklist.WorklistCache;
import com.fujifilmusa.medical.connext.R;

import app.auth.SecureStorage;
import app.auth.AppUtils;
import app.auth.ContentFactory;
import app.auth.DialogFactory;
import app.auth.EmptyCheck;
import app.auth.IconFactory;
import app.config.AppConstants;
import ui.ScrollListener;
import app.listener.BarcodeScanListener;
import biometric.BiometricCallback;
import app.session.ApplicationStateManager;
import app.ui.BaseActivity;
import app.ui.binding.ActivityEncounterBinding;
import app.util.BitmapUtils;
import app.util.DateUtils;
import app.util.FileUtils;
import app.util.NoonDate;
import app.util.PermissionHelper;
import app.util.RealmUtils;
import app.util.ScrollStateListener;
import app.util.StringUtils;
import app.util.UiUtils;

import io.realm.Realm;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("rawtypes")
public class EncounterActivity extends BaseActivity implements BarcodeScanListener, ScrollListener {

    private ActivityEncounterBinding binding;
    /**
     * Recreated on every onStart by setupAdapters; refreshFolders returns early while either
     * adapter is still null.
     */
    ContentListAdapter headerAdapter = null;
    FolderSectionAdapter folderAdapter = null;

    /**
     * Restored through the saved state. While true, an encounter with no folders of its own opens
     * folder details automatically, and canceling that screen ends the encounter. It becomes false
     * after the first filled refresh.
     */
    @State
    boolean isFirstTime = true;

    /**
     * Set by FFTMContentCreatedEvent. onResume consumes it once to scroll to that item and then
     * clears it.
     */
    @State
    String mLastAddedContentUuid = null;

    @State
    String epicUserId = null;
    /**
     * Primary key used by loadEncounter; it comes from the intent extra or from the parceled
     * encounter's worklistEntryUuid.
     */
    String encounterUuid;

    private AutoHideController addButtonAutoHide = null;
    private boolean isVisible;

    /**
     * Cache filled by getSortedFolders; it is reused until a re-sort is requested.
     */
    public List sortedFolders = null;
    SortState sortState = new SortState();

    /**
     * Either the parcel from the intent or the object most recently loaded by loadEncounter; most
     * handlers check it for null first.
     */
    EncounterRealm encounter;

    /**
     * Tracks the last section key while refreshFolders walks the sorted folders, so a header is
     * emitted only when the key changes.
     */
    private static class SortState {

        private NoonDate sortKey;
        private boolean ascending;
        /**
         * False after reset, so the first folder after a reset always starts a new section.
         */
        private boolean sorted;

        public SortState() {
            reset();
        }

        public NoonDate getSortKey() {
            return sortKey;
        }

        public boolean isAscending() {
            return ascending;
        }

        public boolean isSorted() {
            return sorted;
        }

        public void reset() {
            sortKey = null;
            sorted = false;
            ascending = false;
        }

        /**
         * True when no key is stored yet, the date key differs by NoonDate.equals, or the boolean
         * flag differs. For example, two folders with equal keys that are both in the encounter
         * give one header, and a third folder outside the encounter gets its own header.
         */
        public boolean isChanged(NoonDate sortKey, boolean ascending) {
            return this.sortKey == null || !isSorted() || !this.sortKey.equals(sortKey) || this.ascending != ascending;
        }

        public void update(NoonDate sortKey, boolean ascending) {
            this.sorted = true;
            this.ascending = ascending;
            this.sortKey = sortKey;
        }

    }

    /**
     * Folder target for openCreateContent. It is kept in a field so the permission-granted event
     * can open the screen later for the same folder.
     */
    private String folderUuid = null;

    /**
     * Target folder for picked photos. storeImage reads it on the import thread, and the
     * permission result handler uses it to resume picking. It is not part of the saved state.
     */
    private String pendingPhotoFolderUuid = null;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMFolderDetailsEvent event) {
        if (event != null) {
            UiUtils.hideKeyboard(this);
            switch (event.eventType) {
                case EVENT_TYPE_UPDATED:
                    // Reloads the encounter and rebuilds both lists after folder details were
                    // saved.
                    refreshFolders(true, null, true);
                    break;
                case EVENT_TYPE_CANCELED:
                    // Only the automatically opened first folder screen ends the encounter when
                    // canceled; later cancels leave the screen open.
                    if(isFirstTime) {
                    	isFirstTime = false;
                        finishEncounter();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMImportEvent event) {
        // Nothing happens unless photo library access is allowed and the folder uuid resolves to a
        // stored folder.
        if(event != null && SecureStorage.isPhotoLibraryAllowed(this)) {
            UiUtils.hideKeyboard(this);
            if(!TextUtils.isEmpty(event.folderUuid)) {
                FolderRealm folder = FolderRealm.getFolder(event.folderUuid);
                if(folder != null) {
                    pickPhotos(folder.realmGet$uuid(), true);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMEditFolderEvent event) {

        FolderRealm editFolder = null;

        // When the uuid is empty or not among the patient's folders, editFolder stays null and
        // openFolderDetails opens a new, empty folder instead.
        if(!TextUtils.isEmpty(event.folderUuid) && encounter != null && encounter.realmGet$patient() != null && encounter.realmGet$patient().realmGet$folders() != null) {
            for (FolderRealm folder : encounter.realmGet$patient().realmGet$folders()) {
                if(event.folderUuid.equals(folder.realmGet$uuid())) {
                    editFolder = folder;
                    break;
                }
            }
        }
        openFolderDetails(editFolder);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMChoosePhotoEvent event) {
        pickPhotos(event.folderUuid, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMCreateContentEvent event) {
        openCreateContentFor(event.folderUuid);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMPermissionEvent event) {
        // Only a storage permission result opens content creation; the folder chosen earlier is
        // still in folderUuid.
        if (event.permissionRequestType == AppConstants.PermissionRequestCode.PERMISSION_REQUEST_STORAGE) {
            if (event.permissionGranted) {
                openCreateContent();
            } else {
                PermissionHelper.showStorageRationale(this);
            }
        } else {
            Timber.w("Unexpected permission request");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMViewContentEvent event) {

        // An empty uuid cannot be matched to any folder, so the review screen is never opened for
        // it.
        if (TextUtils.isEmpty(event.contentUuid)) {
            Timber.e("Invalid content uuid, unable to view content");
            return;
        }

        //
        //  get the folder that contains this non-DICOM object
        //

        FolderRealm folder = null;

        // Finds the folder holding the tapped item. The break only leaves the inner loop, so the
        // outer loop goes on, and a later folder holding the same uuid would win.
        for (FolderRealm folderItem : encounter.realmGet$patient().realmGet$folders()) {

            if (folderItem.realmGet$nonDicomObjects() != null) {

                for (NDObjectRealm contentItem : folderItem.realmGet$nonDicomObjects()) {

                    if (event.contentUuid.equals(contentItem.realmGet$uuid())) {
                        folder = folderItem;
                        break;
                    }

                }

            }

        }

        //
        //  collect non-DICOM object uuid's from containing folder into an ArrayList
        //

        ArrayList<String> contentList = new ArrayList<>();

        if (folder != null) {

            // The review screen receives the folder's whole content in its sorted order, so it can
            // page through the items and start at the selected one.
            List<NDObjectRealm> contentItems = folder.sortedNonDicomObjects();

            for (NDObjectRealm contentItem : contentItems) {
                if (contentItem != null && !TextUtils.isEmpty(contentItem.realmGet$uuid())) {
                    contentList.add(contentItem.realmGet$uuid());
                }
            }

        }

        //
        //  preparing for review requires at least one non-DICOM object
        //

        if (contentList.size() > 0) {

            Intent intent = new Intent(this, ContentReviewActivity.class);

            intent.putStringArrayListExtra("fftm_intent_extra_content_list", contentList);

            intent.putExtra("fftm_intent_extra_patient_instance_uuid", encounter.realmGet$patient().realmGet$instanceUuid());

            if (folder != null)
            {
                intent.putExtra("fftm_intent_extra_folder_uuid", folder.realmGet$uuid());
            }

            //  Set the currently selected content item

            intent.putExtra("fftm_intent_extra_selected_content_item",event.contentUuid);
            if(encounter!=null && encounter.realmGet$patient()!=null) {
                intent.putExtra("fftm_intent_extra_content_patient_name",encounter.realmGet$patient().getPatientName(false));
            }
            startActivity(intent);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMCreateContentActivityEvent event) {
        Timber.d("Activity event type: %s", event.activityEvent.toString());
        if (event.activityEvent == AppConstants.ActivityEventType.ACTIVITY_EVENT_OPEN) {
            openCreateContentFor(event.folderUuid);
        } else {
            Timber.d("Ignoring event for CreateContentActivity");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMContentCreatedEvent event) {
        //
        //  Capture the uuid for newly added content
        //
        if (event != null && !TextUtils.isEmpty(event.contentUuid)) {
            // Only recorded here; onResume performs the scroll when this activity is shown again.
            mLastAddedContentUuid = event.contentUuid;
        }
    }

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(FFTMEpicLaunchEvent event) {
		// Closes only when the event allows the current encounter to be closed; no status is
		// changed on this path.
		if (event != null && event.isOkToCloseCurrentEncounter()) {
			Timber.i("Closing encounter");
			finish();
		}
	}

    //	Return true if there are device-sourced folders that are missing required attributes

    private boolean hasDeviceOriginatedFolders() {

        boolean hasDeviceCreatedFolders = false;

        if (encounter == null || encounter.realmGet$patient() == null) {
            Timber.d("Invalid encounter or patient, unable to complete missing data check");
            return false;
        }

        List<FolderRealm> folders = encounter.realmGet$patient().realmGet$folders();

        if (folders != null && !folders.isEmpty()) {

            for (FolderRealm folder : folders) {

                if (folder != null && folder.realmGet$nonDicomObjects() != null && folder.realmGet$nonDicomObjects().size() > 0) {

                    if (folder.realmGet$originatedFromDevice()) {

                        if (AppUtils.hasMissingRequiredAttributes(folder.realmGet$uuid(), encounter.realmGet$orgUln())) {

                            return true;
                        }

                    }

                }

            }

        }

        return hasDeviceCreatedFolders;

    }

    //	Return true if there is original-sourced content

    private boolean hasOriginalContent() {

        if (encounter == null || encounter.realmGet$patient() == null) {
            Timber.d("Invalid encounter or patient, unable to complete original content check");
            return false;
        }

        List<FolderRealm> folders = encounter.realmGet$patient().realmGet$folders();

        if (folders != null && !folders.isEmpty()) {

            for (FolderRealm folder : folders) {

                if (folder != null && folder.realmGet$nonDicomObjects() != null && folder.realmGet$nonDicomObjects().size() != 0) {

                    for (NDObjectRealm object : folder.realmGet$nonDicomObjects()) {

                        if (object != null && object.realmGet$originatedFromDevice()) {
                            return true;
                        }

                    }

                }

            }

        }

        return false;

    }

    /**
     * Passes the encounter as a parcel; the folder uuid is added only when one was set by
     * openCreateContentFor.
     */
    private void openCreateContent() {

        Intent intent = new Intent(this, CreateContentActivity.class);

        if (folderUuid != null) {
            intent.putExtra("fftm_intent_extra_folder_uuid", folderUuid);
        }

        if(encounter!=null) {
            intent.putExtra("fftm_intent_extra_encounter",encounter);
        }
        startActivity(intent);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private List getSortedFolders(boolean reSortNeeded) {
        if(encounter==null){
            Timber.e("Invalid encounter, unable to return folder list");
            sortedFolders = null;
            return null;
        }
        if (reSortNeeded || sortedFolders == null) {
            List folders = encounter.realmGet$patient().realmGet$folders();
            folders.sort((r1, r2) -> compareFolders((FolderRealm) r1, (FolderRealm) r2));
            sortedFolders = folders;
        }
        return sortedFolders;
    }

    //	True when none of the folders belongs to this encounter

    private boolean noFoldersForEncounter (List folders) {

        // An empty list has no match, so it counts as having no encounter folders.
        return !folders.stream().anyMatch(folder -> {
            return isEncounterFolder((FolderRealm) folder);
        });

    }

    private boolean isEpicEncounter() {
        boolean result = false;
        if(encounter!=null && encounter.realmGet$patient()!=null){
            // The Realm instance is opened only for this lookup and closed by try-with-resources
            // before returning. The state is found by the encounter's worklistEntryUuid.
            try (Realm db = Realm.getDefaultInstance()) {
                ApplicationStateRealm appState = ApplicationStateManager.getInstance().findStateByEncounter(db, encounter.realmGet$worklistEntryUuid());
                if(appState!=null){
                    result = appState.isEpicEncounter();
                }
            }
        } else {
            Timber.d("Invalid encounter, unable to check for Epic encounter");
        }
        return result;
    }

    private int compareFolders(FolderRealm r1, FolderRealm r2) {

        // Folders whose encounterNumber equals the encounter's csn come first. Within each group,
        // creation dates are newest first and null dates last; for example, dates 1, 3 and null
        // sort as 3, 1, null.
        return ComparisonChain.start()
                .compareTrueFirst(r1.realmGet$encounterNumber().equals(encounter.realmGet$csn()),
                        r2.realmGet$encounterNumber().equals(encounter.realmGet$csn()))
                .compare(r1.getCreated(), r2.getCreated(), Ordering.natural().nullsFirst().reversed())
                .result();

    }

    private boolean isEncounterFolder(FolderRealm folderRealm) {
        // Unlike compareFolders, this checks for an empty encounterNumber before comparing it with
        // the csn.
        return EmptyCheck.isNotEmptyString(folderRealm.realmGet$encounterNumber()) && folderRealm.realmGet$encounterNumber().equals(encounter.realmGet$csn());
    }

    private void onUploadConfirmed(MaterialDialog dialog, DialogAction dialogAction) {
        finishEncounter();
    }

    private void onAddPhotoClicked(View v) {
        //	Create a new folder for this encounter
        openFolderDetails(null);
    }

    /**
     * The array is sized to the list beforehand, so toArray fills it directly and its section
     * order matches the list.
     */
    private static void fillSortedItems(List items, FolderSectionAdapter.SectionItem[] arrayItems, FolderSectionAdapter folderAdapter) {
        folderAdapter.setSections(((FolderSectionAdapter.SectionItem[])items.toArray(arrayItems)));
    }

    /**
     * Storage permission is requested only before Android 11. When the request call returns false,
     * content creation is opened later by the FFTMPermissionEvent handler.
     */
    private void openCreateContentFor(String folderUuid) {
        this.folderUuid = folderUuid;
        if(AppUtils.isAndroid11OrLater()|| PermissionHelper.requestStoragePermission(this)){
            openCreateContent();
        }
    }

    /**
     * Runs on an import task's background thread and stores one picked image in
     * pendingPhotoFolderUuid. It returns the new object's uuid, or null for a null Uri, a non-JPEG
     * source or an IOException.
     */
    private String storeImage(Uri uri) {

        if (uri == null) {
            return null;
        }

        try {
            // The bitmap is decoded before the JPEG checks below, so a rejected file has already
            // been loaded at this point.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            Timber.i("Store bitmap from Uri: %s", uri.toString());
            //
            //  Read the EXIF data using the real path if available, otherwise from the Uri's stream
            //
            Date captureDate = null;
            Bitmap oriented = null;
            String realPath = FileUtils.getFilePathFromUri(this, uri);
            String nonImageMsg = "Not importing non-jpeg image";
            Timber.d("Store URI: %s, REAL PATH: %s", uri, realPath);
            // With a file path, the extension must be .jpg or .jpeg in any case, and the EXIF date
            // and orientation are read from that file.
            if (realPath != null) {
                captureDate = BitmapUtils.readExifDate(realPath);
                String fileExt  = Files.getFileExtension(realPath);
                if (TextUtils.isEmpty(fileExt)) { Timber.w("no file extension"); return null; }
                fileExt = "." + fileExt;
                if (!".jpg".equals(fileExt.toLowerCase()) && !".jpeg".equals(fileExt.toLowerCase())) { Timber.w(nonImageMsg); return null; }
				oriented = BitmapUtils.fixOrientation(bitmap, realPath);
			} else {
				String fileType = "image/jpeg";
				if ( !fileType.equalsIgnoreCase(FileUtils.getMimeType(this, uri)) ) { Timber.w(nonImageMsg); return null; }

                try (InputStream inputStream = getContentResolver().openInputStream(uri)) {

                    if (inputStream != null) {
                        ExifInterface reader = new ExifInterface(inputStream);
                        oriented = BitmapUtils.rotateByExif(bitmap, reader);
                        captureDate = BitmapUtils.parseExifDate(reader);
                    }

                } catch (IOException e) {
                    // A stream failure is only logged. oriented and captureDate stay null and fall
                    // back to the plain bitmap and the current time below.
                    e.printStackTrace();
                }
			}

            if (oriented == null) {
                oriented = bitmap;
            }

            if (captureDate == null) {
                captureDate = DateUtils.now();
            }

            //	Build the overlay info
            OverlayInfo overlayInfo = OverlayInfo.createOverlayInfoForEncounter(encounter);
            String description = AppUtils.getDescriptionForFolder(encounter,pendingPhotoFolderUuid);
            // The overlay and the description come from the current encounter and the target
            // folder, so both must still be set when the task runs.
            NDObjectRealm object = ContentFactory.createImageObject(this, oriented, pendingPhotoFolderUuid, overlayInfo,description, false, captureDate);

            //  The original bitmap is only released when a reoriented copy was stored instead
            if(oriented != bitmap) {
                bitmap.recycle();
            }

            return object.realmGet$uuid();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * If a device-sourced folder is missing required fields, a dialog is shown and the screen
     * stays open; only its negative button sets a status and finishes. Otherwise it cancels the
     * patient's downloads, marks the encounter as needing upload and finishes.
     */
    private void finishEncounter() {

        if (encounter != null) {

            if (encounter.realmGet$patient() != null) {

                if (hasDeviceOriginatedFolders()) {

                    // The negative button's status depends on the encounter: isEpicEncounter()
                    // selects ignore-and-upload with STATUS_NEEDS_UPLOAD, while other encounters
                    // get finish-later with STATUS_FINISH_LATER.
                    if (isEpicEncounter()) {

                        dialogPresenter.showDialog(
                            DialogFactory.createDialogWithExtra(this, R.string.upload_error,R.string.required_fields_missing_msg,
									R.string.fix_now, R.string.ignore_and_upload, new BiometricCallback() {
                                @Override
                                public void onPositive() {

                                }

                                @Override
                                public void onNegative() {

                                    ApplicationStateManager.getInstance().setStatusByEncounter(encounter.realmGet$worklistEntryUuid(), AppConstants.WorkflowStatus.STATUS_NEEDS_UPLOAD);
                                    Timber.i("Canceling all downloads for the current encounter, encounter ended");
                                    ContentDownloadManager.getInstance().cancelDownloadsForPatient(encounter.realmGet$patient().realmGet$instanceUuid());

                                    finish();
                                }

                            })
                        );

                    } else {

                        dialogPresenter.showDialog(
                            DialogFactory.createDialogWithExtra(this, R.string.upload_error,R.string.required_fields_missing_msg,
									R.string.fix_now, R.string.finish_later, new BiometricCallback() {
                                @Override
                                public void onPositive() {
                                }

                                @Override
                                public void onNegative() {

                                    ApplicationStateManager.getInstance().setStatusByEncounter(encounter.realmGet$worklistEntryUuid(), AppConstants.WorkflowStatus.STATUS_FINISH_LATER);
                                    Timber.i("Canceling all downloads for the current encounter, encounter ended");
                                    ContentDownloadManager.getInstance().cancelDownloadsForPatient(encounter.realmGet$patient().realmGet$instanceUuid());

                                    finish();
                                }

                            })
                        );

                    }

                    // Returning here keeps the activity open until a dialog button is chosen.
                    return;

                }

                Timber.i("Canceling all downloads for the current encounter, encounter ended");
                ContentDownloadManager.getInstance().cancelDownloadsForPatient(encounter.realmGet$patient().realmGet$instanceUuid());

            }

            // Also reached when the patient is null; in that case the status is set without
            // canceling any downloads.
            ApplicationStateManager.getInstance().setStatusByEncounter(encounter.realmGet$worklistEntryUuid(), AppConstants.WorkflowStatus.STATUS_NEEDS_UPLOAD);

        }

        // Also runs when encounter is null, so the screen always closes on this path.
        finish();

    }

    /**
     * Marks the encounter as completed rather than needing upload; this is used when the encounter
     * is discarded.
     */
    private void completeEncounter() {
        if (encounter == null || encounter.realmGet$patient() == null) {
            Timber.d("Invalid encounter or patient, unable to complete encounter");
            return;
        }

        ApplicationStateManager.getInstance().setStatusByEncounter(encounter.realmGet$worklistEntryUuid(), AppConstants.WorkflowStatus.STATUS_COMPLETED);
        Timber.i("Canceling all downloads for the current encounter, encounter ended");
        ContentDownloadManager.getInstance().cancelDownloadsForPatient(encounter.realmGet$patient().realmGet$instanceUuid());

        finish();
    }

    /**
     * Returns a date header when the folder's key differs from the previous folder's, otherwise
     * null. The stored ascending flag that is passed on holds this folder's inEncounter value.
     */
    private FolderSectionAdapter.SectionItem createFolderItem(int pos, FolderRealm folder) {

        boolean inEncounter = folder.realmGet$encounterNumber().equals(encounter.realmGet$csn());
        NoonDate sortKey = new NoonDate(folder.realmGet$created());

        if (sortState.isChanged(sortKey, inEncounter)) {

            sortState.update(sortKey, inEncounter);
            return new FolderSectionAdapter.DateSectionItem(pos, sortKey, sortState.isAscending());

        }

        return null;
    }

    public void onCancelEncounter() {

        // With no device-originated content there is nothing to lose, so the encounter is
        // completed at once; otherwise the user must confirm the discard.
        if (!hasOriginalContent()) {

            completeEncounter();

        } else {

            showDialog( DialogFactory.createConfirmDialog(this,
                                                  R.string.discard_encounter_and_exit,
                                                  R.string.discard_encounter_msg,
                                                  R.string.discard, new BiometricCallback() {

                @Override
                public void onPositive() {

                    completeEncounter();

                }

                @Override
                public void onNegative() {

                }

                }),
                           true

            );

        }

    }

    @Override
    protected void handleIntent(Intent intent) {
        if(intent != null) {
            if(intent.hasExtra("fftm_intent_extra_encounter")) {
                EncounterRealm intentEncounter = intent.getParcelableExtra("fftm_intent_extra_encounter");
                if(intentEncounter != null) {
                    encounter = intentEncounter;
                    encounterUuid = intentEncounter.realmGet$worklistEntryUuid();
                }
            } else if(intent.hasExtra("fftm_intent_extra_encounter_uuid")) {
                encounterUuid = intent.getStringExtra("fftm_intent_extra_encounter_uuid");
            }

            if(intent.hasExtra("fftm_intent_extra_epic_user_id")) {
                epicUserId = intent.getStringExtra("fftm_intent_extra_epic_user_id");
            }
        }

    }

    /**
     * With a null folder, the details screen is opened without a folder uuid, which is how new
     * folders are added.
     */
    public void openFolderDetails(FolderRealm folder) {
        Intent fIntent = new Intent(this, FolderDetailsActivity.class);

        if(folder != null) {
            fIntent.putExtra("fftm_intent_extra_folder_uuid", folder.realmGet$uuid());

            fIntent.putExtra(

                "fftm_intent_extra_folder_originated_device",
                folder.realmGet$originatedFromDevice()

            );

        }

        if(encounter != null && encounter.realmGet$patient() != null) {
            fIntent.putExtra("fftm_intent_extra_patient_instance_uuid", encounter.realmGet$patient().realmGet$instanceUuid());

            String patientName = encounter.realmGet$patient().getPatientName();


            fIntent.putExtra("fftm_intent_extra_content_patient_name", patientName);
            fIntent.putExtra("fftm_intent_extra_encounter_uuid", encounter.realmGet$worklistEntryUuid());
        }

        if(!TextUtils.isEmpty(epicUserId)) {
            fIntent.putExtra("fftm_intent_extra_epic_user_id", epicUserId);
        }
        startActivity(fIntent);
    }

    /**
     * Keeps the current encounter unless it is null or allowReload is set. It returns false when
     * encounterUuid is empty or no record matches it, and callers then finish the activity.
     */
    public boolean loadEncounter(boolean allowReload) {
        boolean didLoad = true;
        if(encounter==null || allowReload) {
            if(!TextUtils.isEmpty(encounterUuid)){
                encounter = RealmUtils.findByPrimaryKeyInNewRealm(EncounterRealm.class, encounterUuid);
                if(encounter==null){
                    didLoad = false;
                }
            } else {
                didLoad = false;
            }
        }
        return didLoad;
    }

    public void refreshData() {
        updateData(false, null);
    }

    public void updateData(boolean clearUuid, String scrollToUuid) {
        refreshFolders(clearUuid, scrollToUuid, false);
    }

    /**
     * Always reloads the encounter from Realm before rebuilding. bustCachedData is not read in
     * this method.
     */
    public void refreshFolders(boolean clearUuid, String scrollToUuid, boolean bustCachedData) {
        if(!loadEncounter(true)) {
            Timber.e("Worklist Entry UUID not specified");
            finish();
            return;
        }

        if(headerAdapter == null || folderAdapter == null) {
            Timber.e("Invalid adapters, unable to update data");
            return;
        }

        if(encounter==null) {
            return;
        }

        binding.headerBinding.bindEncounter(encounter);

        if (encounter.realmGet$patient() != null) {
            int scrollToLocation = -1;
            // A patient with no folders, or none for this encounter, gets the automatic new-folder
            // screen only on the first refresh.
            if (encounter.realmGet$patient().realmGet$folders()==null || encounter.realmGet$patient().realmGet$folders().size() == 0 || noFoldersForEncounter(encounter.realmGet$patient().realmGet$folders())) {
                if (isFirstTime) {
                    openFolderDetails(null);
                }
            } else {
                List content = new ArrayList();
                List folderContent = new ArrayList();
                // Forces a re-sort so folders created since the last refresh are ordered
                // correctly.
                List folders = getSortedFolders(true);
                if(folders == null) {
                    Timber.w("No sorted folders found, exiting from updateData");
                    return;
                }
                int position = 0;
                // Resets the state so the first folder of this pass always gets a header.
                sortState.reset();
                for(Object folderObject : folders) {
                    FolderRealm folder = (FolderRealm)folderObject;
					if(folder==null){
						continue;
					}
                    FolderSectionAdapter.SectionItem folderSectionItem = createFolderItem(position, folder);
                    if(folderSectionItem != null) {
                        folderContent.add(folderSectionItem);
                    }
                    folderContent.add(new FolderSectionAdapter.FolderItem(position, folder));

					// position counts only content items and is advanced before the uuid search.
					// scrollToLocation is therefore the content count up to the end of the
					// matching folder: with 3 items in the first folder and the target in a 2-item
					// second folder, it becomes 5.
					if (folder.realmGet$nonDicomObjects() != null && !folder.realmGet$nonDicomObjects().isEmpty()) {
						List<NDObjectRealm> cFolderContent =  folder.sortedNonDicomObjects();
						Iterator it = cFolderContent.listIterator();
						while(it.hasNext()) {
							NDObjectRealm object = (NDObjectRealm)it.next();
							// Each content object is given its folder before it is passed to the
							// header adapter.
							object.folder = folder;
						}
						content.addAll(cFolderContent);

						position += cFolderContent.size();

						if(!TextUtils.isEmpty(scrollToUuid)) {
							for(NDObjectRealm contentObject : cFolderContent) {
								if(contentObject!=null) {
									if (scrollToUuid.equals(contentObject.realmGet$uuid())) {
										scrollToLocation = position;
									}
								}
							}
						}
					}
                }

                headerAdapter.setItems(content);
                // The adapter currently attached to the RecyclerView is taken as the folder
                // adapter, and sections are filled only when it is non-null.
                folderAdapter = (FolderSectionAdapter) binding.recyclerView.getAdapter();
                FolderSectionAdapter.SectionItem[] arrayItems = new FolderSectionAdapter.SectionItem[folderContent.size()];
                AppUtils.ifNotNull(folderAdapter, folderAdapter -> fillSortedItems(folderContent, arrayItems, folderAdapter));
                isFirstTime = false;
            }
            // Runs in the no-folder case too, so both lists redraw after every refresh.
            folderAdapter.notifyDataSetChanged();
            headerAdapter.notifyDataSetChanged();
            
            if(clearUuid) {
            	int max = folderAdapter.getItemCount();
            	// With no match, scrollToLocation becomes max, and the range check below then
            	// skips scrolling. Positions 0 and max are never scrolled to.
            	if(scrollToLocation == -1) {
            		scrollToLocation = max;
            	}
            	if(scrollToLocation > 0 && scrollToLocation < max) {
            		Timber.d("Scrolling to new position: %d of %d", scrollToLocation, max);
	            	binding.recyclerView.smoothScrollToPosition(scrollToLocation);
            	}
            }
        }
        
    }

    @Override
    protected void setupMenu() {
    }

    @Override
    protected void setupContentView() {
        binding = ActivityEncounterBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        initCommonViews();

        Point size = UiUtils.getRealScreenSize(this);
        int spacing = AppUtils.getDefaultPadding();
        int itemSize = AppUtils.getThumbnailSize(this);

        // Columns are the longer screen side divided by one thumbnail plus padding. For example,
        // 2400 px over (16 + 200) gives 11. In portrait, the count is fixed at 4.
        int spanCount = (int)((double)Math.max(size.x,size.y) / (double)(spacing + itemSize));
        if(size.x < size.y) {
            spanCount = 4;
        }

        binding.recyclerView.addOnScrollListener(new ScrollStateListener(this));
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));

        binding.addButton.setDrawableStart(IconFactory.createAddIcon(18));
        // The add button starts a new folder, not a photo pick.
        binding.addButton.setOnClickListener(this::onAddPhotoClicked);
    }

    @Override
    public void handleAction(AppConstants.EncounterAction encounterAction) {
        switch(encounterAction) {
            case ACTION_UPLOAD_ENCOUNTER: finishEncounter(); break;
            case ACTION_ADD_FOLDER_TO_ENCOUNTER: openFolderDetails(null); break;
            case ACTION_CANCEL_ENCOUNTER: onCancelEncounter(); break;
        }
    }

    @Override
    public void onDragging() {
        // Dragging keeps the add button shown by restarting its hide timer; onIdle starts the
        // timer again.
        isVisible = true;
        if(addButtonAutoHide!=null){
            addButtonAutoHide.resetTimer();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handles photos picked for import
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code used by pickPhotos. Multiple selections arrive as ClipData, a
        // single one as the data Uri.
        if (requestCode == 1001 && resultCode == RESULT_OK && data!=null) {
            if(data.getData()!=null || data.getClipData()!=null) {
                // The folder uuid is only logged here; storeImage always uses
                // pendingPhotoFolderUuid.
                if(data.hasExtra("fftm_intent_extra_folder_uuid")) {
                    String forFolderUuid = data.getStringExtra("fftm_intent_extra_folder_uuid");
                    Timber.i("Picked image for folder: %s", forFolderUuid);
                } else {
                    Timber.i("Picked image for folder: %s", pendingPhotoFolderUuid);
                }
                ClipData clips = data.getClipData();
                if (clips != null) {
                    new ClipDataImportTask().execute(clips);
                } else {
                    Uri uri = data.getData();
                    new UriImportTask().execute(uri);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With no folders, or no device-sourced non-DICOM objects, the encounter is finished
        // directly. Otherwise, and also when the encounter, patient or folder list is null, the
        // user must choose to upload.
        if(encounter!=null && encounter.realmGet$patient()!=null && encounter.realmGet$patient().realmGet$folders()!=null) {
            if(encounter.realmGet$patient().realmGet$folders().size()==0){
                finishEncounter();
                return;
            }
            if(!EncounterUploadManager.hasDeviceNonDicomObjects(encounter)){
                finishEncounter();
                return;
            }
        }
        if(dialogPresenter!=null) {
            dialogPresenter.showDialog(new MaterialDialog.Builder(this)
                .title(R.string.encounter_exit_title)
                .content(R.string.encounter_exit_msg)
                .cancelable(true)
                .positiveText(R.string.upload)
                .negativeText(R.string.cancel)
                .onPositive(this::onUploadConfirmed)
            );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == AppConstants.PermissionRequestCode.PERMISSION_REQUEST_IMPORT.getCode()) {
            boolean granted = true;
            // Every result must be granted; an empty result array leaves granted true.
            for(int result : grantResults) {
                if(result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if(granted) {
                // Resumes the pick that was stopped for permission, using the folder saved by
                // pickPhotos.
                if(!TextUtils.isEmpty(pendingPhotoFolderUuid)) {
                    pickPhotos(pendingPhotoFolderUuid, true);
                }
            } else {
                PermissionHelper.showImportRationale(this);
            }
        } else {
            PermissionHelper.handlePermissionResult(this, requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A pending new-content uuid triggers a refresh that scrolls to it; otherwise the lists
        // are only rebuilt.
        if(TextUtils.isEmpty(mLastAddedContentUuid)) {
            refreshData();
        } else {
            updateData(true, mLastAddedContentUuid);
            mLastAddedContentUuid = null; // clear the last added uuid
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs before onResume, so the adapters exist when refreshFolders checks for them.
        setupAdapters(true);
        WorklistCache.refresh();
        if(addButtonAutoHide==null) {
            // Created only once per activity instance, while the adapters are rebuilt on every
            // start.
            addButtonAutoHide = new AutoHideController(getResources(), binding.addButton);
        }
    }

    @Override
    public void onIdle() {
        isVisible = false;
        if(addButtonAutoHide!=null){
            addButtonAutoHide.startTimer();
        }
    }

    void setupAdapters(boolean refreshFromRealm) {
        // Finishes the activity when no encounter can be loaded, before any adapter is created.
        if(!loadEncounter(refreshFromRealm)) {
            Timber.e("Worklist Entry UUID not specified");
            finish();
            return;
        }
        headerAdapter = new ContentListAdapter(this);
        // The folder adapter is given the header adapter and attached to the grid; refreshFolders
        // later fills both.
        folderAdapter = new FolderSectionAdapter(this, binding.recyclerView, headerAdapter);
        binding.recyclerView.setAdapter(folderAdapter);
    }

    public void pickPhotos(final String folderUuid, final boolean allowMultipleSelections)
    {
        // Saved first, so that the permission result and storeImage can still find the target
        // folder after an interruption.
        pendingPhotoFolderUuid = folderUuid;
        if(AppUtils.isPreAndroid11() && !PermissionHelper.hasAllPermissions(this)) {
            PermissionHelper.requestImportPermission(this, getSupportFragmentManager());
            return;
        }
        Intent photoPicker = new Intent(Intent.ACTION_PICK);
        // Setting the action to GET_CONTENT replaces the ACTION_PICK given to the constructor. The
        // data stays limited to JPEG images from external media.
        photoPicker.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg").setAction(Intent.ACTION_GET_CONTENT);
        if(allowMultipleSelections) {
            photoPicker.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        photoPicker.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        photoPicker.putExtra("fftm_intent_extra_folder_uuid", folderUuid);
        startActivityForResult(Intent.createChooser(photoPicker, StringUtils.getString(R.string.choose_photos)), 1001);
    }

    /**
     * Imports several picked images in order, and the list refreshes on the UI thread as they
     * arrive.
     */
    private class ClipDataImportTask extends AsyncTask<ClipData,Void,String>
    {
        /**
         * Holds the uuid of the most recent image imported, or null if that last store failed; the
         * final refresh scrolls to it.
         */
        private String importedUuid = null;
        protected String importClips(ClipData... clips)
        {
            if (clips != null && clips.length > 0)
            {
                ClipData data = clips[0];
                if (data != null)
                {
                    int count = data.getItemCount();
                    for (int i = 0; i < count; i++)
                    {
                        //
                        //  Refresh the list as images are imported
                        //
                        if (i != 0)
                            runOnUiThread(() -> refreshAfterImport());

                        ClipData.Item item = data.getItemAt(i);
                        Uri uri = item.getUri();
                        importedUuid = storeImage(uri);
                    }
                }
            }
            return null;
        }

        private void refreshAfterImport(){
            updateData(true, importedUuid);
        }

        @Override
        protected void onPreExecute() {
            showProgress(EncounterActivity.class, R.string.adding_selected_photos);
        }

        protected void onImportDone(String unused)
        {
            // The progress indicator is hidden and the last uuid is used to scroll; no error is
            // shown for failed items.
            hideProgress(EncounterActivity.class);
            updateData(true, importedUuid);
        }

        @Override
        protected String doInBackground(ClipData... clips) {
            return importClips(clips);
        }

        @Override
        protected void onPostExecute(String sResult) {
            onImportDone(sResult);
        }

    }

    /**
     * Imports a single picked image. An error dialog appears when storeImage returns null.
     */
    private class UriImportTask extends AsyncTask<Uri,Void,String>
    {
        private String importedUuid = null;
        protected String importUri(Uri... uris)
        {
            if (uris != null && uris.length > 0)
            {
                Uri uri = uris[0];
                importedUuid = storeImage(uri);
            }

            return null;

        }

        @Override
        protected void onPreExecute() {
            showProgress(EncounterActivity.class, R.string.adding_selected_photo);
        }

        protected void onImportUriDone(String unused)
        {
            hideProgress(EncounterActivity.class);
            // A null or empty uuid means the image was rejected or failed to store, so no refresh
            // or scroll happens.
            if(TextUtils.isEmpty(importedUuid)) {
                DialogFactory.createOkDialog(EncounterActivity.this, R.string.error, R.string.unable_to_import).show();
            } else {
                updateData(true, importedUuid);
            }
        }

        @Override
        protected String doInBackground(Uri... uris) {
            return importUri(uris);
        }

        @Override
        protected void onPostExecute(String sResult) {
            onImportUriDone(sResult);
        }

    }

}
