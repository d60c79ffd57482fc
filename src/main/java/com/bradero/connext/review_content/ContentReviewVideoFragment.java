/*
 * Shows one video item inside a content review page. buildLayout stacks a black video container, a
 * thumbnail, a tap overlay, a time label and playback controls, then loads the file path resolved
 * from contentUuid and a thumbnail decoded off the UI thread. Player callbacks, taps and control
 * events all go through seekTo, startPlayback and pauseVideo, which share mPlaybackState; its
 * autoStart flag stays false until the player reports it is prepared, and until then seeking and
 * playing are ignored. A TickScheduler refreshes the time label and seek position while playing.
 * Visibility changes and lifecycle callbacks detach or reattach the player view and pause it,
 * keeping the last position and the playing flag in the saved state.
 */
package com.bradero.connext.review_content;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Size;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;

import com.evernote.android.state.State;
import com.bradero.connext.common.view.FFTMTextView;
import com.fujifilmusa.medical.connext.R;

import app.auth.AppUtils;
import app.auth.ContentFactory;
import app.auth.DialogFactory;

import app.review.view.PlaybackControlListener;
import app.review.view.PlaybackControlView;
import app.review.view.TickScheduler;

import app.util.BitmapUtils;
import app.util.StringUtils;
import app.util.UiUtils;

import logging.Logger;

public class ContentReviewVideoFragment extends ContentReviewFragment
{
    private FrameLayout videoContainer;
    private TappableContentView tapOverlay;
    private ImageView thumbnailView;
    private PlaybackControlView playbackControls;

    private FFTMTextView timeLabel;

    private MediaPlayer mediaPlayer = null;
    private VideoPlayerView videoView;

    /**
     * True until setupVideoView has attached its listeners; once false, later layout rebuilds
     * reuse the existing player view and listeners instead of registering them again.
     */
    private boolean needsSetup = true;

    /**
     * Persisted across recreation by the generated state saver; holds lastPosition in
     * milliseconds, isPlaying, autoStart (set once the player is prepared) and wasVisible (a
     * one-shot flag for the pause callback).
     */
    @State(PlaybackStateBundler.class) PlaybackStateBundler mPlaybackState = new PlaybackStateBundler();

    /**
     * Only setVideoPath writes it, always in a form starting with "file:", and it compares against
     * it to skip reloading the same file.
     */
    String videoPath = null;                // local file path to video content

    /**
     * Ticks while video plays: started in the play callback, stopped on pauses that hide the UI
     * and in onStop; its listener is set in buildLayout.
     */
    private TickScheduler progressTracker = new TickScheduler();

    /**
     * Records the target even when it cannot be applied yet, so setControlsVisible can show it
     * later; the player only seeks once autoStart is true after onPrepared. For example,
     * seekTo(5000) before preparation leaves lastPosition at 5000 and the player untouched.
     */
    private void seekTo(int positionMs)
    {
        mPlaybackState.lastPosition = positionMs;

        if (videoView != null && mPlaybackState.autoStart)
        {
            videoView.seekTo(mPlaybackState.lastPosition);
        }
        else
        {
            Logger.debug("Video is not ready for playback, not changing playback location");
        }
    }

