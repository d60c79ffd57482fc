package com.bradero.connext.review_content;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

import logging.Logger;

import app.review.view.TapPlayVideoView;
import app.review.view.TapToggleVideoView;

import app.auth.SecureStorage;

/**
 * Wraps one of two player views and picks which one at construction time. Every call is routed to
 * the Exo view when usingExo is set and to the standard view otherwise. switchToExoPlayer can move
 * it from standard to Exo, but nothing moves it back.
 */
public class VideoPlayerView {
    private Context context;
    private TapPlayVideoView standardView = null;
    private TapToggleVideoView exoView = null;
    private boolean usingExo = false;
    private boolean exoFallbackTried = false;

    public interface PlaybackListener {
        void onPlay();
        void onPause();
    }

    private PlaybackListener playbackListener = null;

    public interface PreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    private PreparedListener preparedListener = null;

    public interface CompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    private CompletionListener completionListener = null;

    public interface ErrorListener {
        void onError();
    }

    private ErrorListener errorListener = null;

    /**
     * Base constructor
     * @param context Parent reference
     */
    public VideoPlayerView(Context context) {
        this.context = context;

        // The preference is read once here, and only one of the two views is created. The other
        // stays null, which is why every method checks which view exists.
        if ((usingExo = SecureStorage.isExoPlayerEnabled(context))) {
            this.exoView = new TapToggleVideoView(context);
        } else {
            this.standardView = new TapPlayVideoView(context);
        }

        setupTouchHandlers();
    }

