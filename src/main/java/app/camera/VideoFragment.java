/*
 * Drives video recording in the content-creation screen: a capture press toggles between
 * startVideoCapture and stopVideoCapture, with a 1500 ms guard before a stop is accepted. Starting
 * creates the content object and its cache entry, picks the output file, locks the pager and hides
 * the header, then hands cameraController to StandInCamera.startRecording with audio on. Recording
 * events come back on executor to onSessionState, which refreshes the elapsed-time title and, on a
 * clean finalize, attaches a thumbnail and posts a created event. Stopping stops and closes the
 * session and restores the header, pager, orientation and buttons.
 */
package app.camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.view.CameraController;
import androidx.camera.view.video.AudioConfig;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.camera.core.UseCase;

import app.auth.AppUtils;
import app.auth.ContentFactory;

import app.util.BitmapUtils;
import app.util.DateUtils;
import app.util.FileUtils;
import app.util.StringUtils;
import app.util.SwipeGestureListener;
import app.util.UiUtils;

import com.bradero.connext.app.model.ContentType;
import com.bradero.connext.app.model.OverlayInfo;
import com.bradero.connext.app.model.event.FFTMContentCreatedEvent;
import com.bradero.connext.app.model.realm.ContentCacheObjectRealm;
import com.bradero.connext.app.model.realm.NDObjectRealm;
import com.bradero.connext.create_content.CreateContentActivity;
import com.fujifilmusa.medical.connext.R;

import device.StandInCamera;

import java.io.File;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import androidx.camera.video.FileOutputOptions;
import androidx.camera.video.VideoRecordEvent;
import androidx.camera.video.Recording;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Records video through cameraController. Each recording creates a content object before capture
 * starts and attaches a thumbnail read from that recording's file in onSessionState.
 */
public class VideoFragment extends CameraFragment
{
	/**
	 * Set true at the start of startVideoCapture and false in stopVideoCapture; onCaptureRequested
	 * reads it to choose between start and stop.
	 */
	private boolean recording = false;

	/**
	 * Last reported recorded time in whole seconds; set back to null when capture stops.
	 */
	Long elapsedSeconds = null;

	/**
	 * Time of the press that started the current recording; later presses do not update it, so the
	 * stop guard counts from the start.
	 */
	private Date lastPressTime;

	/**
	 * Session returned by StandInCamera.startRecording; it is stopped, then closed, then cleared.
	 */
	private Recording session = null;

	private File outputFile = null;


	private NDObjectRealm contentObject = null;

	/**
	 * Builds H:MM:SS with unpadded hours, e.g. 3725 gives 3725 % 60 = 5 s, 62 % 60 = 2 min and 1
	 * h, so "1:02:05"; 0 gives "0:00:00".
	 */
	private String formatDuration(long elapsedSeconds)
	{
		int seconds = (int) (elapsedSeconds % 60);
		int minutes = (int) ((elapsedSeconds / 60) % 60);
		long hours = elapsedSeconds / (60 * 60);

		return hours + ":" +
			String.format(Locale.getDefault(), "%02d", minutes) + ":" +
			String.format(Locale.getDefault(), "%02d", seconds);
	}

	private static void enterRecordingMode(CreateContentActivity activity)
	{
		activity.setPagerLocked(true);
		activity.setHeaderHidden(true);
	}

	/**
	 * Handles events delivered on executor. Only Finalize, Pause and Status are acted on; any
	 * other event type is ignored.
	 */
	private void onSessionState(CreateContentActivity activity, VideoRecordEvent event, File file, NDObjectRealm content)
	{
		if(event instanceof VideoRecordEvent.Finalize)
		{
			VideoRecordEvent.Finalize finalize = (VideoRecordEvent.Finalize) event;

			// When hasError() is true, only getCause() is logged. No thumbnail is attached and the label is not
			// reset.
			if(finalize.hasError())
			{
				Timber.e(finalize.getCause());
			}
			else
			{
				updateElapsed(activity, event);
				// Reads the file and content object captured when this recording started.
				Bitmap thumb = BitmapUtils.getVideoThumbnail(file.getAbsolutePath());

				// Without a thumbnail, nothing is attached and no event is posted, but the label
				// is still reset below.
				if(thumb != null)
				{
					NDObjectRealm item = ContentFactory.attachThumbnail(activity, content, thumb, activity.getTitleText());

					// The created event is posted only when attachThumbnail returns an item.
					if(item != null)
					{
						EventBus.getDefault().post(new FFTMContentCreatedEvent(this, item.realmGet$uuid(), ContentType.CONTENT_TYPE_VIDEO));
					}
				}

				showElapsed(activity, 0L);
			}
		}
		else if(event instanceof VideoRecordEvent.Pause)
		{
			Timber.e("Video recording was paused");
			updateElapsed(activity, event);
		}
		else if(event instanceof VideoRecordEvent.Status)
		{
			updateElapsed(activity, event);
		}
	}

