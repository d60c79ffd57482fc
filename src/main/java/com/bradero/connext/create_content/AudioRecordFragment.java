/*
 * Records microphone audio into a new audio content item on the create-content screen. Turning the
 * record toggle on runs startRecording: it creates the content records through ContentFactory,
 * points a MediaRecorder at the cached file path, locks the activity's pager and starts a
 * one-second Timer that updates the elapsed-time label. Turning the toggle off, pausing or hiding
 * the page runs stopRecording: it stops the recorder and timer, unlocks the pager, attaches a
 * thumbnail and duration, and posts a content-created event. The recorder, the recording flag, the
 * timer and elapsedSeconds are shared by these methods and the lifecycle callbacks. A
 * configuration-change event rebuilds the binding in place.
 */
package com.bradero.connext.create_content;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bradero.connext.app.FFTMApplication;
import com.bradero.connext.app.model.ContentType;
import com.bradero.connext.app.model.OverlayInfo;
import com.bradero.connext.app.model.event.FFTMConfigurationChangedEvent;
import com.bradero.connext.app.model.event.FFTMContentCreatedEvent;
import com.bradero.connext.app.model.event.FFTMPermissionEvent;
import com.bradero.connext.app.model.realm.ContentCacheObjectRealm;
import com.bradero.connext.app.model.realm.NDObjectRealm;
import com.bradero.connext.app.view.FFTMScalableOverlayView;
import com.bradero.connext.common.view.FFTMFragmentLayout;
import com.fujifilmusa.medical.connext.R;

import app.config.AppConstants;
import app.ui.binding.CreateContentAudioBinding;
import app.auth.AppUtils;
import app.auth.ContentFactory;
import app.util.FileUtils;
import app.util.PermissionHelper;
import app.util.StringUtils;
import app.util.UiUtils;

import device.StandInMicrophone;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import logging.Logger;

public class AudioRecordFragment extends CreateContentBaseFragment {

    private CreateContentAudioBinding binding;
    /**
     * Created in startRecording only when null, reset after each stop, and released and set to
     * null in onStop, so the next recording builds a fresh instance.
     */
    private MediaRecorder recorder = null;

    /**
     * Set true once the recorder is prepared and false after it is stopped; stopRecording, onPause
     * and restoreRecordingState all read it.
     */
    private boolean recording = true;
    /**
     * Guards both startTimer and stopTimer; startRecordingUi sets it and stopTimer clears it.
     */
    private boolean timerRunning = false;
    /**
     * Cancelled and set to null by stopTimer, then recreated by startRecordingUi for the next
     * recording.
     */
    private Timer timer = new Timer();
    /**
     * Whole seconds since the current recording started; the Timer thread increments it and the UI
     * thread reads it.
     */
    private long elapsedSeconds = 0;

    /**
     * Uuid of the record made by ContentFactory.createAudioNonDicom in the last startRecording;
     * stopRecording uses it to finish that item.
     */
    private String contentUuid;

    @Override
    public void onContentReset() {

    }

