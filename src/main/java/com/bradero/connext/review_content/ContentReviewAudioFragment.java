/*
 * Plays one stored audio item inside the content review screen and keeps a set of on-screen
 * playback controls in step with a MediaPlayer. setupLayout and onResume build the player through
 * createPlayer, whose prepared listener sets playerReady and shows the controls; startPlayback and
 * seekTo act on the player only once that flag is set. Pausing records the current position, swaps
 * the control icon and re-enables delete on the hosting activity, while starting playback disables
 * delete. onStop releases the player and onResume recreates it, and audioIsPlaying survives
 * recreation through the generated state saver.
 */
package com.bradero.connext.review_content;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.evernote.android.state.State;
import com.bradero.connext.app.FFTMApplication;
import com.fujifilmusa.medical.connext.R;

import app.auth.AppUtils;
import app.auth.ContentFactory;
import app.review.view.PlaybackControlListener;
import app.review.view.TickScheduler;
import logging.Logger;

import java.io.IOException;

/*-----------------------------------------------------------------------------------------------------------------------
 AUDIO FRAGMENT
-----------------------------------------------------------------------------------------------------------------------*/
public class ContentReviewAudioFragment extends ContentReviewFragment
{
	private MediaPlayer mediaPlayer = null;
	/**
	 * Set only by the prepared listener and cleared whenever the player is reset or released, so a
	 * player that failed to prepare never plays.
	 */
	private boolean playerReady = false;
	private boolean keepPlaying = false;
	private TickScheduler tickScheduler = new TickScheduler();
	/**
	 * Position in milliseconds, as MediaPlayer reports it; it is kept even with no ready player so
	 * createPlayer can seek to it after preparing, e.g. a seek to 15000 beforehand starts the new
	 * player 15 seconds in.
	 */
	int playbackPosition = 0;
	/**
	 * Saved and restored by the generated state saver; onPause keeps it true after pausing so the
	 * saved state reflects playback at the moment of the pause.
	 */
	@State boolean audioIsPlaying = false;