    private void loadThumbnail(final String path, final int frameTime)
    {
        // Decodes on a background thread so file access stays off the UI thread; the bitmap is
        // posted back only if one was produced and the fragment is still attached to an activity.
        AsyncTask.execute(new Runnable()
        {
            @Override
            public void run()
            {
                final Bitmap bitmap;

                if (!TextUtils.isEmpty(path))
                {
                    // Zero or less uses the system's mini-kind video thumbnail, a positive time
                    // extracts that frame through BitmapUtils; every caller here passes 0.
                    if (frameTime <= 0)
                    {
                        bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
                    }
                    else
                    {
                        bitmap = BitmapUtils.extractFrame(path, frameTime);
                    }
                }
                else
                {
                    bitmap = null;
                }

                if (bitmap != null && getActivity() != null)
                {
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (thumbnailView != null)
                            {
                                thumbnailView.setImageBitmap(bitmap);
                                thumbnailView.requestLayout();
                                thumbnailView.invalidate();
                            }
                        }
                    });
                }
            }
        });
    }

    private void setupVideoView(Context context)
    {
        // Needs buildLayout to have created videoContainer first; the needsSetup guard makes
        // repeat calls, such as the rebuild after an ExoPlayer error, keep the original listeners.
        if (videoContainer == null)
        {
            Logger.warn("Video view cannot be added to non-existent layout");

            return;
        }

        if (!needsSetup)
        {
            Logger.warn("Video view has already been setup");
            return;
        }

        // Reuses an existing player view; this method never adds it to videoContainer, which
        // happens in onResume, setUserVisibleHint or the error handler.
        if (videoView == null)
        {
            videoView = new VideoPlayerView(context);
        }

        FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        videoParams.gravity = Gravity.CENTER;
        videoView.getView().setLayoutParams(videoParams);                                       // default size

        // The stock MediaController is attached but hidden; the visible controls come from
        // playbackControls.
        MediaController mediaController = new MediaController(context);
        mediaController.setAnchorView(videoView.getStandardView());
        mediaController.setVisibility(View.GONE);
        videoView.setMediaController(mediaController);

        // configure player once prepared
        videoView.setPreparedListener(new VideoPlayerView.PreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                if (mp != null)
                {
                    configureMediaPlayer(mp);

                    // seek to first frame of the video
                    mp.seekTo(0);
                }

                videoView.resetFallback();

                // From here on seekTo, startPlayback and the pause/play UI changes take effect.
                mPlaybackState.autoStart = true;
            }
        });

        videoView.setPlaybackListener(new VideoPlayerView.PlaybackListener()
        {
            @Override
            public void onPause()
            {
                // The playing flag follows the player's own callbacks, so a pause from any source
                // clears it.
                mPlaybackState.isPlaying = false;

                // The UI is hidden only after preparation and when the pause did not come from
                // pauseVideo(true), which sets wasVisible so the controls stay up.
                if (mPlaybackState.autoStart && !mPlaybackState.wasVisible)
                {
                    setPlaybackUiVisible(false);
                    progressTracker.stop();
                }
            }

            @Override
            public void onPlay()
            {
                mPlaybackState.isPlaying = true;

                // Controls and ticks start only once prepared, while the thumbnail fades on any
                // play.
                if (mPlaybackState.autoStart)
                {
                    setPlaybackUiVisible(true);

                    progressTracker.start();
                }

                fadeOutThumbnail();
            }
        });

        videoView.setCompletionListener(new VideoPlayerView.CompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                hideThumbnail();
                setPlaybackUiVisible(false);

                // When showControls returns true the player is paused and returned to position 0
                // for the next playback; otherwise it is left where it finished.
                if (videoView.showControls())
                {
                    pausePlayback();
                    resetPosition();
                }
            }
        });

        videoView.setErrorListener(new VideoPlayerView.ErrorListener()
        {
            @Override
            public void onError()
            {
                // Both branches need an activity to run work on the UI thread, so the handler
                // stops here without one.
                if (getActivity() == null)
                {
                    Logger.error("No activity, unable to display error message");
                    return;
                }

                // ExoPlayer failures show a dialog and rebuild the whole layout; since needsSetup
                // is already false, setupVideoView skips its work, so the existing player view is
                // re-added to the new container here.
                if (videoView.isExoPlayer())
                {
                    Logger.debug("Reloading video view");

                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            DialogFactory.createOkDialog(getActivity(), R.string.video_playback_failure_title, R.string.video_playback_failure_msg).show();

                            // recreate the view, moving the player view into the new container
                            clearContainer();
                            setupLayout(getActivity());
                            videoContainer.addView(videoView.getView());
                        }
                    });
                }
                else
                {
                    // Other players are paused with wasVisible true, so the pause callback leaves
                    // the UI alone and it is hidden explicitly below.
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // pause playback and put in UI state
                            pauseVideo(true);
                            setPlaybackUiVisible(false);
                        }
                    });
                }
            }
        });

        // Cleared last, so an early return above leaves setup to be retried on the next call.
        needsSetup = false;
    }

    private void setupThumbnailAndTap(Context context)
    {
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        imageParams.gravity = Gravity.CENTER;

        // show thumbnail
        thumbnailView = new ImageView(context);
        thumbnailView.setLayoutParams(imageParams);
        addContentView(thumbnailView);

        // handle user tap
        tapOverlay = new TappableContentView(context);
        tapOverlay.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tapOverlay.setViewTappedListener(new TappableContentView.ViewTapListener()
        {
            @Override
            public void onViewTapped()
            {
                // pause if playing, continue if paused
                if (videoView != null && videoView.isPlaying())
                {
                    videoView.pause();
                }
                else
                {
                    // startPlayback does nothing until onPrepared sets autoStart, so taps before
                    // then are ignored.
                    startPlayback();
                }
            }
        });

        addContentView(tapOverlay);
    }

    private void fadeOutThumbnail()
    {
        if (thumbnailView != null)
        {
            // Animated hide, unlike hideThumbnail, which hides the view at once.
            UiUtils.animateHide(thumbnailView, 100);
        }
    }

    private void setActivityFullscreen(boolean setFullscreen)
    {
        if (setFullscreen)
        {
            // The host must be a ContentReviewActivity or the cast throws; fullscreen here means
            // hiding the activity's own controls.
            ContentReviewActivity activity = (ContentReviewActivity)getActivity();
            if (activity != null)
            {
                activity.setControlsHidden(true);
            }
        }
        else
        {
            ContentReviewActivity activity = (ContentReviewActivity)getActivity();
            if (activity != null)
            {
                activity.setControlsHidden(false);
            }
        }
    }

    private void buildLayout(Context context)
    {
        // Starts from an empty content container so a rebuild after an error does not stack
        // duplicate views; views are then added in the order container, thumbnail, tap overlay,
        // time label, controls.
        getContentContainer().removeAllViews();

        // video container
        FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        videoParams.gravity = Gravity.CENTER;
        videoContainer = new FrameLayout(context);
        videoContainer.setLayoutParams(videoParams);
        videoContainer.setBackgroundColor(AppUtils.getColor(R.color.fftmBlack));

        addContentView(videoContainer);

        setupThumbnailAndTap(context);

        // Runs after the container exists, since setupVideoView returns early without it, and
        // before loadVideo, which calls into videoView.
        setupVideoView(context);

        // set path and load content thumbnail
        loadVideo(true);

        // Each tick reads the player position and pushes it to both the time label and the seek
        // control.
        progressTracker.setListener(new AppUtils.TimerCallback() {
            @Override
            public void call() {

                if (videoView != null) {
                    updateTimeLabel(videoView.getCurrentPosition());

                    playbackControls.setPosition(videoView.getCurrentPosition());
                }
            }
        });


        setupTimeLabel(getActivity());

        setupControls(getActivity());
    }

    private void pausePlayback()
    {
        // Passes wasVisible false, so the pause callback hides the playback UI and stops the
        // ticks.
        pauseVideo(false);
    }

    private void pauseVideo(boolean isVisible)
    {
        if (videoView != null && videoView.isPlaying())
        {
            // Captures the position before pausing so the controls can show it again when they
            // reappear.
            mPlaybackState.lastPosition = videoView.getCurrentPosition();

            // flag read by the pause callback
            mPlaybackState.wasVisible = isVisible;

            videoView.pause();

            // Cleared right after pause() returns, so a later pause that does not come through
            // here sees false.
            mPlaybackState.wasVisible = false;
        }
        else
        {
            Logger.debug("Pausing video, nothing to pause!!!");
        }

        // The play button is shown even when nothing was playing, keeping the control in its
        // paused state.
        if (playbackControls != null)
        {
            playbackControls.showPlayButton();
        }
    }

    private void clearContainer()
    {
        if (videoContainer != null)
        {
            videoContainer.removeAllViews();
        }
    }

    @Override
    protected void populateContent(boolean isNew)
    {
        // Reloads only when the player view exists and the content's file path resolves; isNew is
        // not consulted, and an unchanged path leaves the player as is while the thumbnail is
        // decoded again.
        String newPath = ContentFactory.getFinalFilePath(contentUuid);
        if (videoView != null && !TextUtils.isEmpty(newPath))
        {
            Logger.debug("Updated video at path: %s", newPath);

            // reload content
            loadVideo(true);
        }
    }

    private void hideThumbnail()
    {
        if (thumbnailView != null)
        {
            UiUtils.hideView(thumbnailView);
        }
    }

    /**
     * Before preparation this only records position 0; afterwards the player seeks there.
     */
    private void resetPosition()
    {
        // reset for next playback
        seekTo(0);
    }

    private void setVideoPath(String filePath)
    {
        // Requires videoView to exist, so callers run after setupVideoView.
        if (TextUtils.isEmpty(filePath))
        {
            Logger.debug("Empty path for video");
            return;
        }

        // handle case where path already starts with "file:"
        if (filePath.startsWith("file:"))
        {
            // A path that already starts with "file:" is stored unchanged; if it equals the
            // current one the player is left alone.
            if (filePath.equals(videoPath))
            {
                Logger.debug("already have path for video");
                return;
            }

            videoPath = filePath;
        }
        else
        {
            // check if already created with file appended
            String adjPath = "file:///" + filePath;
            if (adjPath.equals(videoPath))
            {
                Logger.debug("already have path for video");
                return;
            }

            videoPath = adjPath;
        }

        Logger.debug("Set video path for file: %s", videoPath);

        videoView.setVideoPath(videoPath);
    }

    private void setupTimeLabel(Context context)
    {
        timeLabel = new FFTMTextView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        timeLabel.setLayoutParams(layoutParams);
        timeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        timeLabel.setTextColor(AppUtils.getColor(R.color.fftmWhite));
        timeLabel.setPadding(0, UiUtils.dpToPxApp(5), 0, 0);
        timeLabel.setGravity(Gravity.CENTER);
        timeLabel.setText(StringUtils.getString(R.string.time_placeholder));
        // Hidden until setPlaybackUiVisible(true); the placeholder text stays until the first
        // tick.
        timeLabel.setVisibility(View.INVISIBLE);

        addContentView(timeLabel);
    }

    // either shows/hides controls and 'tap' overlay, or the 'thumbnail' and 'tap' overlay
    private void setPlaybackUiVisible(boolean visible)
    {
        // Playing UI turns the tap overlay off, hides the activity controls and shows playback
        // controls and time label; the idle branch reverses each step and also hides the thumbnail
        // through setTapOverlayVisible(true).
        if (visible)
        {
            setTapOverlayVisible(false);

            // fullscreen mode
            setActivityFullscreen(true);

            setControlsVisible(true);

            if (timeLabel != null)
            {
                timeLabel.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            setControlsVisible(false);
            setTapOverlayVisible(true);

            // exit fullscreen mode
            setActivityFullscreen(false);

            if (timeLabel != null)
            {
                timeLabel.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setupControls(Context context)
    {
        // add controls view to overlay on tap overlay
        playbackControls = new PlaybackControlView(context);
        FrameLayout.LayoutParams controlParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        controlParams.gravity = Gravity.BOTTOM;
        playbackControls.setLayoutParams(controlParams);
        playbackControls.setVisibility(View.INVISIBLE);
        addContentView(playbackControls);

        // Maps control events onto the fragment: seek goes through seekTo, rewind pauses and
        // returns to 0, fast forward returns to 0 without pausing, and setPlaying pauses, passing
        // its argument as wasVisible so true keeps the playback UI shown.
        playbackControls.setPlaybackControlListener(new PlaybackControlListener()
        {
            @Override
            public void onSeek(int newPosition)
            {
                seekTo(newPosition);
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
                resetPosition();
            }

            @Override
            public void onFastForward()
            {
                resetPosition();
            }

            @Override
            public void setPlaying(boolean shouldBePlaying)
            {
                pauseVideo(shouldBePlaying);
            }
        });
    }

    private void setTapOverlayVisible(boolean visible)
    {
        if (visible)
        {
            if (tapOverlay != null)
            {
                tapOverlay.setVisibility(View.VISIBLE);
            }
            // Showing the tap overlay also hides the thumbnail; hiding the overlay leaves the
            // thumbnail untouched.
            if (thumbnailView != null)
            {
                UiUtils.hideView(thumbnailView);
            }
        }
        else
        {
            if (tapOverlay != null)
            {
                tapOverlay.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setControlsVisible(boolean visible)
    {
        if (visible)
        {
            Logger.debug("VIDEO: Showing controls");
            if (playbackControls != null)
            {
                playbackControls.setVisibility(View.VISIBLE);
                // Requires videoView; each time the controls are shown they are set up with the
                // current duration and the last recorded position, and reset when hidden.
                playbackControls.setupVideoPlayback(videoView.getDuration());
                playbackControls.setPosition(mPlaybackState.lastPosition);
            }
        }
        else
        {
            Logger.debug("VIDEO: Hiding controls");
            if (playbackControls != null)
            {
                playbackControls.setVisibility(View.INVISIBLE);
                playbackControls.reset();
            }
        }
    }

    private void configureMediaPlayer(MediaPlayer mp)
    {
        // hold the reference to the player
        mediaPlayer = mp;
        if (mediaPlayer != null)
        {
            // disable looping
            mediaPlayer.setLooping(false);

            // The size is only logged.
            final Size videoSize = new Size(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());

            Logger.debug("New video size: %d x %d", videoSize.getWidth(), videoSize.getHeight());
        }
    }

    private void updateTimeLabel(long currentPositionMs)
    {
        // timeLabel must exist; it is created in buildLayout.
        timeLabel.setText(StringUtils.formatDuration(currentPositionMs));
    }

    private void loadVideo(boolean loadThumbnail)
    {
        // Prefers the path resolved from contentUuid, doing nothing if that path is empty; only
        // with an empty contentUuid does it fall back to the stored videoPath, passed straight to
        // the player without setVideoPath's duplicate check.
        if (!TextUtils.isEmpty(contentUuid))
        {
            String filePath = ContentFactory.getFinalFilePath(contentUuid);
            if (!TextUtils.isEmpty(filePath))
            {
                setVideoPath(filePath);

                if (loadThumbnail)
                {
                    // load thumbnail frame, use keyframe
                    loadThumbnail(filePath, 0);
                }
            }
        }
        else if (!TextUtils.isEmpty(videoPath))
        {
            videoView.setVideoPath(videoPath);

            if (loadThumbnail)
            {
                // load thumbnail frame, use keyframe
                loadThumbnail(videoPath, 0);
            }
        }
    }

    @Override
    protected void setupLayout(Context context)
    {
        buildLayout(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Logger.debug("Recreated: video playing: %s, playback position: %d", (mPlaybackState.isPlaying ? "yes" : "no"), mPlaybackState.lastPosition);
    }

    /**
     * Does nothing before the player is prepared; otherwise switches the control to its pause
     * button and plays, and the play callback then shows the playback UI.
     */
    public void startPlayback()
    {
        if (videoView != null && mPlaybackState.autoStart)
        {
            if (playbackControls != null)
            {
                playbackControls.showPauseButton();
            }

            videoView.play();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // A null player view means the layout was never built.
        if (videoView == null)
        {
            Logger.debug("Video playback position set to ZERO!!!");

            // reset playback state, so when resumed it starts at 0
            mPlaybackState.lastPosition = 0;
        }
        else
        {
            // pause playback, keeping the playing flag
            boolean wasPlaying = mPlaybackState.isPlaying;
            // The pause callback clears isPlaying, so the flag is read first and restored, keeping
            // whether video was playing in the saved state.
            pausePlayback();
            mPlaybackState.isPlaying = wasPlaying;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // After the fragment was hidden, the player view is reattached to an emptied container and
        // the idle UI shown.
        if (wasHidden)
        {
            videoContainer.removeAllViews();
            videoContainer.addView(videoView.getView());

            setPlaybackUiVisible(false);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Stops the ticks so no position updates run while the fragment is stopped.
        if (progressTracker != null)
        {
            progressTracker.stop();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        Logger.debug("Created view with content uuid: %s", contentUuid);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // Becoming visible while resumed reattaches the player view and shows the idle UI;
        // becoming invisible pauses, which hides the playback UI, and detaches the player view.
        if (isVisibleToUser && isResumed())
        {
            hideThumbnail();

            videoContainer.removeAllViews();
            videoContainer.addView(videoView.getView());

            setPlaybackUiVisible(false);
        }
        else if (!isVisibleToUser)
        {
            hideThumbnail();

            pausePlayback();

            clearContainer();
        }
    }

    @Override
    protected void reloadForConfiguration()
    {
        // nothing to do
    }

    @Override
    protected void onBecomeVisible()
    {

    }
}