    @Override
    public LinearLayout getRecordLayout() {
        // The base class shows or hides this layout through setRecordVisible when the permission
        // state changes.
        return binding.permissionsLayout;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMConfigurationChangedEvent event) {
        // Only configuration changes raised by CreateContentActivity rebuild the view; events from
        // any other source are ignored.
        if (event.originatedFrom instanceof CreateContentActivity) {
            Logger.warn("Recreating view for requested by config change for CreateContentFragment");

            // Inflated with no parent because the new root is added to the existing fragment view
            // below. If getView is null, the new binding is kept but never attached.
            binding = CreateContentAudioBinding.inflate((LayoutInflater) FFTMApplication.getAppContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE), null, false);
            FFTMFragmentLayout root = binding.getRoot();
            ViewGroup contentView = (ViewGroup)getView();
            if (contentView == null) {
                Logger.error("No root view to bind view to for CreateContentFragment");
                return;
            }

            // The old layout's views are removed before the new root is added, so only one layout
            // is ever attached.
            contentView.removeAllViews();
            contentView.addView(root);

            // The listener must be attached again because the toggle button belongs to the newly
            // inflated binding.
            binding.audioActionButton.setRecordingListener(isChecked -> handleRecordToggle(isChecked));

            setupViews(root);

            if (userVisible) {
                refreshViews();
                if (this.isResumed()) {
                    // Permission state is re-evaluated only while resumed; false is passed because
                    // no actual grant result is known at this point.
                    notifyPermissionChanged(false);
                }
                restoreRecordingState();
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = CreateContentAudioBinding.inflate(inflater, container, false);
        FFTMFragmentLayout root = binding.getRoot();

        // A checked toggle starts recording and an unchecked one stops it, through
        // handleRecordToggle.
        binding.audioActionButton.setRecordingListener(isChecked -> handleRecordToggle(isChecked));

        return root;
    }

    @Override
    protected boolean requiresMicrophone() {
        return true;
    }

    @Override
    public Button getRecordButton() {
        return binding.permissionButton;
    }

    @Override
    public FFTMScalableOverlayView getOverlayView() {
        return binding.scalableOverlayView;
    }

    @Override
    protected void onPermissionEvent(FFTMPermissionEvent event) {
        // With all required permissions, the permission prompt layout is hidden. Otherwise it is
        // shown and, while the page is visible, the microphone permission is requested again.
        if (hasRequiredPermissions()) {
            this.setRecordVisible(false);
        } else {
            this.setRecordVisible(true);
            if (requiresMicrophone() && userVisible) {
                PermissionHelper.requestMicPermission(getActivity(), false);
            }
        }

    }

    private void notifyPermissionChanged(boolean permissionGranted) {
        // Builds an event with PERMISSION_UNKNOWN and calls onPermissionEvent directly instead of
        // posting it. This means the base class switch on the request type does not run.
        FFTMPermissionEvent event = new FFTMPermissionEvent(this, AppConstants.PermissionRequestCode.PERMISSION_UNKNOWN, permissionGranted);
        onPermissionEvent(event);
    }

    private void handleRecordToggle(boolean isChecked) {
        if (isChecked) {
            startRecording();
        } else {
            stopRecording();
        }
    }


    protected void startRecordingUi() {
        // The label is reset to zero because the timer's first tick only comes one second later.
        binding.recordingTimeText.setText(StringUtils.formatDuration(0));
        binding.recordingTimeText.requestLayout();
        timerRunning = true;
        elapsedSeconds = 0;
        // A cancelled java.util.Timer cannot schedule new tasks, and stopTimer sets the field to
        // null, so each recording gets a new Timer here.
        if (timer == null) {
            timer = new Timer();
        }
        startTimer();
    }

    public void refreshViews() {
        // Hides the time label and shows the encounter overlay; restoreRecordingState shows the
        // label again if a recording is active.
        UiUtils.hideView(binding.recordingTimeText);
        binding.recordingTimeText.requestLayout();
        showOverlay();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding is recreated in createContentView the next time the view is built.
        binding = null;
    }

    private void startTimer() {
        // Scheduling happens only after startRecordingUi has set timerRunning and a timer exists;
        // the first tick comes after a 1000 ms delay.
        if (timerRunning && timer != null) {
            // Ticks once a second and updates the elapsed time label on the UI thread
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    elapsedSeconds++;
                    binding.recordingTimeText.post(new Runnable() {
                        @Override
                        public void run() {
                            // The count is converted to milliseconds for formatDuration; for
                            // example, after 65 ticks the label gets formatDuration(65000).
                            binding.recordingTimeText.setText(StringUtils.formatDuration(elapsedSeconds * 1000));
                            binding.recordingTimeText.requestLayout();
                        }
                    });
                }
            }, 1000, 1000);
        }
    }

    private void startRecording() {
        // Returns without recording whenever a precondition fails: no activity, no record-audio
        // permission, no created record, no cache entry, or an empty file path.
        CreateContentActivity activity = (CreateContentActivity) getActivity();
        if (activity == null) {
            return;
        }

        if (!PermissionHelper.hasRecordAudioPermission(activity)) {
            Logger.warn("Don't have adequate permissions to start recording");
            return;
        }

        String folderUuid = activity.getFolderUuid();
        OverlayInfo overlayInfo = OverlayInfo.createOverlayInfoForEncounter(activity.getEncounter());
        // Creates the record in the activity's current folder, tagged with the encounter's overlay
        // info. Its uuid then keys the audio content and the cache entry below.
        NDObjectRealm newNonDicomContentRealm = ContentFactory.createAudioNonDicom(folderUuid, overlayInfo);
        if (newNonDicomContentRealm == null) {
            return;
        }

        this.contentUuid = newNonDicomContentRealm.realmGet$uuid();
        ContentFactory.createAudioContent(this.contentUuid, overlayInfo);

        ContentCacheObjectRealm cache = ContentFactory.getContentCache(contentUuid);

        if (cache == null) {
            return;
        }

        // The cache entry's final file location becomes the path the recorder writes to.
        String m4aFilePath = FileUtils.getContentPath(cache.realmGet$finalFileLocation());
        if (TextUtils.isEmpty(m4aFilePath)) {
            return;
        }

        if (recorder == null) {
            recorder = new StandInMicrophone();
        }
        // MediaRecorder requires this order: source, output format, output file, encoder settings,
        // then prepare before start. Setting the encoder before the output format throws
        // IllegalStateException. The encoder is AAC in an MPEG-4 container at 24000 bps and 32000
        // Hz.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(m4aFilePath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioEncodingBitRate(24000);
        recorder.setAudioSamplingRate(32000);

        try {
            recorder.prepare();
        } catch (IOException e) {
            Logger.error("Audio Recording: prepare() failed");
            // Reset returns the recorder to its idle state so a later startRecording can configure
            // it again.
            recorder.reset();
            return;
        }

        recording = true;


        // The pager stays locked for the length of the recording; stopRecording unlocks it.
        activity.setPagerLocked(true);

        UiUtils.showView(binding.recordingTimeText);

        recorder.start();
        startRecordingUi();
    }

    private void stopRecording() {
        // Returns early when there is no recorder or no active recording. Repeated calls from the
        // toggle, onPause and setUserVisibleHint therefore finish the content only once.
        if (recorder == null || !recording) {
            return;
        }

        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was captured, such
            // as a stop right after start. The error is logged and the recorder is still reset
            // below.
            recorder.stop();
        } catch (RuntimeException e) {
            Logger.error("Audio Recording: stop() failed");
        }
        // Idle again after reset, so the next startRecording can reuse this instance unless onStop
        // releases it first.
        recorder.reset();
        recording = false;

        CreateContentActivity activity = (CreateContentActivity) getActivity();

        if (activity != null) {
            activity.setPagerLocked(false);
        }

        binding.recordingTimeText.setText(StringUtils.formatDuration(0));

        UiUtils.hideView(binding.recordingTimeText);

        stopTimer();

        // Finishing the item needs the uuid from startRecording. The duration is read through
        // AppUtils.getVideoDuration, and a light-gray placeholder audio bitmap becomes the
        // thumbnail.
        if (!TextUtils.isEmpty(contentUuid)) {
            NDObjectRealm newObject = NDObjectRealm.getNonDicomObject(contentUuid);
            String audioLength = AppUtils.getVideoDuration(getActivity(), contentUuid);
            Bitmap thumbnail = AppUtils.applyLightGrayBackground(getActivity(), R.drawable.placeholder_audio);
            NDObjectRealm ndObjectRealm = ContentFactory.attachThumbnail(getActivity(), newObject, thumbnail, audioLength);

            // The created event is posted only when attachThumbnail returns a record.
            if (ndObjectRealm != null) {
                EventBus.getDefault().post(new FFTMContentCreatedEvent(this, newObject.realmGet$uuid(),
                        ContentType.CONTENT_TYPE_AUDIO));
            }
        }


    }

    private void stopTimer() {
        // cancel discards scheduled tasks and purge clears them from the queue. Setting the field
        // to null tells startRecordingUi to build a new Timer.
        if (timerRunning) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        timerRunning = false;
    }

    private void restoreRecordingState() {
        // Runs only while a recorder exists and a recording is flagged. It shows the label, checks
        // the toggle and shows the current elapsed time without waiting for the next tick.
        if (recorder != null && recording) {

            UiUtils.showView(binding.recordingTimeText);

            binding.audioActionButton.setRecordingState(recording);

            binding.recordingTimeText.setText(StringUtils.formatDuration(elapsedSeconds * 1000));
            binding.recordingTimeText.requestLayout();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The toggle is set unchecked to match the stopped state, then the recording is finished
        // and saved as content.
        if (recording) {
            binding.audioActionButton.setRecordingState(false);
            stopRecording();
        }


    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the visible page acts on resume. It asks for the microphone permission if it is
        // missing; otherwise it re-evaluates the prompt layout.
        if (userVisible) {
            CreateContentActivity activity = (CreateContentActivity) getActivity();
            if (activity != null) {
                if (!PermissionHelper.hasRecordAudioPermission(activity)) {
                    PermissionHelper.requestMicPermission(activity, false);
                } else {
                    notifyPermissionChanged(false);
                }
            }


            refreshViews();
            restoreRecordingState();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        Logger.debug("Stopping fragment, releasing recorder");

        // Frees the recorder's native resources. onPause runs before onStop, so an active
        // recording has already been stopped by then.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Becoming visible while resumed refreshes the views and re-evaluates permissions.
        // Becoming invisible stops any recording; stopRecording returns early when none is active.
        if (isVisibleToUser) {
            if (this.isResumed()) {
                refreshViews();
                notifyPermissionChanged(false);
            }
        } else {
            Logger.debug("Audio Fragment is no longer visible, stopping recording");
            stopRecording();
        }
    }

}
