package app.camera;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.camera.core.w_2;

import app.auth.AppUtils;
import app.auth.ContentFactory;

import app.util.BitmapUtils;
import app.util.DateUtils;
import app.util.FileUtils;
import app.util.StringUtils;
import app.util.UiUtils;

import com.bradero.connext.app.model.ContentType;
import com.bradero.connext.app.model.OverlayInfo;
import com.bradero.connext.app.model.event.FFTMContentCreatedEvent;
import com.bradero.connext.app.model.realm.ContentCacheObjectRealm;
import com.bradero.connext.app.model.realm.NDObjectRealm;
import com.bradero.connext.create_content.CreateContentActivity;
import com.fujifilmusa.medical.connext.R;

import java.io.File;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import k0.p_2;
import k0.s1_2;
import k0.u0_2;

import nb.c_2;

import qb.a_2;

/**
 * Records video through cameraController. Each recording creates a content object before capture
 * starts and attaches a thumbnail read from outputFile in onSessionState.
 */
public class VideoFragment extends CameraFragment
{
	private boolean recording = false;

	Long elapsedSeconds = null;

	private Date lastPressTime;

	private u0_2 session = null;

	private File outputFile = null;


	private NDObjectRealm contentObject = null;

	/**
	 * Hours are neither padded nor wrapped, so 3725 seconds gives "1:02:05" and 90000 gives
	 * "25:00:00".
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
	 * Runs on executor, so label updates go through showElapsed, which posts them with runOnMain.
	 */
	private void onSessionState(CreateContentActivity activity, s1_2 event)
	{
		if(event instanceof s1_2.a_2)
		{
			s1_2.a_2 finalize = (s1_2.a_2) event;

			// When l() is true, only j() is logged. No thumbnail is attached and the label is not
			// reset.
			if(finalize.l())
			{
				a_2.d(finalize.j());
			}
			else
			{
				updateElapsed(activity, event);
				// Reads outputFile, so outputFile must still name this recording's file when this
				// event arrives.
				Bitmap thumb = BitmapUtils.getVideoThumbnail(outputFile.getAbsolutePath());

				if(thumb != null)
				{
					NDObjectRealm item = ContentFactory.attachThumbnail(activity, contentObject, thumb, activity.getTitleText());

					if(item != null)
					{
						c_2.d().m(new FFTMContentCreatedEvent(this, item.realmGet$uuid(), ContentType.CONTENT_TYPE_VIDEO));
					}
				}

				// Resets the label to "0:00:00" after the thumbnail step.
				showElapsed(activity, 0L);
			}
		}
		else if(event instanceof s1_2.b_2)
		{
			a_2.a("Video recording was paused");
			updateElapsed(activity, event);
		}
		else if(event instanceof s1_2.e_2)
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
	public void onCaptureButtonPressed()
	{
		boolean ok = true;

		// lastPressTime is set only by the press that starts recording, so the 1500 ms window
		// below is measured from that press.
		if(!recording)
		{
			lastPressTime = DateUtils.now();
		}
		else
		{
			Date next = DateUtils.addMillis(1500, lastPressTime);
			ok = DateUtils.hasPassed(next);
		}

		a_2.a("Pressed camera action button for video, ok to capture: %s", (ok ? "yes" : "no"));

		if(!recording)
		{
			startVideoCapture();
		}
		else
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
		// The flash button is hidden only when cameraFacing is 0.
		boolean showFlashButton = (cameraFacing != 0);
		getBinding().flashButton.setVisibility(showFlashButton ? View.VISIBLE : View.GONE);
	}

	public void startVideoCapture()
	{
		a_2.a("Starting video capture");
		recording = true;

		CreateContentActivity activity = (CreateContentActivity) getActivity();
		if(activity == null)
		{
			return;
		}

		final String folderId = activity.getFolderUuid();
		final OverlayInfo overlay = OverlayInfo.createOverlayInfoForEncounter(activity.getEncounter());
		contentObject = ContentFactory.createVideoNonDicom(folderId, overlay);
		// Both records share contentObject's uuid, which also names the fallback file below.
		ContentFactory.createVideoContent(contentObject.realmGet$uuid(), overlay);

		ContentCacheObjectRealm co = ContentFactory.getContentCache(contentObject.realmGet$uuid());
		// The cache's final file location is preferred. A name from getMp4Name and the uuid is
		// used only when no cache object exists.
		if(co != null)
		{
			outputFile = FileUtils.getContentFile(co.realmGet$finalFileLocation());
		}
		else
		{
			a_2.j("Generating filename again, invalid Content Cache Object");
			outputFile = FileUtils.getContentFile(FileUtils.getMp4Name(contentObject.realmGet$uuid()));
		}



		AppUtils.runOnMain(() -> VideoFragment.enterRecordingMode(activity));
		showElapsed(activity, 0L);

		// outputFile must be set before this point. The same file is read later for the thumbnail.
		p_2 outputOptions = (
			new p_2.a_2(outputFile)).a();

		session = cameraController.S(
			outputOptions,
			v0.a_2.a(true),
			executor,
			e -> onSessionState(activity, (s1_2)e)
		);

		UiUtils.animateHide(getBinding().controlsPanel, 100);
		UiUtils.animateHide(getSecondaryControls(), 100);
		getBinding().captureButton.setImageResource(R.drawable.video_stop_button);
	}

	public void stopVideoCapture()
	{
		a_2.a("Stopping video capture");
		recording = false;
		// Precondition: session was set by startVideoCapture, so this must only run while
		// recording.
		session.m0();
		AppUtils.runOnMain(this::exitRecordingModeOnUi);

		elapsedSeconds = null;

		session.close();
		session = null;

		// Restores sensor-driven orientation. This is skipped if the fragment has no activity.
		AppUtils.ifNotNull(getActivity(), VideoFragment::allowSensorOrientation);

		UiUtils.animateShow(getBinding().controlsPanel, 100);
		UiUtils.animateShow(getSecondaryControls(), 100);
		getBinding().captureButton.setImageResource(R.drawable.video_record_button);
	}

	private void exitRecordingModeOnUi()
	{
		// getActivity() is null once detached, and then nothing is reset.
		AppUtils.ifNotNull(getActivity(), h -> exitRecordingMode((Activity)h));
	}

	private static void setTimerLabel(CreateContentActivity activity, String label)
	{
		activity.setTitle(label);
	}

	private void showElapsed(CreateContentActivity activity, long elapsedSeconds)
	{
		final String label = formatDuration(elapsedSeconds);
		AppUtils.runOnMain(() -> {
			setTimerLabel(activity, label);
		});
	}

	private void updateElapsed(CreateContentActivity activity, s1_2 e)
	{
		long nanos = e.d().c();
		// Conversion truncates, so 1_999_999_999 ns gives 1 s. Negative values are clamped to 0.
		long secs = TimeUnit.NANOSECONDS.toSeconds(nanos);
		elapsedSeconds = (secs < 0L) ? 0L : secs;
		showElapsed(activity, elapsedSeconds);
	}

	@Override
	protected void configureUseCases()
	{
		cameraController.I(4);
	}

	@Override
	protected w_2 getImageUseCase()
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
		a_2.a("Pausing...");
		super.onPause();
	}