	// handle gesture events on the surface
	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener()
	{
		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			pausePlayback();
			return true;
		}
	};

	PlaybackControlsAltView playbackControlsView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logger.info("Recreated: audio playing: %s, playback position: %d", (audioIsPlaying?"yes":"no"), playbackPosition);
	}

	@Override
	public void onStop()
	{
		// playerReady is cleared with the release so nothing starts or seeks the released instance
		// before onResume builds a new one.
		if(mediaPlayer!=null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
			playerReady = false;
		}

		if(tickScheduler!=null)
			tickScheduler.stop();

		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
	}

	/*-----------------------------------------------------------------------------------------------------------------------
	CONTENT REVIEW FRAGMENT OVERRIDES
	-----------------------------------------------------------------------------------------------------------------------*/
	@Override
	protected void setupLayout(Context context)
	{
		createPlayer();
		inflateLayout();
	}

	@Override
	protected void onBecomeVisible()
	{

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);

		// not visible to user, pause playback
		if(!isVisibleToUser)
			pausePlayback();
	}

	@Override
	protected void populateContent(boolean forceInvalidation)
	{
		// An empty path leaves the current player untouched. reset() returns the player to its
		// idle state, so the data source must be set and prepare() run again before playback can
		// resume.
		String filePath = ContentFactory.getFinalFilePath(contentUuid);
		if(mediaPlayer!=null && !TextUtils.isEmpty(filePath)) {
			Logger.info("Updated audio at path: %s", filePath);
			mediaPlayer.reset();
			playerReady = false;
			pausePlayback();
			try {
				mediaPlayer.setDataSource(filePath);
				mediaPlayer.prepare();
			} catch (IOException e) {
				Logger.error("prepare() failed");
			}
		}
	}

	@Override
	protected void reloadForConfiguration()
	{
		// Captured first because pausePlayback clears audioIsPlaying; this copy decides whether to
		// resume once the layout is rebuilt.
		boolean isPlaying = this.audioIsPlaying;
		if(audioIsPlaying) {
			pausePlayback();
		}

		inflateLayout();
		showControls(true);

		// Playback restarts only if it was running before, the player is prepared and the page is
		// visible.
		if(playerReady && visibleToUser && isPlaying)
		{
			startPlayback();
		}
	}

	/*-----------------------------------------------------------------------------------------------------------------------
	LIFECYCLE
	-----------------------------------------------------------------------------------------------------------------------*/

	@Override
	public void onPause()
	{
		super.onPause();

		Logger.info("pausing audio fragment");
		if(mediaPlayer == null)
		{
			Logger.info("Video playback position set to ZERO!!!");
			playbackPosition = 0;
		}
		else
		{
			// pausePlayback clears the flag, so the earlier value is put back; onResume does not
			// restart audio on its own.
			boolean isPlaying = audioIsPlaying;
			pausePlayback();
			audioIsPlaying = isPlaying;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		//attempt to recreate
		Logger.info("resuming audio fragment");
		// onStop releases and nulls the player, so a resume after a stop rebuilds it here and
		// createPlayer seeks to the position saved in onPause.
		if(mediaPlayer==null){
			Logger.warn("Can't find current media player, recreating");
			createPlayer();
		}
	}

	/*-----------------------------------------------------------------------------------------------------------------------
	PLAYBACK
	-----------------------------------------------------------------------------------------------------------------------*/
	private void disableDelete()
	{
		ContentReviewActivity activity = (ContentReviewActivity)getActivity();
		if(activity!=null)
			activity.setDeleteEnabled(false);
	}

	private void enableDelete(){
		ContentReviewActivity activity = (ContentReviewActivity)getActivity();
		if(activity!=null)
			activity.setDeleteEnabled(true);
	}

	private void pausePlayback(){
		pausePlaybackInternal(false);
    }

	private void pausePlaybackInternal(boolean shouldKeepPlaying){
		tickScheduler.stop();
		// With no player or nothing playing, the stored position is reset to 0; otherwise the
		// current position is saved before the player is paused.
		if(mediaPlayer == null || !audioIsPlaying){
			Logger.info("Pausing audio, nothing to pause!!!");
			audioIsPlaying = false;
			playbackPosition = 0;
		}else{
			audioIsPlaying = false;
			playbackPosition = mediaPlayer.getCurrentPosition();
			keepPlaying = shouldKeepPlaying;
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
			keepPlaying = false;
		}

		if(playbackControlsView!=null)
			playbackControlsView.showPlayIcon();
		enableDelete();
	}

	private void startPlayback(){
		// Ignored until the prepared listener has fired; while playing, the tick scheduler pushes
		// position updates to the controls.
		if(mediaPlayer!=null && playerReady){
			tickScheduler.start();
			audioIsPlaying = true;
			disableDelete();
			mediaPlayer.start();
			if(playbackControlsView!=null){
				playbackControlsView.updatePosition(playbackPosition);
				playbackControlsView.showPauseIcon();
			}
		}
	}

	private void resetPlayback(){
		seekTo(0);
		if(playbackControlsView!=null)
			playbackControlsView.updatePosition(playbackPosition);
	}

	/*-----------------------------------------------------------------------------------------------------------------------
	LAYOUT
	-----------------------------------------------------------------------------------------------------------------------*/

	private void createPlayer(){
		mediaPlayer = new MediaPlayer();
		// With no content id or no path the player gets no data source and never prepares, so
		// playerReady stays false.
		if(!TextUtils.isEmpty(contentUuid)) {
			String filePath = ContentFactory.getFinalFilePath(contentUuid);
			if (filePath != null) {
				try {
					mediaPlayer.setDataSource(filePath);
					mediaPlayer.prepare();
					mediaPlayer.seekTo(playbackPosition);
				} catch (IOException e) {
					Logger.error("prepare() failed");
				}
			}
		}
		mediaPlayer.setLooping(false);

		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
			@Override
			public void onPrepared(MediaPlayer mp){
				playerReady = true;
				showControls(true);
			}
		});

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mediaPlayer)
			{
				// At the end of the track playback is paused and rewound to 0, so the next play
				// starts from the beginning.
				pausePlayback();
				resetPlayback();

			}
		});

		tickScheduler.setListener(new AppUtils.TimerCallback()
		{
			@Override
			public void call()
			{
				if(mediaPlayer!=null)
					playbackControlsView.updatePosition(mediaPlayer.getCurrentPosition());
			}
		});
	}

	private void bindControls(View parent)
	{
		playbackControlsView = parent.findViewById(R.id.playbackControlsView);
		playbackControlsView.setPlaybackControlListener(new PlaybackControlListener()
		{
			@Override
			public void onSeek(int positionSeek)
			{
				seekTo(positionSeek);
			}

			@Override
			public void onPlay()
			{
				startPlayback();
			}

			@Override
			public void onRewind()
			{
				pausePlayback();
				resetPlayback();
			}

			@Override
			public void onFastForward()
			{
				resetPlayback();
			}

			@Override
			public void setPlaying(boolean playIfVisible)
			{
				pausePlaybackInternal(playIfVisible);
			}
		});
	}

	private void inflateLayout()
	{
		LayoutInflater inflater = (LayoutInflater)FFTMApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Previous content is removed before the new view is added so only one copy of the
		// controls is shown.
		View audioContentView = inflater.inflate(R.layout.content_review_audio_layout, null, true);
		getContentContainer().removeAllViews();
		getContentContainer().addView(audioContentView);
		bindControls(audioContentView);
	}

	private void showControls(boolean show)
	{
		if(show)
		{
			Logger.info("AUDIO: Showing controls");
			if(playbackControlsView != null)
			{
				playbackControlsView.setVisibility(View.VISIBLE);
				// Reads the duration from mediaPlayer, so this must only run while a player
				// exists.
				playbackControlsView.setupMediaPlayback(mediaPlayer.getDuration());
				playbackControlsView.updatePosition(playbackPosition);
			}
		}
		else
		{
			Logger.info("VIDEO: Hiding controls");
			if(playbackControlsView != null)
			{
				playbackControlsView.setVisibility(View.INVISIBLE);
				playbackControlsView.resetProgress();
			}
		}
	}

	private void seekTo(int seekPosition){
		// The position is stored even when the player is not ready, so createPlayer applies it
		// later.
		playbackPosition = seekPosition;
		if(mediaPlayer!=null && playerReady){
			mediaPlayer.seekTo(seekPosition);
		}else
			Logger.info("Video is not ready for playback, not changing playback location");
	}
}
