package com.bradero.connext.review_content;
import org.greenrobot.eventbus.Subscribe;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evernote.android.state.StateSaver;
import com.bradero.connext.app.model.ContentDownloadInfo;
import com.bradero.connext.app.model.event.FFTMConfigurationChangedEvent;
import com.bradero.connext.app.model.event.FFTMContentDeletedEvent;
import com.bradero.connext.app.model.event.FFTMContentDownloadProgressEvent;
import com.bradero.connext.app.model.realm.ContentCacheObjectRealm;
import com.bradero.connext.app.model.realm.NDObjectRealm;
import com.bradero.connext.common.view.FFTMFragmentLayout;
import com.bradero.connext.web.ContentDownloadManager;

import base.ReviewBaseFragment;
import app.ui.binding.ContentReviewFragmentBinding;
import logging.Logger;
import app.review.view.ImageReviewItem;
import app.review.view.NoteReviewItem;
import app.auth.AppUtils;
import app.auth.ContentFactory;

import org.greenrobot.eventbus.ThreadMode;

public abstract class ContentReviewFragment extends ReviewBaseFragment {
    // The currently selected position
    protected int selectedPosition = -1;
    protected String contentUuid;

    // The parent identifiers of this content
    protected String folderUuid;
    protected String patientInstanceUuid;

    // Simple object that can be used by fragments
    protected ContentCacheObjectRealm contentCacheObject;
    protected NDObjectRealm  nonDicomObject;

    // Binding object that is used to reference the elements
    private ContentReviewFragmentBinding binding;

    protected boolean contentDeleted = false;

    /*****************************************************************
     *  Event Handling
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMContentDownloadProgressEvent event) {
        // Progress events for other content, or with an empty uuid, are ignored. downloadFailed is
        // checked before downloadComplete, so a failed event never shows the content.
        if (!TextUtils.isEmpty(event.contentUuid) && event.contentUuid.equals(contentUuid)) {
            // Doing download of the content
            if (event.downloadFailed) {
                binding.unavailableText.setVisibility(View.VISIBLE);
                binding.actionMessageLayout.setVisibility(View.GONE);
                binding.contentReviewItemLayout.setVisibility(View.GONE);
            } else if (event.downloadComplete) {
                binding.actionMessageLayout.setVisibility(View.GONE);
                binding.contentReviewItemLayout.setVisibility(View.VISIBLE);
                binding.unavailableText.setVisibility(View.GONE);

                // Check for information related to the content again and act accordingly
                this.contentCacheObject = ContentCacheObjectRealm.getContentCacheObject(contentUuid);

                if (this.contentCacheObject != null) {
                    this.refreshContent(true);
                }
            } else {
                long bytesRead = event.bytesRead;
                // The multiplication is done in long before the int cast, so large files do not
                // overflow. For example, 512 of 2048 bytes gives 25.
                int progress = (int)(100 * bytesRead / event.contentLength);

                Logger.debug("Updating progress for download: %d", bytesRead);
                binding.actionProgressBar.setProgress(progress);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMConfigurationChangedEvent event) {
        // Only configuration changes raised by ContentReviewActivity cause a reload.
        if (event.originatedFrom instanceof ContentReviewActivity) {
            reloadForConfiguration();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMContentDeletedEvent event) {
        if (!TextUtils.isEmpty(this.contentUuid) && !TextUtils.isEmpty(event.contentUuid)) {
            // Once this matches, contentUuid is cleared. Later delete events then fail the empty
            // check, so contentDeleted stays true and refresh and update calls skip this fragment.
            this.contentDeleted = event.contentUuid.equals(this.contentUuid);

            if (this.contentDeleted) {
                if (!userVisible) {
                    Logger.debug("Deleting when screen is NOT visible");
                }

                // Fail safe so we don't process this again and again
                Logger.debug("Fragment was deleted with UUID: %s", contentUuid);
                contentUuid = null;
            }
        } else {
            Logger.debug("content uuid is empty, not deleting");
        }
    }

    /*****************************************************************
     * Logic
     */

    /**
     * Updates the content by calling populate. Only proceeds if the
     * content UUID is set and a final file path is available for it.
     *
     * @param isUpdate Boolean value used to indicate when this is an update.
     */
    private void refreshContent(boolean isUpdate) {
        // contentUuid can be null after a delete or when no arguments were given. populateContent
        // is reached only with a uuid and a non-empty final file path.
        if (TextUtils.isEmpty(contentUuid)) {
            Logger.debug("Skipping update, invalid content uuid");
            return;
        }

        String path = ContentFactory.getFinalFilePath(contentUuid);

        if (TextUtils.isEmpty(path)) {
            Logger.debug("Skipping update, invalid path or layout");
            return;
        }

        populateContent(isUpdate);
    }