	private void exitRecordingMode(Activity host)
	{
		CreateContentActivity activity = (CreateContentActivity) host;

		activity.setPagerLocked(false);
		activity.setHeaderHidden(false);
		activity.setTitle(formatDuration(0L));
	}

	@Override
	public void onCaptureRequested()
	{
		// While idle a press is always accepted and its time saved; while recording a press counts
		// only once DateUtils.hasPassed reports start plus 1500 ms, e.g. a tap 1.0 s after
		// starting is ignored and one at 2.0 s stops.
		boolean ok = true;

		if(!recording)
		{
			lastPressTime = DateUtils.now();
		}
		else
		{
			Date next = DateUtils.addMillis(1500, lastPressTime);
			ok = DateUtils.hasPassed(next);
		}

		Timber.e("Pressed camera action button for video, ok to capture: %s", (ok ? "yes" : "no"));

		// An idle press always starts; a rejected press while recording does nothing.
		if(!recording)
		{
			startVideoCapture();
		}
		else if(ok)
		{
			stopVideoCapture();
		}
	}

	@Override
	protected boolean shouldRequestMicrophone()
	{
		return true;
	}

	@Override
	protected boolean usesCameraController()
	{
		return true;
	}

	private static void allowSensorOrientation(Activity host)
	{
		host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	@Override
	protected void setLensFacing(int cameraFacing)
	{
		// The flash button is hidden when the facing value is 0 and shown for any other value.
		boolean showFlashButton = (cameraFacing != 0);
		getBinding().flashButton.setVisibility(showFlashButton ? View.VISIBLE : View.GONE);
	}

	public void startVideoCapture()
	{
		Timber.e("Starting video capture");
		recording = true;

		CreateContentActivity activity = (CreateContentActivity) getActivity();
		if(activity == null)
		{
			return;
		}

		// The content object and its video content record exist before capture starts, so the file
		// path can come from the content cache.
		final String folderId = activity.getFolderUuid();
		final OverlayInfo overlay = OverlayInfo.createOverlayInfoForEncounter(activity.getEncounter());
		contentObject = ContentFactory.createVideoNonDicom(folderId, overlay);
		ContentFactory.createVideoContent(contentObject.realmGet$uuid(), overlay);

		ContentCacheObjectRealm cacheObject = ContentFactory.getContentCache(contentObject.realmGet$uuid());
		// Prefers the cache's final file location; without a cache entry the name is rebuilt from
		// the content uuid.
		if(cacheObject != null)
		{
			outputFile = FileUtils.getContentFile(cacheObject.realmGet$finalFileLocation());
		}
		else
		{
			Timber.w("Generating filename again, invalid Content Cache Object");
			outputFile = FileUtils.getContentFile(FileUtils.getMp4Name(contentObject.realmGet$uuid()));
		}



		// Pager lock and header hide run on the main thread; the label reset posts its own
		// main-thread update.
		AppUtils.runOnMain(() -> VideoFragment.enterRecordingMode(activity));
		showElapsed(activity, 0L);

		FileOutputOptions outputOptions = (
			new FileOutputOptions.Builder(outputFile)).build();
		// Copies fixed for this session, so its callback keeps this recording's file and content
		// even if a later start replaces the fields.
		final File recordedFile = outputFile;
		final NDObjectRealm recordedContent = contentObject;

		session = StandInCamera.startRecording(
			cameraController,
			outputOptions,
			AudioConfig.create(true),
			executor,
			e -> onSessionState(activity, e, recordedFile, recordedContent)
		);

		// Hides switch and flash buttons while recording and swaps the action icon to the stop
		// image.
		UiUtils.animateHide(getBinding().switchButton, 100);
		UiUtils.animateHide(getBinding().flashButton, 100);
		getBinding().cameraActionButton.setImageResource(R.drawable.video_stop_button);
	}

	public void stopVideoCapture()
	{
		Timber.e("Stopping video capture");
		recording = false;
		// The session is stopped before it is closed and the reference dropped; its later events
		// reach onSessionState through the captured file and content.
		StandInCamera.stopRecording(session);
		AppUtils.runOnMain(this::exitRecordingModeOnUi);

		elapsedSeconds = null;

		StandInCamera.closeRecording(session);
		session = null;

		// Hands orientation back to the sensor only when an activity is attached.
		AppUtils.ifNotNull(getActivity(), VideoFragment::allowSensorOrientation);

		UiUtils.animateShow(getBinding().switchButton, 100);
		UiUtils.animateShow(getBinding().flashButton, 100);
		getBinding().cameraActionButton.setImageResource(R.drawable.video_record_button);
	}

	private void exitRecordingModeOnUi()
	{
		AppUtils.ifNotNull(getActivity(), h -> exitRecordingMode(h));
	}

	private static void setTimerLabel(CreateContentActivity activity, String label)
	{
		activity.setTitle(label);
	}

	/**
	 * Formats on the calling thread and posts only the title update to the main thread.
	 */
	private void showElapsed(CreateContentActivity activity, long elapsedSeconds)
	{
		final String label = formatDuration(elapsedSeconds);
		AppUtils.runOnMain(() -> {
			setTimerLabel(activity, label);
		});
	}

	private void updateElapsed(CreateContentActivity activity, VideoRecordEvent e)
	{
		// Converts recorded duration to whole seconds by truncation, e.g. 2,900,000,000 ns gives
		// 2; a negative result is stored as 0.
		long nanos = e.getRecordingStats().getRecordedDurationNanos();
		long secs = TimeUnit.NANOSECONDS.toSeconds(nanos);
		elapsedSeconds = (secs < 0L) ? 0L : secs;
		showElapsed(activity, elapsedSeconds);
	}

	@Override
	protected void resetUseCases()
	{
		// Only video capture is enabled on the controller, matching the null image use case below.
		cameraController.setEnabledUseCases(CameraController.VIDEO_CAPTURE);
	}

	@Override
	protected UseCase getImageUseCase()
	{
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause()
	{
		Timber.e("Pausing...");
		super.onPause();
	}

	@Override
	public void onResume()
	{
		Timber.e("Resuming...");
		super.onResume();

		// Syncs the flash icon with the torch state on resume; an unknown (null) state shows the
		// off icon.
		if(cameraController != null)
		{
			if(cameraController.getTorchState().getValue() != null)
			{
				boolean torchOn = (cameraController.getTorchState().getValue() != 0);
				getBinding().flashButton.setImageResource(torchOn ? R.drawable.camera_flash_on : R.drawable.camera_flash_off);
			}
			else
			{
				getBinding().flashButton.setImageResource(R.drawable.camera_flash_off);
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		getBinding().cameraActionButton.setImageResource(R.drawable.video_record_button);
		getBinding().preloadIcon.setImageResource(R.drawable.ic_videocam_white);

		// Title shows the camera and audio permission rationales separated by a blank line.
		final String rationale = StringUtils.getString(R.string.permission_rationale_camera) +
								 "\n\n" +
								 StringUtils.getString(R.string.permission_rationale_record_audio);

		getTitleView().setText(rationale);

		getBinding().flashButton.setOnTouchListener(new SwipeGestureListener(getActivity())
		{
			@Override
			public void onSingleTap(MotionEvent e)
			{
				if(cameraController != null)
				{
					// Taps are ignored while the front camera is selected.
					if(cameraSelector.equals(CameraSelector.DEFAULT_FRONT_CAMERA))
						return;

					Integer torchState = cameraController.getTorchState().getValue();
					// Enables the torch when it is off (0) or unknown (null) and disables it
					// otherwise; the icon follows the requested state, not a confirmed one.
					boolean torchOn = (torchState == null || torchState == 0);
					cameraController.enableTorch(torchOn);

					getBinding().flashButton.setImageResource(torchOn ? R.drawable.camera_flash_on : R.drawable.camera_flash_off);
				}
			}
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		Timber.e("VISIBILITY FOR VIDEO FRAGMENT");
		super.setUserVisibleHint(isVisibleToUser);
	}
}