	@Override
	public void onResume()
	{
		a_2.a("Resuming...");
		super.onResume();

		if(cameraController != null)
		{
			// The null check avoids unboxing a missing torch state. Non-zero means on.
			if(cameraController.p().e() != null)
			{
				boolean torchOn = ((Integer) cameraController.p().e() != 0);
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

		getBinding().captureButton.setImageResource(R.drawable.video_record_button);
		getBinding().modeIcon.setImageResource(R.drawable.ic_videocam_white);

		// Both rationales are shown because shouldRequestMicrophone returns true.
		final String rationale = StringUtils.getString2(R.string.permission_rationale_camera) +
								 "\n\n" +
								 StringUtils.getString2(R.string.permission_rationale_record_audio);

		getTitleView().setText(rationale);

		getBinding().flashButton.setOnTouchListener(new SwipeGestureListener(getActivity())
		{
			@Override
			public void onSingleTap(MotionEvent e)
			{
				if(cameraController != null)
				{
					if(cameraSelector.equals(t.p_2.b))
						return;

					// Requests torch on when the current state is 0, and off otherwise.
					boolean torchOn = ((Integer) cameraController.p().e() == 0);
					cameraController.l(torchOn);

					getBinding().flashButton.setImageResource(torchOn ? R.drawable.camera_flash_on : R.drawable.camera_flash_off);
				}
			}
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		a_2.a("VISIBILITY FOR VIDEO FRAGMENT");
		super.setUserVisibleHint(isVisibleToUser);
	}
}