    /**
     * Reads the arguments that are passed to the fragment.
     *
     * @param args Content of the arguments
     */
    private void readArguments(Bundle args) {
        // -1 means no position. The newXReviewFragment factories never set a position, so those
        // fragments rely on the content uuid alone. Empty patient and folder defaults make
        // downloadContent refuse to start.
        selectedPosition = args.getInt("fftm_intent_extra_selected_content_item", -1);
        contentUuid = args.getString("fftm_intent_extra_content_uuid", null);
        patientInstanceUuid = args.getString("fftm_intent_extra_patient_instance_uuid", "");
        folderUuid = args.getString("fftm_intent_extra_folder_uuid", "");

        Logger.debug("Content UUID from Intent: %s", contentUuid);
    }

    public static ContentReviewFragment newAudioReviewFragment(String contentUuid,
                                                               String patientUuid,
                                                               String folderUuid) {
        ContentReviewFragment fragment = new ContentReviewAudioFragment();
        Bundle bundle = new Bundle();
        bundle.putString("fftm_intent_extra_content_uuid", contentUuid);
        bundle.putString("fftm_intent_extra_patient_instance_uuid", patientUuid);
        bundle.putString("fftm_intent_extra_folder_uuid", folderUuid);

        fragment.setArguments(bundle);
        return  fragment;
    }

    public static ContentReviewFragment newDocumentReviewFragment(String contentUuid,
                                                                  String patientUuid,
                                                                  String folderUuid) {
        ContentReviewFragment fragment = new NoteReviewItem();
        Bundle bundle = new Bundle();
        bundle.putString("fftm_intent_extra_content_uuid", contentUuid);
        bundle.putString("fftm_intent_extra_patient_instance_uuid", patientUuid);
        bundle.putString("fftm_intent_extra_folder_uuid", folderUuid);

        fragment.setArguments(bundle);
        return fragment;
    }

    public static ContentReviewFragment newImageReviewFragment(String contentUuid,
                                                               String patientUuid,
                                                               String folderUuid) {
        ContentReviewFragment fragment = new ImageReviewItem();
        Bundle bundle = new Bundle();
        bundle.putString("fftm_intent_extra_content_uuid", contentUuid);
        bundle.putString("fftm_intent_extra_patient_instance_uuid", patientUuid);
        bundle.putString("fftm_intent_extra_folder_uuid", folderUuid);

        fragment.setArguments(bundle);
        return fragment;
    }

    public static ContentReviewFragment newVideoReviewFragment(String contentUuid,
                                                               String patientUuid,
                                                               String folderUuid) {
        ContentReviewFragment fragment =  new ContentReviewVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("fftm_intent_extra_content_uuid", contentUuid);
        bundle.putString("fftm_intent_extra_patient_instance_uuid", patientUuid);
        bundle.putString("fftm_intent_extra_folder_uuid", folderUuid);

        fragment.setArguments(bundle);
        return fragment;
    }

    protected abstract void populateContent(boolean isUpdate);

    /**
     * Sets up the item for the content screen. Carries out the
     * checking of the objects for the item as well as the caching
     * of the information.
     */
    private void loadSelectedItem() {
        ContentReviewActivity activity = (ContentReviewActivity) getActivity();

        if (activity != null) {
            // A selected position takes priority over any uuid passed in the arguments.
            if (selectedPosition != -1) {
                contentUuid = activity.getItemUuid(this.selectedPosition);
                Logger.debug("Setup item: Content UUID from selected position:%d uuid: %s", this.selectedPosition, contentUuid);
            }

            if (!TextUtils.isEmpty(this.contentUuid)) {
                binding.actionMessageLayout.setVisibility(View.GONE);
                binding.contentReviewItemLayout.setVisibility(View.VISIBLE);

                // Fetch the cache object using the content uuid
                contentCacheObject =  ContentCacheObjectRealm.getContentCacheObject(contentUuid);
                nonDicomObject = NDObjectRealm.getNonDicomObject(contentUuid);

                // A cached object leads to populating, and a missing one leads to a download.
                // nonDicomObject is fetched either way so notifyVisible can pass it to the
                // activity.
                if (contentCacheObject != null) {
                    this.refreshContent(false);
                } else {
                    this.downloadContent(contentUuid);
                }
            }
        }
    }

    private void notifyVisible() {
        Logger.debug("Fragment is visible and ready for content review");
        ContentReviewActivity activity = (ContentReviewActivity) getActivity();

        if (activity != null) {
            activity.setCurrentObject(this.nonDicomObject);
        }
    }

    /**
     * Method that can be used to append a view directly to the content container.
     *
     * @param view Valid view object to be added to the parent layout
     */
    public void addContentView(View view) {
        binding.contentReviewItemLayout.addView(view);
    }