    /**
     * Applies the default click and touch listeners to the view that is
     * currently being managed. A click pauses playback while the view is
     * shown and playing.
     */
    private void setupTouchHandlers() {
        if (usingExo && this.exoView != null) {
            this.exoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (exoView.isShown() && exoView.isPlaying()) {
                        pause();
                    }
                }
            });

            // Consuming every touch event means clicks come only from performClick on ACTION_UP. A
            // cancelled gesture never clicks.
            this.exoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        exoView.performClick();
                    }
                    return true;
                }
            });
        } else if (this.standardView != null) {
            this.standardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (standardView.isShown() && standardView.isPlaying()) {
                        pause();
                    }
                }
            });

            this.standardView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        standardView.performClick();
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Method used to reset the flag on whether or not we attempted a fallback
     * to exo player.
     */
    public void resetFallback() {
        // This lets the next -38 error on a standard view trigger the Exo fallback again.
        this.exoFallbackTried = false;
    }

    /**
     * Get the current position of the video for playback
     * @return Long representation of the video counter
     */
    public long getCurrentPosition() {
        if (usingExo && this.exoView != null) {
            return this.exoView.getCurrentPosition();
        }

        if (this.standardView != null) {
            return this.standardView.getCurrentPosition();
        }

        // Returns 0 only when neither view exists.
        return 0;
    }

    /**
     * Get the total duration of the video being played
     * @return Long representation of the duration in milliseconds
     */
    public long getDuration() {
        if (usingExo && this.exoView != null) {
            return this.exoView.getDuration();
        }

        if (this.standardView != null) {
            return this.standardView.getDuration();
        }

        return 0;
    }

    public VideoView getStandardView() {
        return this.standardView;
    }

    /**
     * Get the reference the object implementing the view.
     */
    public View getView() {
        if (usingExo) {
            return this.exoView;
        }

        return this.standardView;
    }

    /**
     * Checks the state of the media player so that we know if playback
     * is occurring or not.
     * @return Boolean flag set to true if it is playing
     */
    public boolean isPlaying() {
        if (usingExo && this.exoView != null) {
            return this.exoView.isPlaying();
        }

        if (this.standardView != null) {
            return this.standardView.isPlaying();
        }

        return false;
    }

    /**
     * Invokes pause on the media player
     */
    public void pause() {
        if (usingExo && this.exoView != null) {
            this.exoView.pause();
        } else if (this.standardView != null) {
            this.standardView.pause();
        }

        // onPause is reported to the playback listener even when neither view exists or the view
        // was not playing.
        if (this.playbackListener != null) {
            this.playbackListener.onPause();
        }
    }

    /**
     * Reveals the playback controls of the media player, returning the boolean
     * of the condition being met if it was able to be revealed or not.
     * @return True, the controls were revealed
     */
    public boolean showControls() {
        if (usingExo && this.exoView != null) {
            this.exoView.showControls();
            return true;
        }

        // The standard view has no control call here, so false tells the caller nothing was shown.
        return false;
    }

    /**
     * Sets the seek to position of the playing video in milliseconds
     */
    public void seekTo(long timeInMs) {
        if (usingExo && this.exoView != null) {
            this.exoView.seekTo(timeInMs);
        } else if (this.standardView != null) {
            // The standard view takes an int, so positions above Integer.MAX_VALUE wrap. For
            // example, 2,147,483,648 ms becomes -2,147,483,648.
            this.standardView.seekTo((int) timeInMs);
        }
    }

    public void setMediaController(MediaController controller) {
        // This has no effect while the Exo view is in use.
        if (this.standardView != null) {
            this.standardView.setMediaController(controller);
        }
    }

    /**
     * Listener that is called when playback completes on the media player
     * @param listener Valid listener object, and not null
     */
    public void setCompletionListener(CompletionListener listener) {
        this.completionListener = listener;

        if (usingExo && this.exoView != null) {
            // The Exo callback has no MediaPlayer, so completion listeners receive null on that
            // path. The wrapper reads the completionListener field when it fires, so setting null
            // later silences it without unregistering.
            this.exoView.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion() {
                    if (completionListener != null) {
                        completionListener.onCompletion(null);
                    }
                }
            });
        } else if (this.standardView != null) {
            this.standardView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (completionListener != null) {
                        completionListener.onCompletion(mp);
                    }
                }
            });
        }
    }

    /**
     * Listener object to capture when errors occur for the player
     * @param listener Valid object reference, and not null
     */
        public void setErrorListener(ErrorListener listener) {
            this.errorListener = listener;

            // On the Exo path the error is logged and errorListener is notified.
            if (usingExo && this.exoView != null) {
                this.exoView.setOnErrorListener(new OnErrorListener() {
                    @Override
                    public boolean onError(Exception e) {
                        Logger.error("Failed to playback for Exo Video Player");
                        if (errorListener != null) {
                            errorListener.onError();
                        }
                        return false;
                    }
                });

            } else if (this.standardView != null && !usingExo) {
                this.standardView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Logger.debug("Error with standard video playback: %d, %d", what, extra);

                        // The switch happens only for extra code -38, and at most once until
                        // resetFallback clears exoFallbackTried. After switchToExoPlayer,
                        // standardView is null. The new Exo view has no listeners, touch handlers
                        // or video path, and getView returns the new view, not the one callers
                        // already hold.
                        if (!exoFallbackTried && extra == -38) {
                            exoFallbackTried = true;

                            // Switch over to the Exo player object
                            switchToExoPlayer();
                        }

                        // Notify the error listener, if any
                        if (errorListener != null) {
                            errorListener.onError();
                        }

                        // Returning true marks the error as handled by this callback. The error
                        // listener is notified whether or not a fallback was made.
                        return true;
                    }
                });
            }
        }

    /**
     * Attached listener that is invoked when the media player is prepared
     * @param listener Valid listener object and not null
     */
    public void setPreparedListener(PreparedListener listener) {
        this.preparedListener = listener;

        if (usingExo && this.exoView != null) {
            // As with completion, prepared listeners get a null MediaPlayer when Exo is in use.
            this.exoView.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared() {
                    if (preparedListener != null) {
                        preparedListener.onPrepared(null);
                    }
                }
            });
        } else if (this.standardView != null) {
            this.standardView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (preparedListener != null) {
                        preparedListener.onPrepared(mp);
                    }
                }
            });
        }
    }

    /**
     * Listener for playback events such as play and pause
     * @param listener Valid object reference, and not null
     */
    public void setPlaybackListener(PlaybackListener listener) {
        this.playbackListener = listener;
    }

    public void setVideoPath(String filePath) {
        if (usingExo && this.exoView != null) {
            this.exoView.setVideoPath(filePath);
        } else if (this.standardView != null) {
            this.standardView.setVideoPath(filePath);
        }
    }

    public boolean isExoPlayer() {
        return this.usingExo;
    }

    /**
     * Invokes play on the media player
     */
    public void play() {
        if (usingExo && this.exoView != null) {
            this.exoView.start();
        } else if (this.standardView != null) {
            this.standardView.start();
        }

        // onPlay is reported right after starting, not when playback actually begins.
        if (this.playbackListener != null) {
            this.playbackListener.onPlay();
        }
    }

    /**
     * Switches the handling of the video player from the standard view to the
     * Exo player. Listeners are not re-applied to the new object.
     */
    public void switchToExoPlayer() {
        // With no context, nothing changes and the standard view stays in use.
        if (this.context == null) {
            return;
        }

        this.usingExo = true;
        this.exoView = new TapToggleVideoView(context);
        this.standardView = null;

        // Persist the Exo player preference
        if (!SecureStorage.isExoPlayerEnabled(context)) {
            SecureStorage.saveExoPlayer(context, true);
        }
    }
}
