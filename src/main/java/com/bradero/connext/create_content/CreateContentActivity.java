/*
 * Hosts the capture screen: a view pager of capture fragments (photo always, plus video, audio and
 * note when the organization's protocol version is at least 2), a thumbnail strip of items
 * captured in this session, and a return button. Capture events from the EventBus feed contentList
 * and the strip, and onResume rebuilds the strip from contentList. Fragments hide the header or
 * bottom bar and lock the pager while capturing, which also changes how back presses behave. The
 * selected tab is saved in onPause and restored through the @State field.
 */
package com.bradero.connext.create_content;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.auth.SecureStorage;
import app.auth.AppUtils;
import app.ui.BaseActivity;
import app.ui.binding.CreateContentBinding;
import app.camera.NoteFragment;
import app.camera.PhotoFragment;
import app.camera.VideoFragment;
import app.config.AppConstants;
import logging.Logger;
import app.session.ApplicationStateManager;
import app.util.KeyboardVisibilityListener;
import app.util.PermissionHelper;
import app.util.StringUtils;
import app.util.UiUtils;

import com.evernote.android.state.State;
import com.bradero.connext.app.model.ContentThumbnailInfo;
import com.bradero.connext.app.model.ContentType;
import com.bradero.connext.app.model.event.FFTMConfigurationChangedEvent;
import com.bradero.connext.app.model.event.FFTMContentCreatedEvent;
import com.bradero.connext.app.model.event.FFTMContentDeletedEvent;
import com.bradero.connext.app.model.event.FFTMContentEditedEvent;
import com.bradero.connext.app.model.event.FFTMCreateContentActivityEvent;
import com.bradero.connext.app.model.realm.EncounterRealm;
import com.bradero.connext.app.model.realm.NDObjectRealm;
import com.bradero.connext.app.model.realm.PatientRealm;
import com.fujifilmusa.medical.connext.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CreateContentActivity extends BaseActivity {

    /**
     * Static flags shared across instances: started goes true in onStart and false in onStop,
     * created goes true in onCreate and false in onDestroy.
     */
    static boolean started = false;
    static boolean created = false;

    private CreateContentBinding binding;

    /**
     * Restored from the saved state Bundle and written from the pager in onPause, then used by
     * onCreate to reselect the tab.
     */
    @State
    int currentTab = 0;

    private String folderUuid = null;
    private EncounterRealm encounter = null;
    private String encounterLabel = null;

    /**
     * Captured thumbnails for this screen, holding the same objects as the thumbnail strip;
     * thumbnail bytes updated through the strip therefore also show up here and survive the
     * rebuild in onResume.
     */
    List contentList = new ArrayList<ContentThumbnailInfo>();

    private boolean headerHidden = false;
    private boolean bottomHidden = false;
    private boolean pagerLocked = false;

    private String title = null;

    /**
     * Builds its tab list once in its constructor; the tab order decides the page indexes that
     * currentTab refers to.
     */
    private class TabsPagerAdapter extends FragmentPagerAdapter {

        private final List fragments = new ArrayList<Fragment>();
        private final List tabTitles = new ArrayList<String>();

        TabsPagerAdapter(FragmentManager fm) {
            super(fm);

            addTab(new PhotoFragment(), ContentType.CONTENT_TYPE_PHOTO.toString());

            int protocolVersion = ApplicationStateManager
                    .getInstance()
                    .getProtocolVersionForOrg();

            // Below version 2 only the photo tab exists and the tab bar is hidden, so a saved
            // currentTab above 0 finds no tab in onCreate. This line reads binding, so binding
            // must already be inflated when the adapter is built.
            if (protocolVersion >= 2) {
                VideoFragment videoFragment = new VideoFragment();
                AudioRecordFragment audioFragment = new AudioRecordFragment();
                NoteFragment noteFragment = new NoteFragment();

                addTab(videoFragment, ContentType.CONTENT_TYPE_VIDEO.toString());
                addTab(audioFragment, ContentType.CONTENT_TYPE_AUDIO.toString());
                addTab(noteFragment, ContentType.CONTENT_TYPE_NOTE.toString());
            } else {
                binding.tabLayout.setVisibility(View.GONE);
            }

        } /* TabsPagerAdapter(FragmentManager fm) */

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        } /* public Fragment getItem(int position) */

        @Override
        public int getCount() {
            return fragments.size();
        } /* public int getCount() */

        /**
         * Keeps fragments and titles in two parallel lists, so position i in each always refers to
         * the same tab.
         */
        void addTab(Fragment fragment, String tabName) {
            fragments.add(fragment);
            tabTitles.add(tabName);
        } /* addTab(Fragment fragment, String tabName) */

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) tabTitles.get(position);
        }

    } /* class TabsPagerAdapter extends FragmentPagerAdapter */

    public static boolean isCreated() {
        return created;
    } /* isCreated() */

    /**
     * setPagerLocked
     *
     * lock/unlock the pager so switching is not allowed
     *
     * @param locked if true the locked flag is set
     */
    public void setPagerLocked(boolean locked) {
        pagerLocked = locked;
        setPagerEnabled(!pagerLocked);
    } /* setPagerLocked(boolean locked) */

    public void setTitle(String title) {
        // Skips the update when the same title comes in again; the first call always sets it
        // because title starts null. A String argument picks this overload over Activity's
        // CharSequence one.
        if (this.title == null || !this.title.equals(title)) {
            this.title = title;
            binding.recordingTimeText.setText(StringUtils.trimTimeLeadingZeros(title));
        }
    } /* setTitle(String title) */

    /**
     * Handles a newly created item on the main thread. The ready fragment is reset even if the
     * item turns out to have no thumbnail, and an item is added to the strip only when it has a
     * thumbnail and the encounter has a patient.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMContentCreatedEvent event) {

        if (event == null || TextUtils.isEmpty(event.contentUuid)) {
            return;
        }

        refreshCapture();

        NDObjectRealm content = NDObjectRealm.getNonDicomObject(event.contentUuid);

        if (content == null || content.realmGet$thumbnail() == null) {
            return;
        }

        PatientRealm patient = null;

        if (encounter != null && encounter.realmGet$patient() != null) {
            patient = encounter.realmGet$patient();
        }

        ContentThumbnailInfo thumbnailInfo = null;

        // Every item added here is typed as a photo, whatever was actually captured.
        if (patient != null) {
            thumbnailInfo = new ContentThumbnailInfo(
                    ContentType.CONTENT_TYPE_PHOTO,
                    content.realmGet$thumbnail(),
                    content.realmGet$uuid(),
                    folderUuid,
                    patient.realmGet$patientUuid(),
                    patient.getPatientName());
        }

        // Added to contentList and to the strip as the same object, so both keep one shared
        // record.
        if (thumbnailInfo != null) {
            this.contentList.add(thumbnailInfo);
            binding.thumbnailScrollView.addThumbnail(thumbnailInfo);
        }

    } /* public void onMessageEvent(FFTMContentCreatedEvent event) */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMContentDeletedEvent event) {
        Logger.debug("Received content delete event for UUID: %s", event.contentUuid);

        // Removes only the first matching record; the break stops the for-each loop before it can
        // touch the list it just changed.
        for (ContentThumbnailInfo contentInfo : (List<ContentThumbnailInfo>)contentList)
        {
            if (contentInfo.contentUuid.equals(event.contentUuid))
            {
                Logger.debug("Removing captured thumbnail record for UUID: %s", event.contentUuid);
                contentList.remove(contentInfo);
                break;
            }
        }

        // The strip removes its own entry by UUID, then layout is requested on the strip and the
        // root so the change in size is laid out again.
        binding.thumbnailScrollView.removeThumbnail(event.contentUuid);
        binding.thumbnailScrollView.requestLayout();
        getRootLayout().requestLayout();

    } /* public void onMessageEvent(FFTMContentDeletedEvent event) */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMContentEditedEvent event) {
        Logger.debug("Content ready type: %s", event.contentReadyType.toString());

        // Only thumbnail-ready events change anything; all other ready types are logged and
        // dropped.
        if (event.contentReadyType == AppConstants.ContentReadyType.CONTENT_READY_THUMBNAIL) {
            binding.thumbnailScrollView.updateThumbnail(event.contentUuid, event.thumbnailData);
        } else {
            Logger.debug("Ignoring content ready event");
        }

    } /* public void onMessageEvent(FFTMContentEditedEvent event) */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMCreateContentActivityEvent event) {
        Logger.debug("Activity event type: %s", event.activityEvent.toString());

        // Only the close event finishes this activity; other event types are ignored.
        if (event.activityEvent == AppConstants.ActivityEventType.ACTIVITY_EVENT_CLOSE) {
            finish();
        } else {
            Logger.debug("Ignoring event for CreateContentActivity");
        }
    } /* onMessageEvent(FFTMCreateContentActivityEvent event) */

    @Override
    protected void readIntentExtras(Intent intent) {
        if (intent != null) {
            // The folder UUID is read first because the encounter label below is built from it.
            if (intent.hasExtra("fftm_intent_extra_folder_uuid")) {
                this.folderUuid = intent.getStringExtra("fftm_intent_extra_folder_uuid");
            }

            if (intent.hasExtra("fftm_intent_extra_encounter")) {
                EncounterRealm e = intent.getParcelableExtra("fftm_intent_extra_encounter");

                if (e != null) {
                    encounter = e;
                    encounterLabel = AppUtils.getDescriptionForFolder(encounter, folderUuid);
                }
            }
        }
    } /* readIntentExtras(Intent intent) */

    @Override
    protected void onInitData() {
    } /* onInitData() */

    @Override
    protected void setupViews() {
        // Keeps the screen on and uses sticky immersive fullscreen, so the system bars stay hidden
        // while capturing.
        binding = CreateContentBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    } /* setupViews() */

    /**
     * Hiding slides out the bottom bar and return button over 100 ms, shows the recording time
     * text and stops page swipes. While the header is hidden, back presses do not leave the
     * activity.
     */
    public void setHeaderHidden(boolean hidden) {
        if (hidden) {
            UiUtils.animateHide(binding.bottomLayout, 100);

            UiUtils.animateHide(binding.returnEncounterButton, 100);

            UiUtils.showView(binding.recordingTimeText);

            headerHidden = true;
            binding.viewPager.disablePaging();
        } else {
            UiUtils.animateShow(binding.bottomLayout, 100);
            UiUtils.animateShow(binding.returnEncounterButton, 100);
            UiUtils.hideView(binding.recordingTimeText);

            headerHidden = false;
            binding.viewPager.enablePaging();
        }
    } /* setHeaderHidden(boolean hidden) */

    public boolean isHeaderHidden() {
        return headerHidden;
    } /* isHeaderHidden() */

    /**
     * Unlike setHeaderHidden, hiding also sets both views to GONE at once so they stop taking
     * layout space, and the recording time text is left unchanged.
     */
    public void setBottomHidden(boolean hidden) {

        if (hidden) {
            UiUtils.animateHide(binding.bottomLayout, 100);
            binding.bottomLayout.setVisibility(View.GONE);

            UiUtils.animateHide(binding.returnEncounterButton, 100);
            binding.returnEncounterButton.setVisibility(View.GONE);

            bottomHidden = true;
            binding.viewPager.disablePaging();
        } else {
            UiUtils.animateShow(binding.bottomLayout, 100);
            UiUtils.animateShow(binding.returnEncounterButton, 100);

            bottomHidden = false;
            binding.viewPager.enablePaging();
        }

    } /* setBottomHidden(boolean hidden) */

    public boolean isBottomHidden() {
        return bottomHidden;
    } /* isBottomHidden() */

    @Override
    public void onBackPressed() {

        // With the bottom bar hidden, back first resets the ready capture fragment, if one is
        // found.
        if (bottomHidden) {
            CreateContentBaseFragment f = (CreateContentBaseFragment) UiUtils.findReadyFragment(this);

            if (f != null) {
                f.onReset();
            }
        }

        // The activity closes only when the header is visible and the pager is not locked;
        // otherwise back has only the reset effect above.
        if (!headerHidden && !pagerLocked) {
            super.onBackPressed();
        }
    } /* onBackPressed() */

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Tells subscribers such as the capture fragments about the new configuration, since the
        // activity handles the change itself instead of being recreated.
        EventBus.getDefault().post(new FFTMConfigurationChangedEvent(this));
    } /* onConfigurationChanged(Configuration newConfig) */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;

        // Init the view pager for the fragments
        TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager());
        this.binding.viewPager.setAdapter(adapter);
        // With at most four tabs, a limit of 3 keeps every other page alive from any position, so
        // switching tabs never destroys a capture fragment.
        this.binding.viewPager.setOffscreenPageLimit(3);
        this.binding.tabLayout.setupWithViewPager(binding.viewPager, true);

        // getTabAt returns null for an index past the last tab, so a saved tab that no longer
        // exists leaves the default selection.
        TabLayout.Tab tab = this.binding.tabLayout.getTabAt(currentTab);

        if (tab != null) {
            tab.select();
        }

        KeyboardVisibilityListener.attach(this);

        // Records that camera, storage and microphone permissions have been asked.
        SecureStorage.saveCameraPermissionAsked(this, true);
        SecureStorage.saveStoragePermissionAsked(this, true);
        SecureStorage.saveMicPermissionAsked(this, true);

        this.binding.returnEncounterButton.setOnClickListener(this::onReturnToEncounterTouched);

    } /* onCreate(Bundle savedInstanceState) */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    } /* onCreateOptionsMenu(Menu menu) */

    @Override
    protected void onDestroy() {
        created = false;
        super.onDestroy();
    } /* onDestroy() */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            openSettings(true);
            return true;
        }

        return super.onOptionsItemSelected(item);
    } /* onOptionsItemSelected(MenuItem item) */

    @Override
    protected void onPause() {
        // Saved here so the @State field holds the latest tab before any state save.
        this.currentTab = this.binding.viewPager.getCurrentItem();
        super.onPause();
    } /* onPause() */

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.debug("onRequestPermissionsResult: requestCode %d", requestCode);
        PermissionHelper.handlePermissionResult(this, requestCode, permissions, grantResults);
    } /* onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) */

    @Override
    protected void onResume() {
        super.onResume();

        // Without a configured server, settings open; otherwise the empty onInitData hook runs.
        if (!SecureStorage.isServerConfigured(this)) {
            openSettings(false);
        } else {
            onInitData();
        }

        // Rebuilds the strip from contentList on every resume, clearing it first so nothing is
        // added twice.
        binding.thumbnailScrollView.setThumbnails(contentList);

    } /* onResume() */

    public void onReturnToEncounterTouched(View view) {
        Logger.debug("return to encounter");
        // Goes through onBackPressed, so the same header, bottom-bar and lock rules apply as for
        // the system back key.
        onBackPressed();
    } /* onReturnToEncounterTouched(View view) */

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.info("onSaveInstanceState");
        super.onSaveInstanceState(outState);
    } /* onSaveInstanceState(Bundle outState) */

    @Override
    public void onStart() {
        super.onStart();
        started = true;
    } /* onStart() */

    @Override
    public void onStop() {
        started = false;
        super.onStop();
    } /* onStop() */

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.info("onWindowFocusChanged: %s", hasFocus ? "YES" : "NO");
        super.onWindowFocusChanged(hasFocus);
    } /* onWindowFocusChanged(boolean hasFocus) */

    public void refreshCapture() {
        // Tells the currently ready capture fragment to reset its content state, if one is found.
        CreateContentBaseFragment f = (CreateContentBaseFragment) UiUtils.findReadyFragment(this);

        if (f != null) {
            f.onContentReset();
        }
    } /* refreshCapture() */

    public void setPagerEnabled(boolean enabled) {

        // Treats the TabLayout's first child as the strip holding one view per tab; turning off
        // each tab view's clicks is what stops tab taps while disabled.
        LinearLayout tabStrip = (LinearLayout) binding.tabLayout.getChildAt(0);

        if (!enabled) {
            Logger.debug("Disabled view pager");
            binding.viewPager.disablePaging();
            binding.tabLayout.setEnabled(false);
            tabStrip.setEnabled(false);

            for (int i = 0; i < tabStrip.getChildCount(); ++i) {
                tabStrip.getChildAt(i).setClickable(false);
            }

        } else {
            Logger.debug("Enabled view pager");

            binding.viewPager.enablePaging();
            binding.tabLayout.setEnabled(true);
            tabStrip.setEnabled(true);

            for (int i = 0; i < tabStrip.getChildCount(); ++i) {
                tabStrip.getChildAt(i).setClickable(true);
            }

        }

    } /* setPagerEnabled(boolean enabled) */

    public EncounterRealm getEncounter() {
        return encounter;
    } /* getEncounter() */

    public String getFolderUuid() {
        return folderUuid;
    } /* getFolderUuid() */

    public String getTitleText() {
        return title;
    } /* getTitleText() */

} /* public class CreateContentActivity extends BaseActivity */