    /**
     * Retrieves the active framelayout that can have views attached.
     *
     * @return Instance of the frame layout
     */
    public FrameLayout getContentContainer() {
        return binding.contentReviewItemLayout;
    }

    /**
     * Used to setup and configure the layout to be used. Called when the
     * content view is created, before the selected item is loaded.
     */
    protected abstract void setupLayout(Context context);

    public void downloadContent(String id) {
        // We need everything in order to make this happen
        if (!TextUtils.isEmpty(patientInstanceUuid) &&
                !TextUtils.isEmpty(folderUuid) &&
                !TextUtils.isEmpty(id)) {
            ContentCacheObjectRealm cacheEntry = ContentFactory.getContentCache(contentUuid);
            // A download starts only when there is no cache entry, no final file location, or the
            // file is not on the device.
            if(cacheEntry == null || TextUtils.isEmpty(cacheEntry.realmGet$finalFileLocation()) || !cacheEntry.realmGet$availableOnDevice()) {
                ContentDownloadInfo downloadInfo = new ContentDownloadInfo(patientInstanceUuid, folderUuid, id);
                ContentDownloadManager.getInstance().startDownload(downloadInfo);

                // Check for information related to the content again and act accordingly
                this.contentCacheObject = ContentCacheObjectRealm.getContentCacheObject(contentUuid);

                // While no cache entry exists, the progress layout is shown starting at 0, and
                // download progress events then move the bar.
                if (this.contentCacheObject == null) {
                    binding.actionProgressBar.setProgress(0);
                    binding.contentReviewItemLayout.setVisibility(View.INVISIBLE);
                    binding.actionMessageLayout.setVisibility(View.VISIBLE);
                }
            } else {
                Logger.warn("Image not available on device");
            }
        } else {
            Logger.warn("Unable to retrieve image, not enough info!");
        }
    }

    /**
     * Called when the parent activity is notified about data being updated that could
     * be rendered from content view items.
     * <p>
     * If it is possible to load information from here using the activity, we will handle
     * that and forward the invocation to the update method.
     *
     * @param activity Valid reference to the parent activity
     */
    public void updateContent(ContentReviewActivity activity, boolean isUpdate) {
        // A position or a uuid is needed to find the content. The uuid is resolved from the
        // position only on updates, and only when it is missing.
        if (activity == null ||
                (selectedPosition == -1 && TextUtils.isEmpty(this.contentUuid))) {
            Logger.warn("Invalid activity or selected content position, skipping update");
            return;
        }

        if (isUpdate) {
            // Resolve the uuid from the selected position if it is missing
            if (TextUtils.isEmpty(this.contentUuid)) {
                contentUuid = activity.getItemUuid(selectedPosition);
            }

            if ((nonDicomObject = NDObjectRealm.getNonDicomObject(contentUuid)) != null) {
                // The current object goes to the activity only while this page is visible, so
                // hidden pages do not replace it.
                if (userVisible) {
                    activity.setCurrentObject(nonDicomObject);
                }
            }
        }

        Logger.debug("Update item: Content UUID from selected position:%d uuid: %s", this.selectedPosition, contentUuid);
        // This is a null-only check. refreshContent also rejects the empty string.
        if (contentUuid == null) {
            Logger.debug("Invalid content uuid, skipping update");
            return;
        }

        refreshContent(isUpdate);
    }

    /*****************************************************************
     * Fragment Events
     */
    /**
     * Any additional setup that may be necessary when the fragment becomes
     * visible to the user while resumed.
     */
    protected abstract void onBecomeVisible();

    /**
     * Called when a configuration change originated from the review activity.
     */
    protected abstract void reloadForConfiguration();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read after the restore, so for any field set by both, the argument value
        // is the one kept. With no arguments, the fields keep their defaults.
        StateSaver.restoreInstanceState(this, savedInstanceState);
        AppUtils.ifNotNull(getArguments(), this::readArguments);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ContentReviewFragmentBinding.inflate(inflater, container, false);
        FFTMFragmentLayout rootView = binding.getRoot();
        // setupLayout must run before loadSelectedItem, because loading can call populateContent
        // at once and add views to the container.
        setupLayout(getActivity());
        loadSelectedItem();
        return rootView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // binding is valid only between createContentView and this point.
        binding = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        removeCallbacks(ImageReviewItem.class);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A page that is already visible when it resumes reports itself to the activity.
        // onBecomeVisible runs only from setUserVisibleHint while resumed.
        if (userVisible) {
            notifyVisible();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        StateSaver.saveInstanceState(this, outState);
    }

    @Override
    public void setUserVisibleHint(boolean userIsVisible) {
        super.setUserVisibleHint(userIsVisible);

        if (userIsVisible && isResumed()) {
            notifyVisible();
            onBecomeVisible();
        }
    }
}
